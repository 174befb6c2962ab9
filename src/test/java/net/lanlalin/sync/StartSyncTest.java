package net.lanlalin.sync;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.utils.AutServ;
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

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.sync.SyncFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the play button on the home screen's widget starts the sync, or hands it to AutServ. */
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

    @Test
    public void playAtTheTheaterStartsMusicService() throws Exception {
        NewHomeScreen home = home(app);
        press(home, R.id.HS_cur_play__btn);
        fix(app, at(0, 10));
        assertEquals("Please keep your phone silent.", dialog(AlertDialog.BUTTON_POSITIVE));
        frames(home, 600);
        Intent music = started(MusicService.class);
        assertEquals(MOVIE, music.getLongExtra("te_movie_id", -1));
        assertTrue(Utility.getStringValueFromSharedPrefernce(app, "@lanlalin:sycn_status_log_time").startsWith("&movie_id=101&language_id=spa"));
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
