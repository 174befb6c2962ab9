package net.lanlalin.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import net.lanlalin.AppTestSupport;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.Utility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Users signed up on the stand-in as the sign-up screens do it, and waits for the app's background work. */
public final class Accounts {
    public static final String PASS = "secret-42";

    private Accounts() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh stand-in; the phone grants the app's install-time fingerprint permission. */
    public static void fresh() throws Exception {
        AppTestSupport.setUp();
        Utility.dismissCommonUtilDialog(app()); // the one common dialog is static: drop an earlier test's
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    /** Registers, verifies the phone with the code the stand-in sent and activates; the app keeps the user signed in. */
    public static LoginDetail signUp(String email) {
        Application app = app();
        LoginDetail d = new LoginDetail();
        d.setEmail(email);
        d.setUsername(email);
        d.setUser_pass(PASS);
        d.setFirst_name("Ana");
        d.setLast_name("Soto");
        d.setAuth_type("native");
        d.setDevice_id(Utility.getDeviceID(app));
        d.setTe_user_mobile("+1 (512) 555-0142");
        d.setPreferred_language("eng");
        RequestProcessor rp = RequestProcessor.getInstance();
        SignUpResponse s = rp.userRegisterRequest(app, d);
        rp.verifyUser(app, s, StandInServer.otp(email));
        d.setId(s.getUser_id());
        rp.userSignUpRequest(app, d);
        return d;
    }

    public static String pref(String key) {
        return Utility.getStringValueFromSharedPrefernce(app(), key);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper 100 ms of app time at a go (animations, timers) until the condition holds (at most 20 s of wall time). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity that a has started, once it has started one. */
    public static Intent started(Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The common dialog (Utility.openCommonUtilDialog) once it shows. */
    public static AlertDialog common() throws Exception {
        await(Utility::isCommonUtilDialogShowing);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }
}
