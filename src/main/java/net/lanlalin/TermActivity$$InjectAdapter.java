package net.lanlalin;

import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.appcompat.app.AppCompatActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} that provides {@code TermActivity} and injects its members.
 */
public final class TermActivity$$InjectAdapter extends Binding<TermActivity> implements MembersInjector<TermActivity>, Provider<TermActivity> {
    private Binding<KeyguardManager> mKeyguardManager;
    private Binding<FingerprintManager> mFingerprintManager;
    private Binding<AppCompatActivity> supertype;

    /**
     * Creates a binding for {@code TermActivity}.
     */
    public TermActivity$$InjectAdapter() {
        // Registers under both the provider key and the members-injection key; false means not a
        // singleton.
        super("net.lanlalin.TermActivity", "members/net.lanlalin.TermActivity", false, net.lanlalin.TermActivity.class);
    }

    /**
     * Requests the bindings of this binding's dependencies from the given linker.
     *
     * @param linker the linker that supplies this binding's dependencies.
     */
    @Override
    public void attach(Linker linker) {
        mKeyguardManager = (Binding<KeyguardManager>)linker.requestBinding("android.app.KeyguardManager", net.lanlalin.TermActivity.class);
        mFingerprintManager = (Binding<FingerprintManager>)linker.requestBinding("android.hardware.fingerprint.FingerprintManager", net.lanlalin.TermActivity.class);
        // Binds AppCompatActivity's members so superclass fields are injected too; the flags mark
        // it as not library-checked and as a members-only supertype binding.
        supertype = (Binding<AppCompatActivity>)linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", net.lanlalin.TermActivity.class, false, true);
    }

    /**
     * Add this binding's dependencies.
     * @param getBindings the dependencies needed to provide an instance
     * @param injectedBindings an output parameter which this method adds the member dependencies to
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings) {
        // All three bindings are member injections, so none goes into getBindings.
        injectedBindings.add(mKeyguardManager);
        injectedBindings.add(mFingerprintManager);
        injectedBindings.add(supertype);
    }

    /**
     * Returns a fully injected instance of {@code TermActivity}.
     */
    @Override
    public net.lanlalin.TermActivity get() {
        net.lanlalin.TermActivity result = new net.lanlalin.TermActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the dependencies of {@code TermActivity}.
     */
    @Override
    public void injectMembers(net.lanlalin.TermActivity o) {
        // Fields are assigned directly, so they must stay at least package-visible in
        // TermActivity.
        o.mKeyguardManager = mKeyguardManager.get();
        o.mFingerprintManager = mFingerprintManager.get();
        // Supertype members are injected after this class's own fields.
        supertype.injectMembers(o);
    }
}
