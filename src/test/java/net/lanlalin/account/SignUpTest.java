package net.lanlalin.account;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import net.lanlalin.R;
import net.lanlalin.TermActivity;
import net.lanlalin.TryTEActivity;
import net.lanlalin.VLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign up on the login screen with a phone code, accept the terms, and the account is active. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    static final String CARLA = "carla@acct.example";
    final Application app = Accounts.app();

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
    }

    @Test
    public void signUpVerifyThePhoneAcceptTheTerms() throws Exception {
        VLoginActivity login = Robolectric.buildActivity(VLoginActivity.class).setup().get();
        login.findViewById(R.id.LS_sign_up_text).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.SU_fn_editText, "Carla");
        type(form, R.id.SU_ln_editText, "Ruiz");
        type(form, R.id.SU_email_editText, CARLA);
        type(form, R.id.SU_pass_editText, Accounts.PASS);
        type(form, R.id.SU_confirm_pass_editText, Accounts.PASS);
        type(form, R.id.SU_contact_editText, "5125550177");
        Button submit = form.findViewById(R.id.button_signup);
        submit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        Accounts.await(() -> login.getString(R.string.verify_text).contentEquals(submit.getText()));
        assertEquals("+15125550177", StandInServer.records("otps").get(0).get("mobile"));

        type(form, R.id.SU_verify_code, StandInServer.otp(CARLA));
        submit.performClick();
        Intent terms = Accounts.started(login);
        assertEquals(TermActivity.class.getName(), terms.getComponent().getClassName());

        TermActivity t = Robolectric.buildActivity(TermActivity.class, terms).setup().get();
        t.findViewById(R.id.TNP_accept_btn).performClick();
        Intent next = Accounts.started(t);
        assertEquals(TryTEActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("@lanlalin:is_sign_up_request_key", false));
        assertEquals(true, StandInServer.user(CARLA).get("active"));
        assertEquals(CARLA, Accounts.pref("lanlaLin:username_key"));
        assertEquals(Accounts.PASS, Accounts.pref("lanlaLin:password_key"));
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }
}
