package net.lanlalin.sync;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.lanlalin.R;
import net.lanlalin.utils.DemoSyncHelper;
import net.lanlalin.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 22: DemoSyncHelper on the stand-in's tutorial demo track, in a sliding panel built from the app's
 * sync_panel layout (nothing in the tree hosts it). Expanding the panel starts the microphone
 * sync; the matcher stand-in never matches, so it is followed to the failure after 50 retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemoSyncTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user(app);
    }

    @After
    public void tearDown() {
        SyncFixture.tearDown(app);
    }

    private int recordings() {
        int n = 0;
        for (File f : app.getFilesDir().listFiles()) if (f.getName().endsWith("te_recording.wav")) n++;
        return n;
    }

    @Test
    public void demoSyncRetriesFiftyTimesThenOffersResync() throws Exception {
        String index = download(app, System.currentTimeMillis()).getIndexPath();
        File demo = new File(app.getFilesDir(), "track_demo.mp3");
        try (InputStream in = new URL("https://staging.example/te-video-download/tryte/demo_track_es.mp3").openStream()) {
            Files.copy(in, demo.toPath());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(demo.getPath())), new ShadowMediaPlayer.MediaInfo(6000, 0));
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingUpPanelLayout panel = new SlidingUpPanelLayout(activity);
        panel.setId(R.id.sliding_layout);
        panel.addView(new FrameLayout(activity));
        View syncView = activity.getLayoutInflater().inflate(R.layout.sync_panel, panel, false);
        panel.addView(syncView);
        activity.setContentView(panel);
        DemoSyncHelper helper = new DemoSyncHelper(panel, syncView, activity, null, demo.getPath(), index);
        helper.initializePanelLayout();

        syncView.findViewById(R.id.SA_sync_btn).performClick();
        assertEquals(activity.getString(R.string.headsphones_plug_message), dialog(0));
        Utility.dismissCommonUtilDialog(activity);
        Utility.saveBooleanValueInSharedPrefrence(app, "@lanlalin:is_wired_headset_plugged", true);

        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        frames(activity, 600);
        for (int attempt = 1; attempt <= 50; attempt++) {
            final int n = attempt;
            await(() -> recordings() == n);
            hear(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16000));
        }
        await(() -> recordings() == 51);
        assertEquals(activity.getString(R.string.sync_message_taking_bit_longer), dialog(0));
        hear(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16000));
        await(() -> activity.getString(R.string.sync_fail_message).equals(dialog(0)));
    }
}
