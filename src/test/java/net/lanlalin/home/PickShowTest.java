package net.lanlalin.home;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.lanlalin.MovieDetailActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.account.Accounts;
import net.lanlalin.db.DBStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.StandInServer;

import static org.junit.Assert.*;

/** A show picked at a theater and date on the movie's detail screen, and a pre-book of a movie that is not out yet. */
@RunWith(RobolectricTestRunner.class)
public class PickShowTest {
    final TimeZone zone = TimeZone.getDefault();

    /** Noon on the phone (a zone on today's UTC date), so the stand-in's show 200 minutes ago and the one in 4 h stay today. */
    @Before
    public void setUp() throws Exception {
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((12 * 60 - utc.getHour() * 60 - utc.getMinute()) * 60)));
        CatalogueTest.signedIn(CatalogueTest.AUSTIN_LAT, CatalogueTest.AUSTIN_LNG);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    static View row(MovieDetailActivity d) {
        ListView theaters = d.findViewById(R.id.MD_theater_list);
        assertEquals(1, theaters.getAdapter().getCount());
        return theaters.getAdapter().getView(0, null, theaters);
    }

    @Test
    public void pastShowsAreGreyedAndAPickedShowOfAComingMovieIsPreBooked() throws Exception {
        NewHomeScreen home = CatalogueTest.home();
        CatalogueTest.search(home, "orchard");
        MovieDetailActivity d = MovieDetailTest.detail(home, 103);
        d.findViewById(R.id.MD_shows_tab).performClick();
        assertTrue(d.findViewById(R.id.MD_theater_list).isShown());
        assertEquals("Hilltop Screens", ((TextView) row(d).findViewById(R.id.MD_list_theater_text)).getText().toString());

        ViewGroup dates = (ViewGroup) d.findViewById(R.id.first_date).getParent();
        dates.getChildAt(1).performClick();
        TextView none = d.findViewById(R.id.HS_no_show_text);
        assertTrue(none.isShown());
        assertTrue(none.getText().toString().startsWith(d.getString(R.string.no_show_available_city_date_start)));
        dates.getChildAt(0).performClick();

        ViewGroup shows = row(d).findViewById(R.id.MD_theater_time_buttons_layout);
        assertEquals(2, shows.getChildCount());
        View past = shows.getChildAt(0), coming = shows.getChildAt(1);
        assertEquals(0.5f, past.getAlpha(), 0f);
        past.performClick(); // the tap handler checks the time again
        assertNull(d.findViewById(R.id.download_btn));
        assertEquals(1f, coming.getAlpha(), 0f);
        coming.performClick();
        Button preBook = d.findViewById(R.id.download_btn);
        assertEquals("Pre-Book", preBook.getText().toString());
        preBook.performClick();
        AlertDialog language = Accounts.common(); // the track is Spanish, the user's language English
        language.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Accounts.await(() -> DBStore.getInstance(Accounts.app()).getMovieStatus(103) == 3);
        List<Map<String, Object>> booked = StandInServer.records("prebooks");
        System.out.println("PREBOOK " + booked);
        assertEquals("103", booked.get(0).get("movie_id"));
        assertEquals("202", booked.get(0).get("theater_id"));
    }
}
