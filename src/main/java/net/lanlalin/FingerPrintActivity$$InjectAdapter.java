/*
 * Dagger binding that builds and field-injects FingerPrintActivity. The linker first calls attach,
 * which looks up bindings for the dialog fragment, KeyStore, KeyGenerator, Cipher and the members
 * of AppCompatActivity. getDependencies then reports all of them as members-injection
 * dependencies. get creates a new instance, and injectMembers fills its four @Inject fields from
 * those bindings before passing the object to the supertype binding.
 */
package net.lanlalin;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.security.KeyStore;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

import net.lanlalin.fingerprint.FingerprintAuthenticationDialogFragment;

/**
 * A binding for {@link FingerPrintActivity}.
 *
 */
public final class FingerPrintActivity$$InjectAdapter extends Binding<FingerPrintActivity>
        implements MembersInjector<FingerPrintActivity>, Provider<FingerPrintActivity> {
    /**
     * These binding fields stay null until attach runs, so get and injectMembers must only be
     * called after the linker has attached this binding.
     */
    private Binding<FingerprintAuthenticationDialogFragment> mFragment;
    private Binding<KeyStore> mKeyStore;
    private Binding<KeyGenerator> mKeyGenerator;
    private Binding<Cipher> mCipher;
    private Binding<AppCompatActivity> supertype;

    public FingerPrintActivity$$InjectAdapter() {
        // The first key is used to provide the type and the second only for members injection;
        // false marks the binding as not a singleton.
        super("net.lanlalin.FingerPrintActivity", "members/net.lanlalin.FingerPrintActivity", false, FingerPrintActivity.class);
    }

    /**
     * {@inheritDoc}
     *
     * <p>This method is invoked to initialize dependencies. A binding requests
     * its dependent bindings by invoking {@link Linker#requestBinding}
     * from within this method. This includes bindings for both members
     * injection and constructor parameters. After all bindings are linked, the
     * linker will set their fields and invoke the constructors of all injectable
     * types.
     *
     * @param linker the linker that may be used to request dependent bindings.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mFragment = (Binding<FingerprintAuthenticationDialogFragment>) linker.requestBinding("net.lanlalin.fingerprint.FingerprintAuthenticationDialogFragment", FingerPrintActivity.class);
        mKeyStore = (Binding<KeyStore>) linker.requestBinding("java.security.KeyStore", FingerPrintActivity.class);
        mKeyGenerator = (Binding<KeyGenerator>) linker.requestBinding("javax.crypto.KeyGenerator", FingerPrintActivity.class);
        mCipher = (Binding<Cipher>) linker.requestBinding("javax.crypto.Cipher", FingerPrintActivity.class);
        // The members/ key asks only for field injection of the superclass, not for a way to
        // construct it.
        supertype = (Binding<AppCompatActivity>) linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", FingerPrintActivity.class, false, true);
    }

    /**
     * {@inheritDoc}
     *
     * @param injectMembersBindings the set of dependencies injected into members.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into injectMembersBindings and none into getBindings. The activity is
        // built with its no-argument constructor and receives everything through fields.
        injectMembersBindings.add(mFragment);
        injectMembersBindings.add(mKeyStore);
        injectMembersBindings.add(mKeyGenerator);
        injectMembersBindings.add(mCipher);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FingerPrintActivity get() {
        FingerPrintActivity result = new FingerPrintActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FingerPrintActivity object) {
        // Each get() asks the bound provider for a value, so whether instances are shared depends
        // on those bindings.
        object.mFragment = mFragment.get();
        object.mKeyStore = mKeyStore.get();
        object.mKeyGenerator = mKeyGenerator.get();
        object.mCipher = mCipher.get();
        // Superclass members are injected after this class's own fields.
        supertype.injectMembers(object);
    }

}
