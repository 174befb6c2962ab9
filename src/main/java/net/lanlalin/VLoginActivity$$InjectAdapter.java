/*
 * Creates and fills VLoginActivity for a Dagger object graph. attach asks the Linker for one
 * binding per injected field, plus the members binding of AppCompatActivity. getDependencies
 * reports all seven as members-injection dependencies. injectMembers copies each binding's get()
 * result into the activity's package-visible field. attach must have run before get or
 * injectMembers, because the seven binding fields stay null until then; get builds a new activity
 * with the no-argument constructor and injects it.
 */
package net.lanlalin;

import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.security.KeyStore;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

import net.lanlalin.fingerprint.FingerprintLoginAuthDialogFragment;

public final class VLoginActivity$$InjectAdapter extends Binding<VLoginActivity>
        implements MembersInjector<VLoginActivity>, Provider<VLoginActivity> {
    private Binding<FingerprintLoginAuthDialogFragment> mFragment;
    private Binding<KeyStore> mKeyStore;
    private Binding<KeyGenerator> mKeyGenerator;
    private Binding<Cipher> mDCipher;
    private Binding<KeyguardManager> mKeyguardManager;
    private Binding<FingerprintManager> mFingerprintManager;
    private Binding<AppCompatActivity> supertype;

    public VLoginActivity$$InjectAdapter() {
        // The first key is the one other bindings request to obtain the activity, and the second
        // is the one used for members injection. false means the binding is not a singleton.
        super("net.lanlalin.VLoginActivity", "members/net.lanlalin.VLoginActivity", false, VLoginActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified type names with no qualifier, and VLoginActivity.class is
        // passed as the requester of each.
        mFragment = (Binding<FingerprintLoginAuthDialogFragment>) linker.requestBinding("net.lanlalin.fingerprint.FingerprintLoginAuthDialogFragment", VLoginActivity.class);
        mKeyStore = (Binding<KeyStore>) linker.requestBinding("java.security.KeyStore", VLoginActivity.class);
        mKeyGenerator = (Binding<KeyGenerator>) linker.requestBinding("javax.crypto.KeyGenerator", VLoginActivity.class);
        mDCipher = (Binding<Cipher>) linker.requestBinding("javax.crypto.Cipher", VLoginActivity.class);
        mKeyguardManager = (Binding<KeyguardManager>) linker.requestBinding("android.app.KeyguardManager", VLoginActivity.class);
        mFingerprintManager = (Binding<FingerprintManager>) linker.requestBinding("android.hardware.fingerprint.FingerprintManager", VLoginActivity.class);
        supertype = (Binding<AppCompatActivity>) linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", VLoginActivity.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mFragment);
        injectMembersBindings.add(mKeyStore);
        injectMembersBindings.add(mKeyGenerator);
        injectMembersBindings.add(mDCipher);
        injectMembersBindings.add(mKeyguardManager);
        injectMembersBindings.add(mFingerprintManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public VLoginActivity get() {
        VLoginActivity result = new VLoginActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(VLoginActivity object) {
        object.mFragment = mFragment.get();
        object.mKeyStore = mKeyStore.get();
        object.mKeyGenerator = mKeyGenerator.get();
        object.mDCipher = mDCipher.get();
        object.mKeyguardManager = mKeyguardManager.get();
        object.mFingerprintManager = mFingerprintManager.get();
        // The superclass binding runs after the activity's own fields are set, so those values are
        // already in place when AppCompatActivity's members are injected.
        supertype.injectMembers(object);
    }
}
