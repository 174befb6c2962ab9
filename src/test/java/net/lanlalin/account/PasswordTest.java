package net.lanlalin.account;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.VLoginActivity;
import net.lanlalin.utils.ErrorHandler;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password is replaced by mail, and too many wrong ones lead to a reset. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    static final String ANA = "ana@acct.example";
    final Application app = Accounts.app();
    VLoginActivity login;

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        Accounts.signUp(ANA);
        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:password_key", null);
        login = Robolectric.buildActivity(VLoginActivity.class).setup().get();
    }

    @Test
    public void forgotPasswordSendsANewOneThatLogsIn() throws Exception {
        login.findViewById(R.id.LS_forgot_password).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.CD_enter_emailID)).setText(ANA);
        forgot.findViewById(R.id.CD_btn_ok).performClick();
        AlertDialog sent = Accounts.common();
        assertEquals(login.getString(R.string.password_changed_success_heading), String.valueOf(shadowOf(sent).getTitle()));
        assertTrue(Accounts.message(sent).contains(ANA));
        String fresh = StandInServer.newPassword(ANA);
        assertNotNull(fresh);
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        signIn(fresh);
        assertEquals(NewHomeScreen.class.getName(), Accounts.started(login).getComponent().getClassName());
        assertEquals(fresh, Accounts.pref("lanlaLin:password_key"));
    }

    @Test
    public void fifthWrongPasswordOffersAReset() throws Exception {
        for (int i = 1; i < 5; i++) {
            signIn("wrong-" + i);
            AlertDialog d = Accounts.common();
            assertEquals(ErrorHandler.getErrorMessage(483, "login", login), Accounts.message(d));
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        signIn("wrong-5");
        AlertDialog max = Accounts.common();
        assertEquals(9051, Utility.getDialogId());
        max.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Accounts.await(() -> StandInServer.newPassword(ANA) != null && Utility.getDialogId() == 9000);
        assertEquals(login.getString(R.string.password_changed_success_heading), String.valueOf(shadowOf(Accounts.common()).getTitle()));
        assertEquals(0, StandInServer.user(ANA).get("failed_logins"));
    }

    void signIn(String password) {
        ((EditText) login.findViewById(R.id.LS_user_password)).setText(password);
        login.findViewById(R.id.LS_sign_in_btn).performClick();
    }
}
