package net.lanlalin.sync;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;

import net.lanlalin.DemoSyncActivity;
import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.sync.SyncFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After sign-up the home screen, opened as the tutorial opens it, starts the demo sync's
 * screen on the tutorial's demo track with the index served beside it: the room is heard 12 s into the track.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoSyncTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user(app);
        File demo = new File(app.getFilesDir(), "track_100002.mp3"); // where the tutorial stores the second demo movie's track
        try (InputStream in = new URL("https://staging.example/te-video-download/tryte/demo_track_es.mp3").openStream()) {
            Files.copy(in, demo.toPath());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(demo.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        place(LAT, LNG);
        AudioLocalizationAPI.hear(12);
    }

    @After
    public void tearDown() {
        SyncFixture.tearDown(app);
    }

    /** The demo screen that the home screen starts once the index beside the demo track is fetched; it records at once. */
    private DemoSyncActivity demo(NewHomeScreen home) throws Exception {
        DemoSyncActivity demo = Robolectric.buildActivity(DemoSyncActivity.class, started(home)).setup().get();
        assertTrue(new File(app.getFilesDir(), "track_demo.fpi").length() > 0);
        frames(demo, 600);
        assertEquals(1, app.getFilesDir().list((d, n) -> n.endsWith("te_recording.wav")).length);
        return demo;
    }

    /** The room heard in the recording; returns when the recording began. */
    private long heard() throws Exception {
        File recording = hear(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16000));
        return Long.parseLong(recording.getName().replace("te_recording.wav", ""));
    }

    private NewHomeScreen open() {
        Intent intent = new Intent(app, NewHomeScreen.class).putExtra("@lanlalin:is_sign_up_request_key", true).putExtra("@lanlalin:is_demo_required", true);
        return Robolectric.buildActivity(NewHomeScreen.class, intent).setup().get();
    }

    /** Played with headphones from the heard position; the track's end closes the demo screen alone. */
    @Test
    public void demoTrackPlaysFromTheHeardPosition() throws Exception {
        NewHomeScreen home = open();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        DemoSyncActivity demo = demo(home);
        long recorded = heard();
        SeekBar progress = demo.findViewById(R.id.SA_movie_audio_progress_bar);
        await(() -> progress.getProgress() > 0);
        assertEquals(12000 + System.currentTimeMillis() - recorded, progress.getProgress(), 1000);
        assertEquals(AudioManager.RINGER_MODE_SILENT, app.getSystemService(AudioManager.class).getRingerMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertTrue(demo.isFinishing());
        assertFalse(home.isFinishing());
    }

    /** Without headphones the match is refused; the panel's back button then closes the demo screen alone. */
    @Test
    public void matchIsNotPlayedWithoutHeadphones() throws Exception {
        NewHomeScreen home = open();
        DemoSyncActivity demo = demo(home);
        heard();
        await(() -> home.getString(R.string.headsphones_plug_message).equals(dialog(0)));
        demo.findViewById(R.id.sync_back_btn).performClick();
        assertTrue(demo.isFinishing());
        assertFalse(home.isFinishing());
    }
}
