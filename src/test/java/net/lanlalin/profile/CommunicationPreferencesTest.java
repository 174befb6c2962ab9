package net.lanlalin.profile;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.await;
import static net.lanlalin.account.Accounts.idle;
import static net.lanlalin.profile.Account.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The call, e-mail, SMS and push opt-outs of PermissionWindow, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationPreferencesTest {
    @Before
    public void setUp() throws Exception {
        Account.signUp(true);
    }

    @After
    public void tearDown() {
        Account.tearDown();
    }

    static SwitchCompat open(NewHomeScreen home, int id) {
        home.openMenuItem(2);
        idle();
        DialogFragment window = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("permission");
        return window.getDialog().findViewById(id);
    }

    /** Each switch goes to the server with the others as they are, and the phone keeps it for the next time. */
    @Test
    public void eachSwitchIsSentAndKept() throws Exception {
        NewHomeScreen home = Account.home().get();
        SwitchCompat sms = open(home, R.id.AS_sms_switch);
        assertTrue(sms.isChecked());
        sms.performClick();
        await(() -> !(Boolean) StandInServer.user(EMAIL).get("is_sms"));
        SwitchCompat mail = open(home, R.id.email_switch);
        mail.performClick();
        await(() -> !(Boolean) StandInServer.user(EMAIL).get("is_mail"));

        Map<String, Object> user = StandInServer.user(EMAIL);
        assertFalse((Boolean) user.get("is_sms"));
        assertEquals(true, user.get("is_call"));
        assertEquals(true, user.get("is_notify"));
        assertFalse(Utility.getBooleanValueFromSharedPrefernce(home, "@lanlalin:is_sms_permission_enable"));
        assertFalse(Utility.getBooleanValueFromSharedPrefernce(home, "@lanlalin:is_email_permission_enable"));
        assertFalse(open(home, R.id.AS_sms_switch).isChecked());
        assertTrue(open(home, R.id.AS_calls_switch).isChecked());
    }
}
