package net.lanlalin.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import net.lanlalin.AppTestSupport;
import net.lanlalin.MovieDetailActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.MovieDataUpdateService;
import net.lanlalin.utils.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** A user as the sign-up screens leave one on the stand-in and the phone, and waits for background work. */
public final class Account {
    public static final String EMAIL = "ana@profile.example", PASS = "secret-7";
    /** Austin, about 730 m from the stand-in's theater 201 (outside the radius that asks for headphones). */
    public static final double LAT = 30.2672, LNG = -97.7431;

    private Account() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers, verifies the phone and accepts the terms (what SignUpPopUpUtil and TermActivity send); logIn also logs in as the login screen does. */
    public static LoginDetail signUp(boolean logIn) throws Exception {
        AppTestSupport.setUp();
        Application app = app();
        LoginDetail d = new LoginDetail();
        d.setEmail(EMAIL);
        d.setUsername(EMAIL);
        d.setUser_pass(PASS);
        d.setFirst_name("Ana");
        d.setLast_name("Soto");
        d.setAuth_type("native");
        d.setDevice_id(Utility.getDeviceID(app));
        d.setTe_user_mobile("+1 512 555 0142");
        d.setPreferred_language("eng");
        RequestProcessor rp = RequestProcessor.getInstance();
        SignUpResponse s = rp.userRegisterRequest(app, d);
        rp.verifyUser(app, s, StandInServer.otp(EMAIL));
        d.setId(s.getUser_id());
        rp.userSignUpRequest(app, d);
        if (logIn) rp.validateAndUpdateData(app, EMAIL, PASS, "native");
        return d;
    }

    /** The home screen's refresh of the catalogue near LAT, LNG, and the metadata service (with the comments) that it starts. */
    public static void catalogue() {
        RequestProcessor.getInstance().updateMovieAndTheaterData(app(), EMAIL, LAT, LNG, false);
        Robolectric.buildIntentService(MovieDataUpdateService.class, new Intent(app(), MovieDataUpdateService.class)).create().handleIntent();
    }

    /** The home screen, with the catalogue loaded, on a phone that allows location and the microphone and stands at LAT, LNG. */
    public static ActivityController<NewHomeScreen> home() throws Exception {
        catalogue();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECORD_AUDIO);
        placePhone(LAT, LNG);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 21, 1 << 20, 1 << 20); // 4 GB free
        ActivityController<NewHomeScreen> home = Robolectric.buildActivity(NewHomeScreen.class, new Intent(app(), NewHomeScreen.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A movie's detail screen as its poster opens it. */
    public static MovieDetailActivity detail(long movie) {
        Intent intent = new Intent(app(), MovieDetailActivity.class).putExtra("lanlaLin:movie_detail_data_key", movie);
        return Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
    }

    /** Drops the database singleton, whose file goes with the test's application. */
    public static void tearDown() {
        DBStore.getInstance(app()).close();
    }

    /** The phone's last fix. */
    public static Location placePhone(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        return l;
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The common dialog once it shows: its title and message. */
    public static String alert() throws Exception {
        await(Utility::isCommonUtilDialogShowing);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    /** Presses OK on the common dialog. */
    public static void ok() throws Exception {
        await(Utility::isCommonUtilDialogShowing);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
