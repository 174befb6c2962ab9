package net.lanlalin.account;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 3: a RequestProcessor call reaches the stand-in over the code's own URL and its answer lands where the code keeps it. */
@RunWith(RobolectricTestRunner.class)
public class RequestProcessorTest {
    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
    }

    @Test
    public void catalogueNearAustinIsParsedIntoTheDatabaseAndPreferences() {
        TheaterResponse r = RequestProcessor.getInstance().updateMovieAndTheaterData(Accounts.app(), "ana@acct.example", 30.27, -97.74, false);
        assertEquals("ok", r.getStatus());
        assertTrue(r.getTheaters().size() > 0);
        assertEquals("Riverbend Cinema 8", DBStore.getInstance(Accounts.app()).getTheater(201, 0).get(0).getTitle());
        ArrayList<MoviePost> movies = DBStore.getInstance(Accounts.app()).getMovieList();
        assertEquals(r.getMovies().size(), movies.size());
        assertFalse(movies.isEmpty());
        assertEquals(1800000L, Utility.getLongValueFromSharedPrefernce(Accounts.app(), "@lanlalin:allow_pause_time_key"));
        assertEquals("2,5", Utility.getStringValueFromSharedPrefernce(Accounts.app(), "@lanlalin:banner_ad_display_config_flexible"));
    }
}
