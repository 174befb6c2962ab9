package net.lanlalin.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import net.lanlalin.AppTestSupport;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of every area share: users signed up on the stand-in as the sign-up screens do it,
 * the phone's place and storage, the home screen, the app's dialogs and starts, and waits for its background work.
 */
public final class Accounts {
    public static final String PASS = "secret-42";

    private Accounts() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh stand-in and no common dialog left by an earlier test; the phone grants the app's install-time fingerprint permission. */
    public static void fresh() throws Exception {
        AppTestSupport.setUp();
        Utility.dismissCommonUtilDialog(app()); // the one common dialog is static: drop an earlier test's
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    public static LoginDetail signUp(String email) {
        return signUp(email, "eng");
    }

    /** A fresh stand-in with the user signed up on it: the sign-up that every area's fixture starts from. */
    public static LoginDetail signedUp(String email, String language) throws Exception {
        fresh();
        return signUp(email, language);
    }

    /** The home screen's refresh of the catalogue near lat, lng for that user. */
    public static void catalogue(String email, double lat, double lng) {
        RequestProcessor.getInstance().updateMovieAndTheaterData(app(), email, lat, lng, false);
    }

    /** The phone at lat, lng, allowing location and the microphone, with 4 GB free. */
    public static void phone(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECORD_AUDIO);
        place(lat, lng);
        storage(1 << 20);
    }

    /** The background services' tests: a fresh stand-in and user 1001 stored as a log-in stores it; the database closed after. */
    public abstract static class StoredUser {
        protected Application app;

        @Before
        public void setUp() throws Exception {
            AppTestSupport.setUp();
            app = app();
            LoginDetail user = new LoginDetail();
            user.setId(1001);
            user.setEmail("viewer@services.example");
            DBStore.getInstance(app).addUserDataInDB(user);
        }

        @After
        public void tearDown() {
            DBStore.getInstance(app).close();
        }
    }

    /** Registers, verifies the phone with the code the stand-in sent and activates; the app keeps the user signed in. */
    public static LoginDetail signUp(String email, String language) {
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
        d.setPreferred_language(language);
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

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity that a has started, once it has started one. */
    public static Intent started(Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The last start of that service or activity since the last look (other starts are passed over), or null. */
    public static Intent started(Class<?> c) {
        boolean service = Service.class.isAssignableFrom(c);
        Intent found = null;
        for (Intent i; (i = service ? shadowOf(app()).getNextStartedService() : shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    /** Waits for a start of that service or activity. */
    public static Intent awaitStarted(Class<?> c) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = started(c)) != null);
        return found[0];
    }

    /** The message of the latest alert (progress dialogs too) if it shows, after pressing the given button (0 none); else null. */
    public static String dialog(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        String message = message(d);
        if (button != 0) d.getButton(button).performClick();
        idle();
        return message;
    }

    /** The common dialog (Utility.openCommonUtilDialog) once it shows: the last shown alert still showing, progress dialogs passed over. */
    public static AlertDialog common() throws Exception {
        await(Utility::isCommonUtilDialogShowing);
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) found = (AlertDialog) d;
        }
        return found;
    }

    public static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** The common dialog once it shows: its title and message. */
    public static String alert() throws Exception {
        AlertDialog d = common();
        return shadowOf(d).getTitle() + ": " + message(d);
    }

    /** Presses OK on the common dialog once it shows. */
    public static void ok() throws Exception {
        common().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A GPS fix (not delivered). */
    public static Location location(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The phone's last fix, 10 m accurate, with GPS on. */
    public static Location place(double lat, double lng) {
        Location l = location(lat, lng, 10);
        LocationManager lm = app().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        return l;
    }

    /** Free internal storage, in 4 KB blocks. */
    public static void storage(int blocks) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 21, blocks, blocks);
    }

    /** The home screen, started as the login screen opens it (login) or as the other screens do. */
    public static ActivityController<NewHomeScreen> startHome(boolean login) {
        Intent intent = new Intent(app(), NewHomeScreen.class);
        if (login) intent.putExtra("@lanlalin:is_login_request_key", true);
        ActivityController<NewHomeScreen> home = Robolectric.buildActivity(NewHomeScreen.class, intent).setup();
        idle();
        return home;
    }

    /** Taps item (0 subtitles, 1 descriptive audio, 2 assistive listening) in the dialog of the home menu's Settings entry, then closes it. */
    public static void setting(NewHomeScreen home, int item) {
        home.findViewById(R.id.HS_menu_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(5));
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        settings.getListView().performItemClick(null, item, item);
        settings.dismiss();
    }

    /** Frames drawn for ms: the sliding panel settles only while the screen draws. */
    public static void frames(Activity a, long ms) {
        View panel = a.findViewById(R.id.sliding_layout);
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }
}
