package net.lanlalin.profile;

import android.content.Intent;

import net.lanlalin.MovieDetailActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.account.Accounts;
import net.lanlalin.db.DBStore;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.MovieDataUpdateService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static net.lanlalin.account.Accounts.app;

/** The profile and tutorial tests' user near the stand-in's theaters, and the screens they start from. */
public final class Account {
    public static final String EMAIL = "ana@profile.example";
    /** Austin, about 730 m from the stand-in's theater 201 (outside the radius that asks for headphones). */
    public static final double LAT = 30.2672, LNG = -97.7431;

    private Account() {
    }

    /** Signs up (what SignUpPopUpUtil and TermActivity send); logIn also logs in as the login screen does. */
    public static void signUp(boolean logIn) throws Exception {
        Accounts.signedUp(EMAIL, "eng");
        if (logIn) RequestProcessor.getInstance().validateAndUpdateData(app(), EMAIL, Accounts.PASS, "native");
    }

    /** The home screen's refresh of the catalogue near LAT, LNG, and the metadata service (with the comments) that it starts. */
    public static void catalogue() {
        Accounts.catalogue(EMAIL, LAT, LNG);
        Robolectric.buildIntentService(MovieDataUpdateService.class, new Intent(app(), MovieDataUpdateService.class)).create().handleIntent();
    }

    /** The home screen, with the catalogue loaded, on a phone that allows location and the microphone, stands at LAT, LNG and has 4 GB free. */
    public static ActivityController<NewHomeScreen> home() throws Exception {
        catalogue();
        Accounts.phone(LAT, LNG);
        return Accounts.startHome(false);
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
}
