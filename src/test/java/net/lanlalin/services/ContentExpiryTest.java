package net.lanlalin.services;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MovieCustomField;
import net.lanlalin.model.MoviePost;
import net.lanlalin.utils.ContentUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ContentUpdateService deletes each downloaded movie that one of its rules condemns, with rows, files and logs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentExpiryTest {
    private static final long MIN = 60000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();

    @After
    public void tearDown() {
        DBStore.getInstance(app).close();
    }

    /** A verified download of a 96-minute movie at an Austin theater, with its four files. */
    private void download(long id, String lat, String lng, boolean anywhere, long downloadedOn, long showTime, long pause, long syncStart) throws Exception {
        MoviePost m = new MoviePost();
        m.setId(id);
        m.setTitle("Movie " + id);
        MovieCustomField f = new MovieCustomField();
        f.setDuration("96");
        m.setCustom_fields(f);
        m.setMovieDownloadedLanguage("spa");
        m.setTheaterLat(lat);
        m.setTheaterLong(lng);
        m.setIs_anywhere(anywhere);
        m.setDownloadedOnTimeStamp(downloadedOn);
        m.setDownloadedShowTime(showTime);
        m.setNativePath(file(id + ".mp3"));
        m.setIndexPath(file(id + ".fpi"));
        m.setSrtFilePath(file(id + ".srt"));
        file("synctrack_" + id + "_spa.mp3");
        DBStore.getInstance(app).addDownloadedMovieInDB(m);
        ContentValues v = new ContentValues();
        v.put("status", 2);
        v.put("pause_time", pause);
        v.put("sync_start_time", syncStart);
        DBStore.getInstance(app).updateDownloadedMovie(v, id);
    }

    private String file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        return f.getPath();
    }

    private void at(boolean mock) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.27);
        l.setLongitude(-97.75);
        l.setTime(System.currentTimeMillis());
        l.setMock(mock);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Runs the service; returns "movie:reason" for each log it handed to LogUpdateService. */
    private Set<String> run() {
        Robolectric.buildIntentService(ContentUpdateService.class).create().startCommand(0, 1);
        Set<String> logs = new TreeSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String log = i.getStringExtra("log_val");
            logs.add(log.replaceAll("&movie_id=(\\d+)&language_id=spa&(\\w+)=1&delete_time=\\d+", "$1:$2"));
        }
        return logs;
    }

    private Set<Long> kept() {
        Set<Long> ids = new TreeSet<>();
        for (MoviePost m : DBStore.getInstance(app).getDownloadedMovieList()) ids.add(m.getId());
        return ids;
    }

    @Test
    public void eachRuleDeletesItsMovieWithRowsAndFilesAndSaysWhy() throws Exception {
        String lat = "30.2700", lng = "-97.7500";
        long late = now - (30 + 96 + 1) * MIN;
        download(1, lat, lng, false, now - 60 * MIN, now, now - 31 * MIN, 0);
        download(2, lat, lng, false, now - 60 * MIN, late, 0, 0);
        download(3, lat, lng, false, now - 60 * MIN, now, 0, late);
        download(4, lat, lng, false, now - 8 * 24 * 60 * MIN, now, 0, 0);
        download(5, "32.7150", "-117.1650", false, now - 60 * MIN, now, 0, 0);
        download(6, lat, lng, false, now - 60 * MIN, now, now - 29 * MIN, now - 30 * MIN);
        download(7, lat, lng, true, now - 60 * MIN, late, now - 31 * MIN, 0);
        at(false);

        assertEquals("[1:is_pause_time_exceed, 2:is_show_time_exceed, 3:sync_time_exceed, 4:idle_time_exceed, 5:distance_th_exceed]", run().toString());
        assertEquals("[6, 7]", kept().toString());
        for (String name : new String[]{"1.mp3", "2.fpi", "3.srt", "synctrack_4_spa.mp3", "5.mp3"}) assertFalse(name, new File(app.getFilesDir(), name).exists());
        for (String name : new String[]{"6.mp3", "6.fpi", "6.srt", "synctrack_6_spa.mp3", "7.mp3"}) assertTrue(name, new File(app.getFilesDir(), name).exists());
        assertEquals("net.lanlalin.MOVIE_DELETED", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // a mock location condemns every download, even at the theater
        at(true);
        assertEquals("[6:distance_th_exceed, 7:distance_th_exceed]", run().toString());
        assertTrue(kept().isEmpty());
    }

    @Test
    public void downloadsOutliveAnUpdateThatSkipsARelease() throws Exception {
        download(6, "30.2700", "-97.7500", false, now - 60 * MIN, now, 0, 0);
        DBStore.getInstance(app).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lanlalin.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(49);
        db.close();
        assertEquals("[6]", kept().toString());
    }
}
