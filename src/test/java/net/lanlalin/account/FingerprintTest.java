package net.lanlalin.account;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import net.lanlalin.FingerPrintActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.VLoginActivity;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enrol the fingerprint after logging in, then log in again with it alone. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    static final String ANA = "ana@acct.example";
    final Application app = Accounts.app();

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        sensor().setDefaultFingerprints(1);
    }

    @Test
    public void enrolThenQuickLogIn() throws Exception {
        Accounts.signUp(ANA);
        Intent in = new Intent(app, FingerPrintActivity.class).putExtra("@lanlalin:is_login_request_key", true);
        FingerPrintActivity enrol = Robolectric.buildActivity(FingerPrintActivity.class, in).setup().get();
        enrol.findViewById(R.id.FP_accept_btn).performClick();
        Accounts.idle();
        sensor().authenticationSucceeds();
        Intent home = Accounts.started(enrol);
        assertEquals(NewHomeScreen.class.getName(), home.getComponent().getClassName());
        assertNotNull(Utility.getByteArrayFromSharedPrefernce(app, FingerPrintActivity.FINGERPRINT_PASSWORD));
        assertEquals(16, Utility.getByteArrayFromSharedPrefernce(app, FingerPrintActivity.CIPHER__IV_KEY).length);
        assertEquals(Accounts.PASS, Accounts.pref(FingerPrintActivity.FINGERPRINT_USER_PASSWORD));

        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:password_key", null);
        VLoginActivity login = Robolectric.buildActivity(VLoginActivity.class).setup().get();
        Accounts.idle();
        assertTrue(login.getFragmentManager().findFragmentByTag("fragment").isAdded());
        sensor().authenticationSucceeds();
        assertEquals(NewHomeScreen.class.getName(), Accounts.started(login).getComponent().getClassName());
        assertEquals(Accounts.PASS, Accounts.pref("lanlaLin:password_key"));
    }

    ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }
}
