package net.lanlalin.sync;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;

import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static net.lanlalin.account.Accounts.*;
import static net.lanlalin.sync.SyncFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MusicService: it decrypts the downloaded track, records the room and matches it; a room
 * that is not heard is followed through the retries to the failure (the match itself is in
 * StartSyncTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncEngineTest {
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

    private ServiceController<MusicService> start() {
        Intent intent = new Intent(app, MusicService.class).putExtra("te_movie_id", MOVIE);
        return Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
    }

    private void record(int ms) throws Exception {
        hear(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void decryptsRecordsRetriesAndReportsTheFailure() throws Exception {
        download(app, System.currentTimeMillis() - 20 * 60000);
        start();
        File decrypted = new File(app.getFilesDir(), "obk/tex/" + MOVIE);
        await(() -> decrypted.length() > 0 && codes(app).contains(6));
        String plain = text(decrypted);
        assertEquals(0xFF, plain.charAt(0));
        assertEquals(0xFB, plain.charAt(1));
        assertTrue(plain.contains("TAGHarbor Lights Spanish"));

        for (int attempt = 1; attempt <= 20; attempt++) {
            record(15000);
            final int n = attempt;
            await(() -> count(codes(app), 15) == n);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int warnings = 0;
        for (Intent i : sent) if (i.getBooleanExtra("showwarningmessage", false)) warnings++;
        assertEquals(1, warnings);
        assertFalse(codes(app).contains(16));

        record(15000);
        await(() -> codes(app).contains(16));
        await(() -> StandInServer.records("uploads").size() == 1);
        assertEquals("" + MOVIE, String.valueOf(StandInServer.records("uploads").get(0).get("movie_id")));
        await(() -> {
            for (Map<String, Object> log : StandInServer.records("logs")) if ("1".equals(log.get("sync_fail"))) return Boolean.TRUE.equals(log.get("tls"));
            return false;
        });
    }

    /** A match in the film's known wrong-match range (300-320 s, checked 15 s ahead) is refused and recorded again. */
    @Test
    public void matchInAWrongRangeIsRefused() throws Exception {
        catalogue(app);
        download(app, System.currentTimeMillis() - 20 * 60000);
        start();
        await(() -> codes(app).contains(6));
        AudioLocalizationAPI.hear(290);
        record(15000);
        await(() -> count(codes(app), 15) == 1);
        assertFalse(codes(app).contains(2));
        assertFalse(MusicService.mediaPlayer.getPlayWhenReady());
    }

    /** A service destroyed while it matches a recording starts no new one. */
    @Test
    public void destroyedWhileMatchingRecordsNoMore() throws Exception {
        download(app, System.currentTimeMillis() - 20 * 60000);
        ServiceController<MusicService> service = start();
        await(() -> codes(app).contains(6));
        record(15000);
        service.destroy();
        Thread.sleep(1000);
        idle();
        assertEquals(0, count(codes(app), 15));
    }

    /** Recording length (initial_sync_time in the show's first initial_duration, else sync_time), a silent room, missing files. */
    @Test
    public void recordingLengthSilenceAndMissingFiles() throws Exception {
        catalogue(app);
        MoviePost post = download(app, System.currentTimeMillis() - 2 * 60000);
        start();
        await(() -> codes(app).contains(6));
        hear(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11900));
        assertEquals(0, count(codes(app), 15));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> count(codes(app), 15) == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12100));
        await(() -> codes(app).contains(14));

        showTime(app, System.currentTimeMillis() - 20 * 60000);
        start();
        await(() -> count(codes(app), 6) == 2);
        record(12100);
        Thread.sleep(300);
        idle();
        assertEquals(1, count(codes(app), 15));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(() -> count(codes(app), 15) == 2);

        assertTrue(new File(post.getIndexPath()).delete());
        start();
        await(() -> codes(app).contains(10));
    }
}
