package net.lanlalin.home;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.account.Accounts;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.utils.MovieDataUpdateService;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The theaters and movies near the phone, as the home screen fetches, stores, shows, sorts and searches them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    static final String EMAIL = "ana@home.example";
    static final double AUSTIN_LAT = 30.27, AUSTIN_LNG = -97.75;
    final Application app = Accounts.app();

    @Before
    public void setUp() throws Exception {
        signedIn(AUSTIN_LAT, AUSTIN_LNG);
    }

    /** A user signed up on the stand-in who allowed location and microphone, with the phone at lat, lng. */
    static void signedIn(double lat, double lng) throws Exception {
        Accounts.fresh();
        Accounts.signUp(EMAIL);
        shadowOf(Accounts.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Accounts.place(lat, lng);
    }

    /** The home screen as the login screen opens it, once its catalogue shows. */
    static NewHomeScreen home() throws Exception {
        NewHomeScreen home = Accounts.startHome(true).get();
        loaded(home);
        return home;
    }

    static void loaded(NewHomeScreen home) throws Exception {
        Accounts.await(() -> home.findViewById(R.id.HS_progress_bar).getVisibility() != View.VISIBLE);
    }

    /** The centred movie's title, in the action bar. */
    static String title(NewHomeScreen home) {
        return ((TextView) home.findViewById(R.id.SU_AB_sign_up_text)).getText().toString();
    }

    /** The theater rows listed under the centred movie. */
    static String theaters(NewHomeScreen home) {
        ListView l = home.findViewById(R.id.HS_movie_theater_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            if (o instanceof TheaterPost && ((TheaterPost) o).getId() > 0) sb.append(((TheaterPost) o).getTitle()).append(';');
        }
        return sb.toString();
    }

    /** Types into the search box and taps the first result, which centres that movie. */
    static void search(NewHomeScreen home, String text) {
        home.findViewById(R.id.HS_search_btn).performClick();
        ((EditText) home.findViewById(R.id.HS_search_text)).setText(text);
        ((ListView) home.findViewById(R.id.HS_search_list)).performItemClick(null, 0, 0);
    }

    /** Runs the metadata service that the catalogue load started. */
    static void metadata() {
        Intent started = Accounts.started(MovieDataUpdateService.class);
        assertNotNull(started);
        Robolectric.buildIntentService(MovieDataUpdateService.class, started).create().handleIntent();
    }

    /** Taps a menu entry (sort codes sit in the "sort by" submenu). */
    static void menu(NewHomeScreen home, int id) {
        home.findViewById(R.id.HS_menu_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** Movie ids of the posters, left to right. */
    static List<Long> posters(NewHomeScreen home) {
        ViewGroup pager = home.findViewById(R.id.header_pager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) pages.add(pager.getChildAt(i));
        pages.sort((a, b) -> a.getLeft() - b.getLeft());
        List<Long> ids = new ArrayList<>();
        for (View p : pages) if ((Long) p.getTag() > 0) ids.add((Long) p.getTag());
        return ids;
    }

    @Test
    public void catalogueIsFetchedStoredShownSearchedAndRefreshedAfterItsThreshold() throws Exception {
        NewHomeScreen home = home();
        assertEquals(Arrays.asList(103L, 101L, 102L), posters(home));
        assertEquals("The Quiet Orchard", title(home));
        assertEquals("Hilltop Screens;", theaters(home));
        search(home, "comet");
        assertEquals("Cold Comet", title(home));
        assertEquals("Riverbend Cinema 8;Northgate Picture House;", theaters(home));

        metadata();
        DBStore db = DBStore.getInstance(app);
        assertEquals("Lena Ortiz", db.getMovieCastFromDB(101).get(0).getName());
        assertEquals(2, db.getMoviePhotoFromDB(101, app).size());
        assertEquals("Official trailer", db.getMovieTrailerFromDB(101, app).get(0).getName());
        assertEquals("Lovely and calm.", db.getMovieCommentsFromDB(101).get(0).getContent());
        assertTrue(db.getSpanishSynopsisForMovie(101).startsWith("Una capitana"));

        // The phone moves to San Diego; the stored catalogue serves until it is two hours old.
        Accounts.place(32.7157, -117.1611);
        long hours2 = 2 * 60 * 60 * 1000;
        Utility.saveLongValueInSharedPrefrence(app, "lanlalin:update_time_key", System.currentTimeMillis() - hours2 + 60000);
        menu(home, 2007);
        loaded(home);
        assertEquals("Hilltop Screens;", theaters(home));
        Utility.saveLongValueInSharedPrefrence(app, "lanlalin:update_time_key", System.currentTimeMillis() - hours2 - 1000);
        menu(home, 2007);
        loaded(home);
        assertEquals("Harborview Cinemas;", theaters(home));
    }

    @Test
    public void eachSortCodeOrdersThePosters() throws Exception {
        NewHomeScreen home = home();
        metadata(); // ratings, MPAA ratings and genres come with the metadata
        long[][] orders = {{2001, 102, 101, 103}, {2002, 103, 101, 102}, {2003, 103, 101, 102}, {2004, 102, 101, 103}, {2006, 101, 103, 102}, {2007, 103, 101, 102}};
        for (long[] o : orders) {
            menu(home, (int) o[0]);
            loaded(home);
            assertEquals("sort " + o[0], Arrays.asList(o[1], o[2], o[3]), posters(home));
        }
    }
}
