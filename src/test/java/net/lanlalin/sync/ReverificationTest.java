package net.lanlalin.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;
import com.google.android.exoplayer2.SimpleExoPlayer;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.utils.GPSService;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.ProgressiveServ;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.sync.SyncFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a sync success the screen starts the geofence and schedules the 10-minute check;
 * the check records the room again and, after the configured number of misses in a row, pauses
 * and deletes the decrypted track.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverificationTest {
    private Application app;
    private SimpleExoPlayer player;
    private File decrypted;
    private NewHomeScreen home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user(app);
        download(app, System.currentTimeMillis() - 20 * 60000);
        home = home(app);
        sync(home, 30);
        player = MusicService.mediaPlayer;
        decrypted = new File(app.getFilesDir(), "obk/tex/" + MOVIE);
    }

    @After
    public void tearDown() {
        SyncFixture.tearDown(app);
    }

    private int deletedPaused() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("net.lanlalin.MOVIE_CONTENT_DELETED_PAUSED".equals(i.getAction())) n++;
        return n;
    }

    /** GPSService asks for a fix a minute. */
    private void minute() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void alarmRecordsAgainAndPausesAfterRepeatedMisses() throws Exception {
        AudioLocalizationAPI.hear(-1); // the room goes quiet
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        idle();
        Intent check = started(ProgressiveServ.class);
        assertEquals(net.lanlalin.db.DBStore.getInstance(app).getDownloadedMovie(MOVIE).getIndexPath(), check.getStringExtra("FINGER_PRINT_FILE"));
        assertEquals(3, Utility.getIntValueFromSharedPrefernce(app, "@lanlalin:allow_sync_count_check_threashold_key"));
        Robolectric.buildService(ProgressiveServ.class, check).create().startCommand(0, 1);
        for (int miss = 1; miss <= 2; miss++) {
            hear(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
            Thread.sleep(300);
            idle();
            assertTrue(player.getPlayWhenReady());
            assertTrue(decrypted.exists());
        }
        hear(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        await(() -> deletedPaused() == 1);
        assertFalse(player.getPlayWhenReady());
        assertFalse(decrypted.exists());
        assertEquals(home.getString(R.string.home_content_paused_message), dialog(0));
        await(() -> StandInServer.records("uploads").size() == 1);
    }

    /** A check whose recording ends while the film is paused stops there, so the next alarm may check again. */
    @Test
    public void checkEndingWhileThePlayerIsPausedIsNoLongerRunning() throws Exception {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        idle();
        Robolectric.buildService(ProgressiveServ.class, started(ProgressiveServ.class)).create().startCommand(0, 1);
        assertTrue(Utility.getBooleanValueFromSharedPrefernce(app, ProgressiveServ.IS_RECORD_CHECK_SERV_RUNNING));
        press(home, R.id.SA_play_pause_btn);
        assertFalse(player.getPlayWhenReady());
        File clip = hear(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        await(() -> !Utility.getBooleanValueFromSharedPrefernce(app, ProgressiveServ.IS_RECORD_CHECK_SERV_RUNNING));
        assertFalse(clip.exists());
    }

    /** GPSService: beyond the stop distance it pauses and tells the screen; beyond the delete distance it also deletes the track. */
    @Test
    public void geofenceStopAndDeleteDistances() throws Exception {
        Robolectric.buildService(GPSService.class, started(GPSService.class)).create().startCommand(0, 1);

        fix(app, at(2900, 0));
        assertTrue(player.getPlayWhenReady());
        minute();
        fix(app, at(3100, 0));
        assertFalse(player.getPlayWhenReady());
        assertTrue(decrypted.exists());
        assertEquals(1, deletedPaused());

        player.setPlayWhenReady(true);
        minute();
        fix(app, at(5100, 0));
        assertFalse(player.getPlayWhenReady());
        assertFalse(decrypted.exists());
        assertEquals(2, deletedPaused());
    }
}
