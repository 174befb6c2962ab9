package net.lanlalin.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.lanlalin.MovieDetailActivity;
import net.lanlalin.MoviePhotoGalleryActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.VideoViewActivity;
import net.lanlalin.account.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import androidx.viewpager.widget.ViewPager;

import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A movie's details, cast, trailer and photo gallery, from its poster on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {
    @Before
    public void setUp() throws Exception {
        CatalogueTest.signedIn(CatalogueTest.AUSTIN_LAT, CatalogueTest.AUSTIN_LNG);
    }

    /** The detail screen that tapping the centred poster opens. */
    static MovieDetailActivity detail(NewHomeScreen home, long movieId) {
        home.findViewById(R.id.header_pager).findViewWithTag(movieId).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(movieId, i.getLongExtra("lanlaLin:movie_detail_data_key", 0));
        return Robolectric.buildActivity(MovieDetailActivity.class, i).setup().get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean galleryLogged() {
        for (Map<String, Object> e : StandInServer.records("events")) if ("viewed_gallery".equals(e.get("event"))) return true;
        return false;
    }

    @Test
    public void detailsCastTrailerAndGalleryOfTheCentredMovie() throws Exception {
        NewHomeScreen home = CatalogueTest.home();
        CatalogueTest.metadata();
        CatalogueTest.search(home, "harbor");
        MovieDetailActivity d = detail(home, 101);
        assertEquals("Harbor Lights", text(d.getWindow().getDecorView(), R.id.SU_AB_sign_up_text));
        ListView list = d.findViewById(R.id.MD_detail_list);
        assertEquals(3, list.getAdapter().getCount()); // details, the one trailer, more details and photos
        View details = list.getAdapter().getView(0, null, list);
        assertEquals("A night-ferry captain keeps a promise to a lighthouse.", text(details, R.id.MD_plot_text));
        assertEquals("Lena Ortiz", text(details, R.id.cast1_text));
        assertEquals("Sam Cole", text(details, R.id.cast2_text));

        View trailer = list.getAdapter().getView(1, null, list);
        assertEquals("Official trailer", text(trailer, R.id.trailer_name));
        trailer.findViewById(R.id.video_cell).performClick();
        Intent video = shadowOf(d).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://backend.example/media/101/trailer.mp4", video.getStringExtra("trailer_url"));
        assertEquals(7101L, video.getLongExtra("trailer", 0));
        assertEquals(101L, video.getLongExtra("movie_id", 0));

        View more = list.getAdapter().getView(2, null, list);
        assertTrue(text(more, R.id.MD_director_label).contains("Ana Ruiz"));
        more.findViewById(R.id.photo_2).performClick();
        Intent photos = shadowOf(d).getNextStartedActivity();
        assertEquals(2, photos.getIntExtra("index", 0));
        Accounts.await(MovieDetailTest::galleryLogged);
        ActivityController<MoviePhotoGalleryActivity> gallery = Robolectric.buildActivity(MoviePhotoGalleryActivity.class, photos).setup();
        MoviePhotoGalleryActivity g = gallery.get();
        assertEquals("Harbor Lights", text(g.getWindow().getDecorView(), R.id.header_text));
        ViewPager pager = g.findViewById(R.id.MPG_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Turned, the screen rebuilds its pages from what they kept.
        ViewPager turned = gallery.recreate().get().findViewById(R.id.MPG_pager);
        assertEquals(1, turned.getCurrentItem());
    }
}
