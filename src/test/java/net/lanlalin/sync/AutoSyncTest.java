package net.lanlalin.sync;

import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.AutServ;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.sync.SyncFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AutServ, started when the user presses play away from the theater, waits for the show
 * and a fix inside the theater's geofence, then starts MusicService; a fix at another theater
 * showing the movie is reported instead. Fixes come from the fused provider, played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {
    private Application app;
    private MoviePost post;
    private final List<ServiceController<AutServ>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user(app);
        catalogue(app);
        // A show five minutes away: the timer waits, so it does not build the fused-location client
        // (GoogleApiClient.Builder needs android.support.v4.app.FragmentActivity, absent here).
        post = download(app, System.currentTimeMillis() + 5 * 60000);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ServiceController<AutServ> service : services) service.destroy();
        SyncFixture.tearDown(app);
    }

    private AutServ start() throws Exception {
        Intent intent = new Intent(app, AutServ.class).putExtra("te_movie_sync_id", MOVIE).putExtra("TE_MOVIE_IN_SYNC", post);
        ServiceController<AutServ> controller = Robolectric.buildService(AutServ.class, intent).create().startCommand(0, 1);
        services.add(controller);
        AutServ service = controller.get();
        Thread.sleep(300);
        idle();
        return service;
    }

    private Intent syncSuccess() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if ("net.lanlalin.SYNC_SUCCESS".equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    @Test
    public void startsMusicServiceInsideTheFenceOrReportsAnotherTheater() throws Exception {
        AutServ service = start();
        assertEquals(MOVIE, Utility.getLongValueFromSharedPrefernce(app, "@lanlalin:movie_in_sync"));
        assertNull(started(MusicService.class));
        service.onLocationChanged(at(2100, 0));
        assertNull(started(MusicService.class));
        service.onLocationChanged(at(1900, 0));
        Intent music = started(MusicService.class);
        assertEquals(MOVIE, music.getLongExtra("te_movie_id", -1));
        assertTrue(music.getBooleanExtra("is_background_service", false));
        assertEquals(MOVIE, syncSuccess().getLongExtra("movie_id", -1));

        ContentValues hilltop = new ContentValues();
        hilltop.put("theater_id", 202);
        hilltop.put("theater_lat", "30.3100");
        hilltop.put("theater_lng", "-97.7200");
        DBStore.getInstance(app).updateDownloadedMovie(hilltop, MOVIE);
        post = DBStore.getInstance(app).getDownloadedMovie(MOVIE);
        start().onLocationChanged(at(0, 10));
        assertNull(started(MusicService.class));
        assertTrue(syncSuccess().getBooleanExtra("IS_THEATER_DIFFERENT", false));
        assertEquals("Riverbend Cinema 8", syncSuccess().getStringExtra("THEATER_NAME"));
    }
}
