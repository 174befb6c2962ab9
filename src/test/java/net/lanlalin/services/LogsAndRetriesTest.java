package net.lanlalin.services;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.lanlalin.account.Accounts;
import net.lanlalin.db.DBStore;
import net.lanlalin.utils.LogUpdateService;
import net.lanlalin.utils.NetworkChangeReceiver;
import net.lanlalin.utils.StickyService;
import net.lanlalin.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Logs, the failed-request queues and their replay, leftover recordings, the task-removal log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogsAndRetriesTest extends Accounts.StoredUser {
    @Test
    public void logServiceSendsItsLogThenReplaysBothQueuesAndUploadsLeftoverRecordings() throws Exception {
        DBStore.getInstance(app).addWatchmanFailRequestInDB("mov", "rated_movie", "1700000000", "30.27", "-97.75", "{\"movie_id\":\"101\"}");
        DBStore.getInstance(app).addUpdateFailRequestInDB("https://advertiser.moviesync.example/apis/subads/?user_id=1001&v=2&ad_id=501:9001&ad_category=1&ad_type=1&device_os=android&log_type=1&device_id=d&tstamp=1");
        String refused = "https://admin-dev.app-backend.example/api/payments/updateMovieStatus/?user_id=1001&movie_id=101&movie_status=unknown";
        DBStore.getInstance(app).addUpdateFailRequestInDB(refused);
        File recording = new File(app.getFilesDir(), "1001_101_1700000000000_log_record.wav");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[256]);
        }

        Intent intent = new Intent(app, LogUpdateService.class).putExtra("log_val", "&movie_id=101&is_sync_fail=1").putExtra("te_check_recording", true);
        Robolectric.buildIntentService(LogUpdateService.class, intent).create().startCommand(0, 1);
        await(() -> StandInServer.records("events").size() > 0 && DBStore.getInstance(app).getWatchManLogs().isEmpty());

        Map<String, Object> log = StandInServer.records("logs").get(0);
        assertEquals("1001", log.get("user_id"));
        assertEquals("1", log.get("is_sync_fail"));
        assertEquals(true, log.get("tls"));
        Map<String, Object> event = StandInServer.records("events").get(0);
        assertEquals("rated_movie", event.get("event"));
        assertEquals("{\"movie_id\":\"101\"}", event.get("value"));
        assertEquals("501:9001", StandInServer.records("impressions").get(0).get("ad_id"));
        await(() -> StandInServer.records("uploads").size() == 1);
        assertEquals("[" + refused + "]", DBStore.getInstance(app).getLog().values().toString());
        Map<String, Object> upload = StandInServer.records("uploads").get(0);
        assertEquals("1001", upload.get("user_id"));
        assertEquals("101", upload.get("movie_id"));
        assertEquals(256, ((Number) upload.get("size")).intValue());
        assertFalse(recording.exists());
    }

    @Test
    public void networkComingBackReplaysTheQueueAndKeepsWhatTheServerRefused() throws Exception {
        String refused = "https://admin-dev.app-backend.example/api/payments/updateMovieStatus/?user_id=1001&movie_id=101&movie_status=unknown";
        DBStore.getInstance(app).addUpdateFailRequestInDB("https://advertiser.moviesync.example/apis/subads/?user_id=1001&v=2&ad_id=503:9003&ad_category=2&ad_type=1&device_os=android&log_type=0&device_id=d&duration=0&tstamp=1");
        DBStore.getInstance(app).addUpdateFailRequestInDB(refused);

        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("net.lanlalin.NETWORK_AVAILABLE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        await(() -> DBStore.getInstance(app).getLog().size() == 1);

        assertEquals("503:9003", StandInServer.records("impressions").get(0).get("ad_id"));
        assertEquals("[" + refused + "]", DBStore.getInstance(app).getLog().values().toString());
    }

    @Test
    public void removingTheTaskLogsTheAppTermination() {
        Utility.saveStringValueInSharedPrefrence(app, "@lanlalin:sycn_status_log_time", "&movie_id=101&is_sync=1");
        Robolectric.buildService(StickyService.class).create().startCommand(0, 1).get().onTaskRemoved(new Intent());

        String log = "&movie_id=101&is_sync=1&app_terminate=1";
        assertEquals(log, shadowOf(app).getNextStartedService().getStringExtra("log_val"));
        assertEquals(log, Utility.getStringValueFromSharedPrefernce(app, "@lanlalin:sycn_status_log_time"));
        assertEquals("LanlaLin closed", ShadowToast.getTextOfLatestToast());
    }
}
