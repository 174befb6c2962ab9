package net.lanlalin.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import net.lanlalin.R;
import net.lanlalin.VLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Google and Facebook log-in on the login screen, as far as their SDKs go without their servers. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
    }

    @Test
    public void socialButtonsStartTheSdkSignInsAndABackOutIsReported() throws Exception {
        Accounts.app().getContentResolver().acquireContentProviderClient("net.lanlalin.FacebookInitProvider").close(); // Android starts it with the app
        VLoginActivity a = Robolectric.buildActivity(VLoginActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);

        a.findViewById(R.id.LS_google_login_btn).performClick();
        ShadowActivity.IntentForResult google = s.getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());
        assertEquals(10002, google.requestCode);
        GoogleSignInOptions email = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        assertEquals(new SignInConfiguration(a.getPackageName(), email), google.intent.getBundleExtra("config").getParcelable("config"));
        s.receiveResult(google.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Try again: Something went wrong. Try again.", Accounts.alert());
        Accounts.ok();

        a.findViewById(R.id.LS_facebook_login_btn).performClick();
        ShadowActivity.IntentForResult facebook = s.getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        Parcelable request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("email", "public_profile")), permissions.invoke(request));
        s.receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.facebook_conection_fail_heading) + ": " + a.getString(R.string.facebook_conection_fail_message), Accounts.alert());
    }
}
