package net.lanlalin.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyProperties;

import dagger.Module;
import dagger.Provides;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import net.lanlalin.FingerPrintActivity;
import net.lanlalin.TermActivity;
import net.lanlalin.VLoginActivity;

/**
 * Supplies the fingerprint login's system services and AndroidKeyStore AES/CBC/PKCS7 crypto
 * objects. Where a service or the key store is missing (before Android M, or on a JVM) the
 * injected field is left null.
 */
@Module(injects = {FingerPrintActivity.class, VLoginActivity.class, TermActivity.class}, library = true)
public class FingerprintModule {

    private static final String KEY_STORE = "AndroidKeyStore";
    private final Context mContext;

    public FingerprintModule(Context context) {
        mContext = context;
    }

    @Provides
    public KeyguardManager providesKeyguardManager() {
        return (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Provides
    public FingerprintManager providesFingerprintManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Provides
    public KeyStore providesKeystore() {
        try {
            return KeyStore.getInstance(KEY_STORE);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Provides
    public KeyGenerator providesKeyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Provides
    public Cipher providesCipher() {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
