package net.lanlalin.sync;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.google.android.exoplayer2.SimpleExoPlayer;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.TestMicroAcitivity;
import net.lanlalin.db.DBStore;
import net.lanlalin.fragment.SyncTunerDialogWindow;
import net.lanlalin.model.Subtitle;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.sync.SyncFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controls on the home screen's sliding panel while the synced track plays, and the
 * interruptions.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsTest {
    private Application app;
    private SimpleExoPlayer player;
    private NewHomeScreen home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user(app);
        download(app, System.currentTimeMillis() - 20 * 60000);
        home = home(app);
        sync(home, 30);
        player = MusicService.mediaPlayer;
        frames(home, 600);
        press(home, R.id.black_layout);
        frames(home, 600);
    }

    @After
    public void tearDown() {
        SyncFixture.tearDown(app);
    }

    private int events(int action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("lanlalin:music_service_event_listners".equals(i.getAction()) && i.getIntExtra("action_event", -1) == action) n++;
        }
        return n;
    }

    @Test
    public void volumeSubtitlesTuningMicrophoneCheckResyncAndPlayStop() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        press(home, R.id.SA_max_volume_btn);
        assertEquals(level + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(home, R.id.SA_min_volume_btn);
        press(home, R.id.SA_min_volume_btn);
        assertEquals(level - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        press(home, R.id.sync_flip_btn);
        assertEquals(home.getString(R.string.subtitles_disable_dialog_message), dialog(0));
        Utility.dismissCommonUtilDialog(home);
        setting(home, 0);
        press(home, R.id.sync_flip_btn);
        ViewAnimator faces = home.findViewById(R.id.viewFlipper);
        assertEquals(R.id.subtitle_layout, faces.getCurrentView().getId());
        Subtitle cue = (Subtitle) ((ListView) home.findViewById(R.id.srt_listview)).getAdapter().getItem(2);
        assertEquals("[Spanish] Harbor Lights, line 1", cue.getmTextLines().trim());
        press(home, R.id.srt_desc_switch);
        assertTrue(Utility.getBooleanValueFromSharedPrefernce(app, "@lanlalin:is_dexc_srt_on"));
        press(home, R.id.srt_desc_switch);
        assertFalse(Utility.getBooleanValueFromSharedPrefernce(app, "@lanlalin:is_dexc_srt_on"));
        press(home, R.id.flip_btn);

        press(home, R.id.SA_stop_btn);
        SyncTunerDialogWindow tuner = (SyncTunerDialogWindow) ShadowDialog.getLatestDialog();
        long synced = Utility.getLongValueFromSharedPrefernce(app, "@lanlalin:sync_ccurent_time_key");
        long before = System.currentTimeMillis() - synced;
        tuner.findViewById(R.id.forward_btn).performClick();
        long position = player.getCurrentPosition();
        long after = System.currentTimeMillis() - synced;
        // the seek target is the synced position + the time since the sync + 100 ms
        int target = Utility.getIntValueFromSharedPrefernce(app, "@lanlalin:sync_current_timestamp_key");
        assertTrue(position >= target + before + 100 && position <= target + after + 100 + 40);
        tuner.findViewById(R.id.done_btn).performClick();

        app.sendBroadcast(new Intent("net.lanlalin.SERVICE_CALLBACK").putExtra("service_code", 15).putExtra("showwarningmessage", true));
        idle();
        assertEquals(home.getString(R.string.check_microphone_at_sync_message), dialog(AlertDialog.BUTTON_POSITIVE));
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals(TestMicroAcitivity.class.getName(), check.getComponent().getClassName());
        TestMicroAcitivity micro = Robolectric.buildActivity(TestMicroAcitivity.class, check).setup().get();
        micro.findViewById(R.id.cancel_btn).performClick();
        assertTrue(micro.isFinishing());

        press(home, R.id.SA_sync_btn);
        assertFalse(player.getPlayWhenReady());
        assertEquals(1, events(2));

        player.setPlayWhenReady(true);
        press(home, R.id.SA_play_pause_btn);
        assertFalse(player.getPlayWhenReady());
        assertEquals(1, events(3));
        assertTrue(DBStore.getInstance(app).getDownloadedMovie(MOVIE).getPauseTime() > 0);
        started(MusicService.class);
        press(home, R.id.SA_play_pause_btn);
        assertEquals(MOVIE, started(MusicService.class).getLongExtra("te_movie_id", -1));
        assertEquals(0, DBStore.getInstance(app).getDownloadedMovie(MOVIE).getPauseTime());
    }

    /** A call stops playback and deletes the decrypted copy, then resyncs; unplugging the headphones stops too. */
    @Test
    public void phoneCallAndHeadphonesInterruptPlayback() throws Exception {
        File decrypted = new File(app.getFilesDir(), "obk/tex/" + MOVIE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(home.getString(R.string.sync_interruotion_message), dialog(0));
        assertFalse(decrypted.exists());
        started(MusicService.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(MOVIE, started(MusicService.class).getLongExtra("te_movie_id", -1));

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(Utility.getBooleanValueFromSharedPrefernce(app, "@lanlalin:is_wired_headset_plugged"));
        assertEquals(home.getString(R.string.recording_alert_dialog_message), dialog(0));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(MOVIE, started(MusicService.class).getLongExtra("te_movie_id", -1));
    }
}
