package net.lanlalin.tutorial;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.TryTEActivity;
import net.lanlalin.profile.Account;
import net.lanlalin.utils.AutServ;
import net.lanlalin.utils.TryTESyncHelper;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.VelocityViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.alert;
import static net.lanlalin.account.Accounts.app;
import static net.lanlalin.account.Accounts.await;
import static net.lanlalin.account.Accounts.frames;
import static net.lanlalin.account.Accounts.idle;
import static net.lanlalin.account.Accounts.ok;
import static net.lanlalin.account.Accounts.place;
import static net.lanlalin.profile.Account.EMAIL;
import static net.lanlalin.profile.Account.LAT;
import static net.lanlalin.profile.Account.LNG;
import static net.lanlalin.profile.Account.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial a new user sees after sign-up, with its bundled demo movies. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemDownloads.class)
public class FirstRunTutorialTest {
    /** Pager item 1 shows the second demo movie. */
    static final long DEMO = 100002;

    @Before
    public void setUp() throws Exception {
        for (int id = 5001; id <= 5006; id++) Utility.hideToolTip(id);
        signUp(false);
        SystemDownloads.stalled = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        Account.tearDown();
    }

    /** TermActivity's hand-over after sign-up. */
    static ActivityController<TryTEActivity> start() {
        Intent intent = new Intent(app(), TryTEActivity.class).putExtra("@lanlalin:is_sign_up_request_key", true);
        return Robolectric.buildActivity(TryTEActivity.class, intent).setup();
    }

    static void grant(Activity a, int code, String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
        a.onRequestPermissionsResult(code, permissions, new int[permissions.length]);
    }

    /** A phone that already allows location and the microphone: the tutorial opens on its welcome view. */
    static TryTEActivity startAllowed() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        place(LAT, LNG);
        TryTEActivity a = start().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    static SlidingUpPanelLayout panel(Activity a) {
        return a.findViewById(R.id.sliding_layout);
    }

    /** The "anytime" show of the demo theater. */
    static View anytime(TryTEActivity a) {
        ListView list = a.findViewById(R.id.HS_movie_theater_list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.button_text);
            if (text != null) return (View) text.getParent();
        }
        throw new AssertionError("no show in the list");
    }

    @Test
    public void tutorialRunsFromThePermissionPanelToTheHomeScreen() throws Exception {
        ActivityController<TryTEActivity> c = start();
        TryTEActivity a = c.get();
        View panel = a.findViewById(R.id.location_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Location: the permission, then a fix, which goes into the profile on the server.
        a.findViewById(R.id.enable_location_button).performClick();
        grant(a, 95, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        c.pause().resume();
        shadowOf(lm).simulateLocation(place(LAT, LNG));
        a.findViewById(R.id.SL_enable_microphone).performClick();
        grant(a, 96, Manifest.permission.RECORD_AUDIO);
        await(() -> LAT == ((Number) StandInServer.user(EMAIL).get("latitude")).doubleValue());
        assertEquals(LNG, ((Number) StandInServer.user(EMAIL).get("longitude")).doubleValue(), 1e-9);
        assertEquals(View.GONE, panel.getVisibility());

        // The walkthrough: start, swipe the posters, pick the date, then the demo theater's show.
        a.findViewById(R.id.enable_start_tutorial).performClick();
        assertTrue(Utility.isToolTipShowing(5001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VelocityViewPager pager = a.findViewById(R.id.header_pager);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        assertTrue(Utility.isToolTipShowing(5002));
        a.findViewById(R.id.first_date).performClick();
        assertTrue(Utility.isToolTipShowing(5003));
        anytime(a).performClick();

        // The demo track comes from the stand-in through DownloadManager and is stored as the sync reads it.
        a.findViewById(R.id.download_btn).performClick();
        File track = new File(a.getFilesDir(), "track_" + DEMO + ".mp3");
        View play = a.findViewById(R.id.home_sync_layout).findViewById(R.id.HS_cur_play__btn);
        await(() -> track.length() > 0 && play.getVisibility() == View.VISIBLE);
        frames(a, 500);
        assertTrue(Utility.isToolTipShowing(5006));
        await(() -> StandInServer.records("events").stream().anyMatch(e -> "viewed_tutorial".equals(e.get("event"))));

        // Headphones in, play: 15 s of "syncing", then the track from a random point, then the way home.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        play.performClick();
        frames(a, 16000);
        assertTrue(TryTESyncHelper.mediaPlayer.isPlaying());
        int at = TryTESyncHelper.mediaPlayer.getCurrentPosition();
        assertTrue("offset " + at, at >= 1000 && at < 41000);
        assertTrue(Utility.getLongValueFromSharedPrefernce(a, "@lanlalin:sync_ccurent_time_key") > 0);
        frames(a, 4000);
        ok();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(NewHomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("@lanlalin:is_sign_up_request_key", false));
        assertTrue(a.isFinishing());
        c.destroy();
    }

    /** While a sync runs (AutServ) the chosen movie stays: the show tap only explains why. */
    @Test
    public void movieCannotChangeWhileASyncRuns() throws Exception {
        TryTEActivity a = startAllowed();
        ActivityManager.RunningServiceInfo sync = new ActivityManager.RunningServiceInfo();
        sync.service = new ComponentName(a, AutServ.class);
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(sync));
        anytime(a).performClick();
        assertEquals(a.getString(R.string.sync_in_progress_title) + ": " + a.getString(R.string.movie_cannot_download_text), alert());
        assertNull(a.findViewById(R.id.download_btn));

        ok();
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        anytime(a).performClick();
        assertTrue(a.findViewById(R.id.download_btn).isShown());
    }

    /** Back during the download asks first; yes removes it from DownloadManager and lifts the overlays; back again leaves. */
    @Test
    public void cancelledDownloadIsRemovedAndTheTutorialCanBeLeft() throws Exception {
        SystemDownloads.stalled = true;
        TryTEActivity a = startAllowed();
        anytime(a).performClick();
        a.findViewById(R.id.download_btn).performClick();
        long reference = Utility.getLongValueFromSharedPrefernce(a, "lanlalin:try_te_url_reference");
        assertTrue(SystemDownloads.downloads.containsKey(reference));
        assertTrue(Utility.getBooleanValueFromSharedPrefernce(a, "movie_downloading"));
        Thread.sleep(300); // the poller starts
        frames(a, 500);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel(a).getPanelState());

        a.onBackPressed();
        assertEquals(a.getString(R.string.cancel_download_heading) + ": " + a.getString(R.string.cancel_download_message), alert());
        ok();
        frames(a, 500);
        assertFalse(Utility.getBooleanValueFromSharedPrefernce(a, "movie_downloading"));
        assertFalse(SystemDownloads.downloads.containsKey(reference));
        assertEquals(View.GONE, a.findViewById(R.id.dark_overlay_over_screen).getVisibility());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel(a).getPanelState());
        assertFalse(new File(a.getFilesDir(), "track_" + DEMO + ".mp3").exists());

        a.onBackPressed();
        assertEquals(NewHomeScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
