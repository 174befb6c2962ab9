package net.lanlalin.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.FetchDownloadService;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.download.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * FetchDownloadService fetches the authorised files while the home screen's download widget
 * polls; on completion the widget hands over to DownloadBroadcastReceiver, which verifies and stores them.
 * (The full-screen progress activity closes at once when no video ad is stored.)
 */
@RunWith(RobolectricTestRunner.class)
public class TrackDownloadTest {
    private ActivityController<NewHomeScreen> home;
    private Intent start;
    private ServiceController<FetchDownloadService> service;

    @Before
    public void setUp() throws Exception {
        signedIn(AWAY_LAT, AWAY_LNG);
        home = startHome(false);
        pick(home.get(), "Harbor Lights");
        choose(home.get(), 201);
        start = awaitStarted(FetchDownloadService.class);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        finish();
    }

    private void download() {
        service = Robolectric.buildService(FetchDownloadService.class, start).create().startCommand(0, 1);
        assertEquals(1122, shadowOf(service.get()).getLastForegroundNotificationId());
    }

    private static boolean statusSent(String status) {
        for (Map<String, Object> r : StandInServer.records("statuses")) if (status.equals(r.get("movie_status"))) return true;
        return false;
    }

    @Test
    public void downloadIsVerifiedStoredAndAnnounced() throws Exception {
        home.pause();
        download();
        await(() -> DBStore.getInstance(app()).getDownloadedMovie(101) != null);
        MoviePost movie = DBStore.getInstance(app()).getDownloadedMovie(101);
        assertTrue(new File(movie.getNativePath()).length() > 0);
        assertTrue(new File(movie.getIndexPath()).length() > 0);
        assertTrue(Utility.getBooleanValueFromSharedPrefernce(app(), "is_sync_voice_available_101_spa"));
        await(() -> statusSent("is_downloaded") && new File(movie.getSrtFilePath()).length() > 0);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(text(R.string.Download_complete_text), shadowOf(done).getContentTitle());
        assertNotNull(nm.getNotificationChannel(done.getChannelId()));
        assertTrue(alert().startsWith(text(R.string.Download_complete_text)));
    }

    @Test
    public void trackThatDoesNotMatchItsChecksumIsDropped() throws Exception {
        download();
        await(() -> Utility.getIntValueFromSharedPrefernce(app(), "te_is_movie_download_completed") == 1);
        String track = Utility.getEncryptedStringValueSF(app(), "track_download_file_uri").replace("file://", "");
        try (FileOutputStream out = new FileOutputStream(track, true)) {
            out.write(0);
        }
        assertEquals(text(R.string.download_failed_heading) + ": " + text(R.string.download_failed_message), alert());
        assertNull(DBStore.getInstance(app()).getDowloadingMovie(101).getTrackChecksum());
        assertNull(DBStore.getInstance(app()).getDownloadedMovie(101));
        assertFalse(statusSent("is_downloaded"));
    }

    @Test
    public void cancelInTheHomeWidgetStopsTheDownload() throws Exception {
        download();
        home.get().findViewById(R.id.HS_cur_downloading_cancel_btn).performClick();
        assertEquals(text(R.string.cancel_download_heading) + ": " + text(R.string.cancel_download_message), alert());
        ok();
        service.withIntent(awaitStarted(FetchDownloadService.class)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(DBStore.getInstance(app()).getDowloadingMovie(101).getTrackChecksum());
        await(() -> statusSent("is_cancel"));
        for (Map<String, Object> r : StandInServer.records("statuses")) if ("is_cancel".equals(r.get("movie_status"))) assertEquals("Spanish", r.get("language_id"));
        assertEquals(0, new File(app().getFilesDir(), "obk").listFiles(File::isFile).length);
    }
}
