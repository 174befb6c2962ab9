package net.lanlalin.account;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import net.lanlalin.ProfileEditDialog;
import net.lanlalin.R;
import net.lanlalin.VLoginActivity;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The account is deleted from the profile screen, and a session the server no longer knows sends the user back to log in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    static final String ANA = "ana@acct.example";
    final Application app = Accounts.app();
    ProfileEditDialog profile;

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        Accounts.signUp(ANA);
        profile = Robolectric.buildActivity(ProfileEditDialog.class).setup().get();
    }

    @Test
    public void deleteAccountLogsOut() throws Exception {
        profile.findViewById(R.id.delete_account_btn).performClick();
        AlertDialog confirm = Accounts.common();
        assertEquals(9058, Utility.getDialogId());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = Accounts.started(profile);
        assertEquals(VLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(StandInServer.user(ANA));
        assertNull(Accounts.pref("lanlaLin:username_key"));
        assertNull(Accounts.pref("lanlaLin:password_key"));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:cookie_key", "1001.expired");
        for (int id : new int[]{R.id.UP_user_location_detail_text, R.id.UP_user_country_text, R.id.UP_user_state_name_text, R.id.UP_user_city_name_text})
            ((TextView) profile.findViewById(id)).setText("Texas");
        profile.findViewById(R.id.update_profile_btn).performClick();
        Intent next = Accounts.started(profile);
        assertEquals(VLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Accounts.pref("lanlaLin:password_key"));
        assertEquals(ANA, Accounts.pref("lanlaLin:username_key"));
    }
}
