package net.lanlalin.download;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.tutorial.SystemDownloads;
import net.lanlalin.utils.PreBookUpdateService;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.download.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PreBookUpdateService downloads a pre-booked movie once it is out, through DownloadManager; an expired pre-book is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemDownloads.class)
public class PreBookDownloadTest {
    private static final long HOUR = 3600000;
    private NewHomeScreen home;

    @Before
    public void setUp() throws Exception {
        SystemDownloads.reset();
        signedIn(AWAY_LAT, AWAY_LNG);
        home = startHome(false).get();
        pick(home, "The Quiet Orchard");
    }

    @After
    public void tearDown() throws Exception {
        finish();
    }

    /** The language dialog's Pre-Book button for a show at Hilltop Screens. */
    private void preBook(long showTime) throws Exception {
        home.showSelected(showTime, 202);
        Button button = home.findViewById(R.id.download_btn);
        assertEquals("Pre-Book", button.getText());
        button.performClick();
        await(() -> DBStore.getInstance(app()).isMoviePreBooked(103));
    }

    /** The connection DBStore writes through. */
    private static SQLiteDatabase database() throws Exception {
        Field helper = DBStore.class.getDeclaredField("db");
        helper.setAccessible(true);
        Object h = helper.get(DBStore.getInstance(app()));
        Field db = h.getClass().getDeclaredField("db");
        db.setAccessible(true);
        return (SQLiteDatabase) db.get(h);
    }

    private static void runService() {
        Robolectric.buildIntentService(PreBookUpdateService.class, new Intent(app(), PreBookUpdateService.class)).create().handleIntent();
    }

    @Test
    public void releasedMovieIsDownloadedThroughDownloadManager() throws Exception {
        preBook(System.currentTimeMillis() + 2 * HOUR);
        assertEquals(1, StandInServer.records("prebooks").size());
        // A later catalogue no longer flags the movie as pre-book.
        ContentValues out = new ContentValues();
        out.put("pre_book", false);
        database().update("movie", out, "id = ?", new String[]{"103"});

        runService();
        await(() -> DBStore.getInstance(app()).getDownloadingMovies(103) != null);
        assertEquals(2, SystemDownloads.downloads.size());
        assertFalse(Utility.getBooleanValueFromSharedPrefernce(app(), PreBookUpdateService.PREBOOKTASK));
        // The system's download provider has fetched each file; it broadcasts their completion.
        for (long id : DBStore.getInstance(app()).getDownloadingMovies(103)) {
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app().getPackageName()));
        }
        await(() -> DBStore.getInstance(app()).getDownloadedMovie(103) != null);
        assertTrue(DBStore.getInstance(app()).getDownloadedMovie(103).getNativePath().endsWith("/track_103_spa.mp3"));
        await(() -> new File(DBStore.getInstance(app()).getDownloadedMovie(103).getSrtFilePath()).length() > 0);
        await(() -> {
            for (Map<String, Object> r : StandInServer.records("statuses")) if ("is_downloaded".equals(r.get("movie_status"))) return "103".equals(r.get("movie_id"));
            return false;
        });
    }

    @Test
    public void expiredPreBookIsDropped() throws Exception {
        preBook(System.currentTimeMillis() - 4 * HOUR);
        runService();
        assertFalse(DBStore.getInstance(app()).isMoviePreBooked(103));
        boolean deleted = false;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) deleted |= "net.lanlalin.MOVIE_DELETED".equals(i.getAction());
        assertTrue(deleted);
        assertTrue(SystemDownloads.downloads.isEmpty());
    }
}
