package net.lanlalin.download;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.utils.Utility;

import java.util.concurrent.ThreadPoolExecutor;

import static net.lanlalin.account.Accounts.*;

/** The download tests' user (Spanish preferred) with the Austin catalogue and a phone position, and the home screen's steps to a download. */
final class Fixture {
    static final String EMAIL = "viewer@lanlalin.example";
    /** Theater 201 (Riverbend Cinema 8) and a point about 730 m from it. */
    static final double THEATER_LAT = 30.2700, THEATER_LNG = -97.7500, AWAY_LAT = 30.2672, AWAY_LNG = -97.7431;

    private Fixture() {
    }

    /** Signs up on the stand-in, loads the catalogue near the theater, puts the phone at lat, lng and leaves 4 GB free. */
    static void signedIn(double lat, double lng) throws Exception {
        signedUp(EMAIL, "spa");
        catalogue(EMAIL, lat, lng);
        phone(lat, lng);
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

    static String text(int id) {
        return app().getString(id);
    }
}
