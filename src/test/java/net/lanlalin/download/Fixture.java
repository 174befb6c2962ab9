package net.lanlalin.download;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.lanlalin.AppTestSupport;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** A signed-up user with the Austin catalogue, a phone position, and waits for background work. */
final class Fixture {
    static final String EMAIL = "viewer@lanlalin.example";
    /** Theater 201 (Riverbend Cinema 8) and a point about 730 m from it. */
    static final double THEATER_LAT = 30.2700, THEATER_LNG = -97.7500, AWAY_LAT = 30.2672, AWAY_LNG = -97.7431;

    private Fixture() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up on the stand-in as the sign-up screens do, loads the catalogue near the theater and puts the phone at lat, lng. */
    static void signedIn(double lat, double lng) throws Exception {
        AppTestSupport.setUp();
        Utility.dismissCommonUtilDialog(null);
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        LoginDetail d = new LoginDetail();
        d.setEmail(EMAIL);
        d.setUsername(EMAIL);
        d.setUser_pass("secret-1");
        d.setFirst_name("Dana");
        d.setLast_name("Reyes");
        d.setAuth_type("native");
        d.setDevice_id(Utility.getDeviceID(app));
        d.setTe_user_mobile("+1 512 555 0100");
        d.setPreferred_language("spa");
        RequestProcessor rp = RequestProcessor.getInstance();
        SignUpResponse s = rp.userRegisterRequest(app, d);
        rp.verifyUser(app, s, StandInServer.otp(EMAIL));
        d.setId(s.getUser_id());
        rp.userSignUpRequest(app, d);
        rp.updateMovieAndTheaterData(app, EMAIL, lat, lng, false);
        moveTo(lat, lng);
        storage(1 << 20);
    }

    /**
     * Stops what the screens left running (the download widget's poller ends on the completion
     * flag), lets background tasks finish, then closes the database for the next test.
     */
    static void finish() throws Exception {
        Utility.saveIntValueInSharedPrefrence(app(), "te_is_movie_download_completed", 1);
        Thread.sleep(1200);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) Thread.sleep(100);
        DBStore.getInstance(app()).close();
    }

    /** Free internal storage, in 4 KB blocks. */
    static void storage(int blocks) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 21, blocks, blocks);
    }

    static void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static NewHomeScreen home() {
        return Robolectric.buildActivity(NewHomeScreen.class, new Intent(app(), NewHomeScreen.class)).setup().get();
    }

    /** Finds the movie with the home screen's search and taps it, so the pager centres it. */
    static void pick(NewHomeScreen home, String title) throws Exception {
        await(() -> home.findViewById(R.id.HS_progress_bar).getVisibility() != View.VISIBLE);
        home.findViewById(R.id.HS_search_btn).performClick();
        ((EditText) home.findViewById(R.id.HS_search_text)).setText(title);
        ListView list = home.findViewById(R.id.HS_search_list);
        list.performItemClick(null, 0, 0);
    }

    /** Picks a show of the centred movie at the theater, then the dialog's Download button (the first language, Spanish, is preselected). */
    static void choose(NewHomeScreen home, long theaterId) {
        home.showSelected(System.currentTimeMillis() + 3600000, theaterId);
        home.findViewById(R.id.download_btn).performClick();
    }

    /** Presses OK on the common dialog. */
    static void ok() {
        common().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until a service of the class is started (other starts are passed over). */
    static Intent startedService(Class<?> c) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
                if (c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The last started activity of the class, or null. */
    static Intent startedActivity(Class<?> c) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    /** Waits for the common dialog and returns its title and message. */
    static String alert() throws Exception {
        await(() -> Utility.isCommonUtilDialogShowing());
        return shown();
    }

    /** Title and message of the common dialog, without waiting. */
    static String shown() {
        android.app.AlertDialog d = common();
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    /** The showing alert that Utility.openCommonUtilDialog made (progress dialogs are passed over). */
    static android.app.AlertDialog common() {
        android.app.AlertDialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)) found = (android.app.AlertDialog) d;
        }
        return found;
    }

    static String text(int id) {
        return app().getString(id);
    }
}
