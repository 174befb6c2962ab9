package net.lanlalin.sync;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.account.Accounts;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;
import com.google.android.exoplayer2.Player;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MovieCustomField;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.MoviePost;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.Utility;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static net.lanlalin.account.Accounts.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sync jobs find when they start: a user the stand-in backend knows, the catalogue near
 * Riverbend Cinema 8, and movie 101's Spanish track, index and subtitles fetched through
 * getValidUrl and stored as a finished download; the sync that the user starts. Also the test's
 * microphone (the matcher stand-in hears what the test says) and clock.
 */
final class SyncFixture {
    static final long MOVIE = 101, THEATER = 201;
    static final double LAT = 30.2700, LNG = -97.7500;
    static final String EMAIL = "viewer@sync.example";

    /** A user signed up on the stand-in, with the locale the home screen sets. */
    static void user(Context c) throws Exception {
        Accounts.signedUp(EMAIL, "eng");
        Utility.saveStringValueInSharedPrefrence(c, "@lanlalin:current_locale_selected", "en");
    }

    static void catalogue(Context c) {
        Accounts.catalogue(EMAIL, LAT, LNG);
    }

    /** The row the download job leaves (status 2), for a show at showTime. */
    static MoviePost download(Context c, long showTime) throws Exception {
        File dir = new File(c.getFilesDir(), "obk");
        new File(dir, "tex").mkdirs();
        String base = "https://backend.example/media/" + MOVIE + "/";
        File track = fetch(c, base + "spa.mp3", "audio_track", new File(dir, MOVIE * 3 + "_spa.mp3"));
        File index = fetch(c, base + "index.fpi", "fpi", new File(dir, MOVIE * 3 + "_spa.fpi"));
        File srt = fetch(c, base + "spa.srt", "srt", new File(c.getFilesDir(), MOVIE + "_spa_movie_subtitles.srt"));
        MovieInDownLoad d = new MovieInDownLoad();
        d.setMovieId(MOVIE);
        d.setMovieDownloadingLanguage("spa");
        d.setMovieDownloadingLanguageLabel("Spanish");
        d.setTheaterId(THEATER);
        d.setTheaterLat("" + LAT);
        d.setTheaterLong("" + LNG);
        d.setShowTime(showTime);
        d.setTrackExt("mp3");
        MoviePost post = new MoviePost();
        post.setId(MOVIE);
        post.setTitle("Harbor Lights");
        post.setCustom_fields(new MovieCustomField());
        DBStore.getInstance(c).addMovieInDownload(d, post, 1);
        ContentValues v = new ContentValues();
        v.put("native_path", track.getPath());
        v.put("index_path", index.getPath());
        v.put("set_file_path", srt.getPath());
        v.put("status", 2);
        DBStore.getInstance(c).updateDownloadedMovie(v, MOVIE);
        return DBStore.getInstance(c).getDownloadedMovie(MOVIE);
    }

    static void showTime(Context c, long showTime) {
        ContentValues v = new ContentValues();
        v.put("show_time", showTime);
        DBStore.getInstance(c).updateDownloadedMovie(v, MOVIE);
    }

    private static File fetch(Context c, String url, String type, File to) throws Exception {
        String signed = RequestProcessor.getInstance().AuthenticateMediaUrl(c, EMAIL, url, MOVIE, "spa", null, 0,
                "audio_track".equals(type), LAT, LNG, type, "").getNew_url();
        try (InputStream in = new URL(signed).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return to;
    }

    /**
     * The home screen as a user opens it at the cinema: permissions given, a fix at the theater,
     * movie 101 downloaded and centred, a charged battery, wired headphones in.
     */
    static NewHomeScreen home(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        place(LAT, LNG);
        Utility.saveLongValueInSharedPrefrence(app, "lanlalin:showdownloadmovieIdtoShow", MOVIE);
        battery(app, 80, 0);
        ShadowBuild.setTags("release-keys");
        NewHomeScreen home = startHome(false).get();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        final View widget = home.findViewById(R.id.black_layout);
        await(() -> widget.findViewById(R.id.HS_cur_play__btn).getVisibility() == View.VISIBLE && home.findViewById(R.id.HS_progress_bar).getVisibility() != View.VISIBLE
                && "Harbor Lights".contentEquals(((TextView) widget.findViewById(R.id.HS_cur_playing_movie_text)).getText()));
        return home;
    }

    /**
     * A sync as the user starts it at the theater: play, the movie's warning read, MusicService (started
     * as the system would) records the room, which plays the film at position s, and matches. Returns
     * when the recording started (its file's name).
     */
    static long sync(NewHomeScreen home, double s) throws Exception {
        press(home, R.id.HS_cur_play__btn);
        fix(home, at(0, 10));
        dialog(AlertDialog.BUTTON_POSITIVE);
        frames(home, 600);
        Robolectric.buildService(MusicService.class, started(MusicService.class)).create().startCommand(0, 1);
        await(() -> codes(home.getApplication()).contains(6));
        // the player gets ready while the room is recorded
        while (MusicService.mediaPlayer.getPlaybackState() != Player.STATE_READY) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        AudioLocalizationAPI.hear(s);
        File recording = hear(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        await(() -> codes(home.getApplication()).contains(2));
        return Long.parseLong(recording.getName().replace("te_recording.wav", ""));
    }

    static void battery(Context c, int percent, int plugged) {
        c.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** A fix metres north of the theater, with the given accuracy. */
    static Location at(double metres, float accuracy) {
        return location(LAT + metres / 110860.0, LNG, accuracy);
    }

    static void press(Activity a, int id) {
        (id == R.id.black_layout ? a.findViewById(id) : a.findViewById(R.id.home_sync_layout).findViewById(id)).performClick();
        idle();
    }

    /** A fix as the provider delivers it, later than the requests' minimum interval (GetCurrentLocation 5 s). */
    static void fix(Context c, Location l) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** The microphone: the room's sound lands in the recording that is open now. */
    static File hear(Context c) throws Exception {
        File newest = null;
        for (File f : c.getFilesDir().listFiles()) {
            if (f.getName().endsWith("te_recording.wav") && (newest == null || f.getName().compareTo(newest.getName()) > 0)) newest = f;
        }
        try (FileOutputStream out = new FileOutputStream(newest)) {
            out.write(new byte[4096]);
        }
        return newest;
    }

    /** Service codes that MusicService sent the screen, in order. */
    static List<Integer> codes(Application app) {
        List<Integer> codes = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("net.lanlalin.SERVICE_CALLBACK".equals(i.getAction())) codes.add(i.getIntExtra("service_code", -1));
        }
        return codes;
    }

    static int count(List<Integer> codes, int code) {
        int n = 0;
        for (int c : codes) if (c == code) n++;
        return n;
    }

    static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    static void tearDown(Context c) {
        AudioLocalizationAPI.hear(-1);
        if (MusicService.mediaPlayer != null) {
            MusicService.mediaPlayer.release();
            MusicService.mediaPlayer = null;
        }
        Utility.dismissCommonUtilDialog(c);
        DBStore.getInstance(c).close();
    }
}
