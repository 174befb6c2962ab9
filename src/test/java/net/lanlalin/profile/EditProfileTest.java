package net.lanlalin.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.lanlalin.LocationActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.ProfileEditDialog;
import net.lanlalin.R;
import net.lanlalin.model.Language;
import net.lanlalin.model.UserProfile;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.alert;
import static net.lanlalin.account.Accounts.await;
import static net.lanlalin.account.Accounts.ok;
import static net.lanlalin.profile.Account.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, edited in ProfileEditDialog from the home menu, on the server and back on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    NewHomeScreen home;
    ProfileEditDialog profile;

    @Before
    public void setUp() throws Exception {
        Account.signUp(true);
        home = Account.home().get();
        home.openMenuItem(0);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewHomeScreen.PROFILE_REQUEST, request.requestCode);
        profile = Robolectric.buildActivity(ProfileEditDialog.class, request.intent).setup().get();
        // The region comes from LocationActivity (the current place); the form also wants a place detail.
        profile.findViewById(R.id.UP_country_layout).performClick();
        LocationActivity place = Robolectric.buildActivity(LocationActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        place.findViewById(R.id.CS_current_city_layout).performClick();
        await(place::isFinishing);
        shadowOf(profile).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("Texas", text(R.id.UP_user_state_name_text));
        type(R.id.UP_user_location_detail_text, "Near the river");
    }

    @After
    public void tearDown() {
        Account.tearDown();
    }

    String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    void type(int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    void update() {
        profile.findViewById(R.id.update_profile_btn).performClick();
    }

    @Test
    public void editedProfileGoesToTheServerAndBackToTheHomeScreen() throws Exception {
        assertEquals("Ana", text(R.id.UP_user_first_name_text));
        assertEquals("English", text(R.id.UP_user_preferred_language_btn));
        profile.findViewById(R.id.UP_log_send_switch).performClick();
        await(() -> ((Number) StandInServer.user(EMAIL).get("info_share_consent")).intValue() == 0);
        // The reply reaches the screen after the server has stored the change.
        await(() -> Utility.getIntValueFromSharedPrefernce(profile, "@lanlalin:is_logs_send_enable") == 0);

        type(R.id.UP_user_email_id_text, "ana.profile.example");
        update();
        assertEquals(profile.getString(R.string.missing_email_id_heading) + ": " + profile.getString(R.string.missing_email_id_message), alert());
        ok();
        type(R.id.UP_user_email_id_text, EMAIL);
        type(R.id.UP_user_location_detail_text, "");
        update();
        assertEquals(profile.getString(R.string.missing_address_heading) + ": " + profile.getString(R.string.missing_address_message), alert());
        ok();
        type(R.id.UP_user_location_detail_text, "Near the river");
        type(R.id.UP_user_first_name_text, "Anna");
        profile.findViewById(R.id.UP_preferred_language_layout).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.language_listView);
        for (int i = 0; i < languages.getCount(); i++) {
            if ("Spanish".equals(((Language) languages.getItemAtPosition(i)).getLanguage())) shadowOf(languages).performItemClick(i);
        }
        update();
        await(profile::isFinishing);

        Map<String, Object> user = StandInServer.user(EMAIL);
        assertEquals("Anna", user.get("first_name"));
        assertEquals("spa", user.get("preferred_language"));
        assertEquals("Austin", user.get("city"));
        assertEquals("Texas", user.get("state"));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        Intent result = shadowOf(profile).getResultIntent();
        assertEquals("Anna", ((UserProfile) result.getSerializableExtra("@lanlalin:profile_update_key")).getFirst_name());
        shadowOf(home).receiveResult(new Intent(home, ProfileEditDialog.class), Activity.RESULT_OK, result);
        assertEquals("es", Utility.getStringValueFromSharedPrefernce(home, "@lanlalin:current_locale_selected"));
    }

    /** A new e-mail address is shown for confirmation and becomes the user name. */
    @Test
    public void newEmailIsConfirmed() throws Exception {
        type(R.id.UP_user_email_id_text, "anna@profile.example");
        update();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.verify_email_msg) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.verify_email_msg)).getText().toString().contains("anna@profile.example"));
        confirm.findViewById(R.id.confirm_btn).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("anna@profile.example", StandInServer.user("anna@profile.example").get("email"));
        assertEquals("anna@profile.example", Utility.getStringValueFromSharedPrefernce(profile, "lanlaLin:username_key"));
    }

    /** A new phone (code 456) is verified with a code first, the popup using the server's country list. */
    @Test
    public void newPhoneIsVerifiedWithACode() throws Exception {
        type(R.id.UP_user_phone_number_text, "(512) 555-0199");
        update();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.SU_new_contact_editText) != null);
        assertTrue(new File(profile.getFilesDir(), "infolatest.properties").length() > 0);
        assertEquals("5125550199", StandInServer.user(EMAIL).get("pending_mobile"));
        Dialog verify = ShadowDialog.getLatestDialog();
        ((TextView) verify.findViewById(R.id.SU_new_contact_editText)).setText("5125550199");
        TextView submit = verify.findViewById(R.id.button_signup);
        submit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        await(() -> profile.getString(R.string.verify_text).contentEquals(submit.getText()));
        ((TextView) verify.findViewById(R.id.SU_verify_code)).setText(StandInServer.otp(EMAIL));
        submit.performClick();
        await(profile::isFinishing);
        assertEquals("+15125550199", StandInServer.user(EMAIL).get("te_user_mobile"));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }
}
