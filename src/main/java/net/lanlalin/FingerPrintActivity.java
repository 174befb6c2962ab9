/*
 * Offers to enroll the saved login in fingerprint sign-in, then moves on to the next screen. On
 * API 23 and above, onCreate injects the fragment, KeyStore, KeyGenerator and Cipher, and it also
 * reads the saved username and password. Accepting runs startScan, which generates a key under the
 * username alias, initializes the Cipher for encryption and shows the fingerprint dialog fragment
 * holding that Cipher. onPurchased then encrypts the password and stores the ciphertext and IV.
 * Declining writes null under the same three keys, and both paths end in moveToHomeScreen.
 */
package net.lanlalin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.inject.Inject;

import net.lanlalin.fingerprint.FingerprintAuthenticationDialogFragment;
import net.lanlalin.utils.Utility;

/**
 * {@code FingerPrintActivity} is responsible for the actions involving the Fingerprint based Login
 *
 */
public class FingerPrintActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are shared-preference keys. onPurchased writes the ciphertext, IV and password under
     * them, and the decline path writes null under each.
     */
    public static final String FINGERPRINT_PASSWORD = "lanlalin:finger_print_pass_taf";
    public static final String CIPHER__IV_KEY = "lanlalin:cipher_four_key_tag";
    public static final String FINGERPRINT_USER_PASSWORD = "lanlalin:finger_print_user_pass_taf";

    /**
     * Alias for our key in the Android Key Store
     */
    private String userName;
    /**
     * This is read from shared preferences in onCreate. onPurchased calls getBytes on it, so it
     * must be non-null by the time enrollment completes.
     */
    private String password;
    private String authType;

    // Tag of the dialog fragment that runs the fingerprint scan.
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";

    /**
     * The injector assigns these four fields only when onCreate runs on API 23 or higher; below
     * that they stay null.
     */
    @Inject
    FingerprintAuthenticationDialogFragment mFragment;
    @Inject
    KeyStore mKeyStore;
    @Inject
    KeyGenerator mKeyGenerator;
    @Inject
    Cipher mCipher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens right after super.onCreate, so the fields are set before any button
        // click can reach startScan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((TEApplication) getApplication()).inject(this);
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_finger_print);

        generateCustomActionBarView(findViewById(R.id.home_action_bar));
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        // The username doubles as the key alias in createKey and initCipher, so a different stored
        // username looks up a different key.
        userName = Utility.getStringValueFromSharedPrefernce(this, "lanlaLin:username_key");
        password = Utility.getStringValueFromSharedPrefernce(this, "lanlaLin:password_key");
        authType = getIntent().getStringExtra("AUTH_TYPE");
        Button acceptBtn = (Button) findViewById(R.id.FP_accept_btn);
        acceptBtn.setOnClickListener(this);
        acceptBtn.setTypeface(regularFont);

        Button declineBtn = (Button) findViewById(R.id.FP_decline_btn);
        declineBtn.setOnClickListener(this);
        declineBtn.setTypeface(regularFont);

        TextView yourFingerPrintText = (TextView) findViewById(R.id.finger_print_text_view);
        yourFingerPrintText.setTypeface(regularFont);

        TextView linkText = (TextView) findViewById(R.id.finger_print_header);
        linkText.setTypeface(mediumFont);
    }

    /**
     * Generates a key with CBC mode, PKCS7 padding and fingerprint authentication required for
     * every use. The key is stored under the username alias. Any checked exception from loading or
     * generating is rethrown as a RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey() {

        try {
            // The injected KeyStore is loaded with no input stream before the key is generated
            // into it.
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            mKeyGenerator.init(new KeyGenParameterSpec.Builder(userName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }

    }

    /**
     * Encrypts the stored password with mCipher, which startScan left in encrypt mode. No IV was
     * passed at init, so the IV is read back from getParameters and saved beside the ciphertext;
     * decrypting later needs both.
     */
    public void onPurchased() {
        try {
            byte[] secretBytes = mCipher.doFinal(password.getBytes());

            Utility.saveByteArrayInSharedPrefrence(this, FINGERPRINT_PASSWORD, secretBytes);
            byte[] encryptKeyArray = mCipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
            Utility.saveByteArrayInSharedPrefrence(this, CIPHER__IV_KEY, encryptKeyArray);
            Utility.saveStringValueInSharedPrefrence(this, FINGERPRINT_USER_PASSWORD, password);
            moveToHomeScreen();

        } catch (BadPaddingException
                | IllegalBlockSizeException | InvalidParameterSpecException e) {
            // On failure the activity stays open. A ciphertext already saved before the failing
            // step stays in preferences.
            Toast.makeText(this, "Failed to get read your fingerprints. Please Try Again", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.FP_accept_btn:
                startScan();
                break;
            case R.id.FP_decline_btn:
                // Declining writes null under all three keys, then leaves the screen the same way
                // a successful enrollment does.
                Utility.saveByteArrayInSharedPrefrence(this, FINGERPRINT_PASSWORD, null);
                Utility.saveByteArrayInSharedPrefrence(this, CIPHER__IV_KEY, null);
                Utility.saveStringValueInSharedPrefrence(this, FINGERPRINT_USER_PASSWORD, null);
                moveToHomeScreen();
                break;
        }
    }


    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey()}
     * method.
     *
     * @return {@code true} if initialization is successful, {@code false} if the lock screen has
     * been disabled or reset after the key was generated, or if a fingerprint got enrolled after
     * the key was generated.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        // Fetches the key by the username alias with no password and initializes the cipher for
        // encryption. Only KeyPermanentlyInvalidatedException yields false; every other checked
        // exception becomes a RuntimeException.
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(userName, null);
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startScan() {
        // A new key is generated on every accept tap, so initCipher looks up the key made just
        // before it.
        createKey();
        // Both branches give the fragment the same Cipher and differ only in the stage. In both,
        // the fragment is shown non-cancelable under DIALOG_FRAGMENT_TAG.
        if (initCipher()) {
            mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
            mFragment.setStage(
                    FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
            mFragment.setCancelable(false);
            mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
            mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
            mFragment.setCancelable(false);
            mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    private void moveToHomeScreen() {
        Intent intent;
        // The sign-up flag picks the destination: true goes to TryTEActivity, while false or a
        // missing flag goes to NewHomeScreen.
        if(getIntent().getBooleanExtra("@lanlalin:is_sign_up_request_key", false)) {
            intent = new Intent(this, TryTEActivity.class);
        }else{
            intent = new Intent(this, NewHomeScreen.class);
        }
        // The four flags are forwarded unchanged, each defaulting to false when the incoming
        // intent lacks it.
        intent.putExtra("@lanlalin:is_sign_up_request_key", getIntent().getBooleanExtra("@lanlalin:is_sign_up_request_key", false));
        intent.putExtra("@lanlalin:is_demo_required", getIntent().getBooleanExtra("@lanlalin:is_demo_required", false));
        intent.putExtra("is_from_download_complete", getIntent().getBooleanExtra("is_from_download_complete", false));
        intent.putExtra("@lanlalin:is_login_request_key", getIntent().getBooleanExtra("@lanlalin:is_login_request_key", false));

        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in_fingerprint_activity, R.anim.left_slide_out_fingerprint_activity);
        // finishAffinity finishes this activity and the ones below it in the same task, so
        // pressing back does not return here.
        finishAffinity();
    }

    /**
     * Adapts the shared action bar layout: it sets the title text and font and makes the
     * background transparent. It also hides the cancel and location buttons as INVISIBLE, so they
     * still take up their space.
     */
    private void generateCustomActionBarView(View view) {
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView headingText = (TextView) view.findViewById(R.id.SU_AB_sign_up_text);
        headingText.setTypeface(regularFont);
        headingText.setText(getString(R.string.finger_print_base_text));
        view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        ImageButton imgBackButton = (ImageButton) view.findViewById(R.id.cancel_btn);
        imgBackButton.setVisibility(View.INVISIBLE);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.location_btn);
        imageButton.setVisibility(View.INVISIBLE);
    }

}
