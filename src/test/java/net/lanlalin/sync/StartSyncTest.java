package net.lanlalin.sync;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.AutServ;
import net.lanlalin.utils.GPSService;
import net.lanlalin.utils.GeoFenceAlarmReceiver;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.sync.SyncFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play button on the home screen's widget starts the sync, or hands it to AutServ. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user(app);
        download(app, System.currentTimeMillis() - 20 * 60000);
    }

    @After
    public void tearDown() {
        SyncFixture.tearDown(app);
    }

    /**
     * From its start: the room plays 30 s into the film; after the match the track plays from
     * there plus the time since the recording began, the server hears is_watched, the geofence and the
     * 10-minute check start, and 10 s later the log thread reports the position.
     */
    @Test
    public void playAtTheTheaterSyncsToTheFilm() throws Exception {
        NewHomeScreen home = home(app);
        long recorded = sync(home, 30);
        assertEquals(MOVIE, Utility.getLongValueFromSharedPrefernce(app, "@lanlalin:currently_playing_movie"));
        assertTrue(Utility.getStringValueFromSharedPrefernce(app, "@lanlalin:sycn_status_log_time").startsWith("&movie_id=101&language_id=spa"));
        SimpleExoPlayer player = MusicService.mediaPlayer;
        assertTrue(player.getPlayWhenReady());
        assertEquals(30000 + System.currentTimeMillis() - recorded, player.getCurrentPosition(), 1000);
        assertEquals(player.getCurrentPosition(), Utility.getIntValueFromSharedPrefernce(app, "@lanlalin:sync_current_timestamp_key"), 100);
        await(() -> StandInServer.records("statuses").stream().anyMatch(r -> "is_watched".equals(r.get("movie_status"))));
        assertEquals(MOVIE, ((MoviePost) started(GPSService.class).getSerializableExtra("TE_MOVIE_TO_FENCE")).getId());
        assertEquals(GeoFenceAlarmReceiver.GEOFENCE_CHECK_INTERVAL, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getIntervalMs());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> StandInServer.records("logs").stream().anyMatch(r -> r.get("new_time") != null && Long.parseLong((String) r.get("new_time")) > 30000));
    }

    /** Battery, permissions, files and a mock location stop the start before the checks that need a fix. */
    @Test
    public void batteryPermissionFilesAndMockLocation() throws Exception {
        NewHomeScreen home = home(app);
        battery(app, 39, 0);
        press(home, R.id.HS_cur_play__btn);
        assertEquals(home.getString(R.string.battery_low_message), dialog(AlertDialog.BUTTON_NEGATIVE));
        battery(app, 39, 1);
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        press(home, R.id.HS_cur_play__btn);
        assertNull(dialog(0));
        assertEquals(91, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Location mock = at(0, 10);
        mock.setMock(true);
        press(home, R.id.HS_cur_play__btn);
        fix(app, mock);
        assertEquals("Please stop mock locations and try later", dialog(AlertDialog.BUTTON_POSITIVE));
        assertNull(started(MusicService.class));

        assertTrue(new File(app.getFilesDir(), "obk/" + MOVIE * 3 + "_spa.fpi").delete());
        press(home, R.id.HS_cur_play__btn);
        assertEquals(home.getString(R.string.movie_deleted_message), dialog(0));
    }

    /** The show-time window (1 h before), the geofence (2000 m plus the fix's accuracy) and a rooted device. */
    @Test
    public void showTimeWindowGeofenceAndRootedDevice() throws Exception {
        NewHomeScreen home = home(app);
        showTime(app, System.currentTimeMillis() + 61 * 60000);
        press(home, R.id.HS_cur_play__btn);
        fix(app, at(0, 10));
        assertTrue(dialog(AlertDialog.BUTTON_POSITIVE).startsWith(home.getString(R.string.show_start_late_message_one)));
        assertNull(started(AutServ.class));

        showTime(app, System.currentTimeMillis() + 59 * 60000);
        press(home, R.id.HS_cur_play__btn);
        fix(app, at(0, 10));
        assertEquals(MOVIE, started(AutServ.class).getLongExtra("te_movie_sync_id", -1));
        press(home, R.id.HS_cancel_sync);

        showTime(app, System.currentTimeMillis() - 60000);
        Location far = at(2100, 0);
        float distance = far.distanceTo(at(0, 0));
        far.setAccuracy(distance - 2000 - 5);
        press(home, R.id.HS_cur_play__btn);
        fix(app, far);
        assertNull(dialog(0));
        assertEquals(MOVIE, started(AutServ.class).getLongExtra("te_movie_sync_id", -1));
        press(home, R.id.HS_cancel_sync);

        ShadowBuild.setTags("test-keys");
        far.setAccuracy(distance - 2000 + 5);
        press(home, R.id.HS_cur_play__btn);
        fix(app, far);
        dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.err_message_one), dialog(0));
    }
}
