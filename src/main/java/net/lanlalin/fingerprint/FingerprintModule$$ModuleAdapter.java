package net.lanlalin.fingerprint;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * What Dagger 1.2.5 loads for FingerprintModule at run time (it has no reflective module path):
 * the injectable activities and one binding per @Provides method. The dialog fragments are bound
 * by reflection on their @Inject constructors.
 */
public final class FingerprintModule$$ModuleAdapter extends ModuleAdapter<FingerprintModule> {
    private static final String[] INJECTS = {"members/net.lanlalin.FingerPrintActivity",
            "members/net.lanlalin.VLoginActivity", "members/net.lanlalin.TermActivity"};
    private static final String[] KEYS = {"android.app.KeyguardManager", "android.hardware.fingerprint.FingerprintManager",
            "java.security.KeyStore", "javax.crypto.KeyGenerator", "javax.crypto.Cipher"};
    private static final String[] METHODS = {"providesKeyguardManager", "providesFingerprintManager",
            "providesKeystore", "providesKeyGenerator", "providesCipher"};

    public FingerprintModule$$ModuleAdapter() {
        super(FingerprintModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], true, true);
    }

    @Override
    public void getBindings(BindingsGroup bindings, FingerprintModule module) {
        for (int i = 0; i < KEYS.length; i++) {
            bindings.contributeProvidesBinding(KEYS[i], new ProvidesAdapter(module, i));
        }
    }

    private static final class ProvidesAdapter extends ProvidesBinding<Object> {
        private final FingerprintModule module;
        private final int method;

        ProvidesAdapter(FingerprintModule module, int method) {
            super(KEYS[method], NOT_SINGLETON, FingerprintModule.class.getName(), METHODS[method]);
            this.module = module;
            this.method = method;
            setLibrary(true);
        }

        @Override
        public Object get() {
            switch (method) {
                case 0: return module.providesKeyguardManager();
                case 1: return module.providesFingerprintManager();
                case 2: return module.providesKeystore();
                case 3: return module.providesKeyGenerator();
                default: return module.providesCipher();
            }
        }
    }
}
