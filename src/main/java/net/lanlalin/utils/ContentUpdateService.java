/*
 * Finds downloaded movies that must be removed, then removes their database rows and local files.
 * onHandleIntent loads the downloaded list from DBStore and collects removals from two sources:
 * updateContent applies pause, show, sync and idle time limits, and compareLocations applies a
 * distance limit to the best known location. Limits come from shared preferences, with built-in
 * defaults when a stored value is non-positive. Each removal is written to a shared preference and
 * handed to the log update service. After that the rows are deleted, a MOVIE_DELETED broadcast is
 * sent, and the files are deleted last.
 */
package net.lanlalin.utils;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;

/**
 * Runs as an IntentService, so onHandleIntent executes on a background worker thread, one intent
 * at a time, and the service stops itself once its queue is empty.
 */
public class ContentUpdateService extends IntentService {
    public ContentUpdateService() {
        super("ContentUpdateService");

    }

    @Override
    public void onCreate() {

        Log.d("[TE-DS]", "on cccccc command");
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        Log.d("[TE-DS]", "on DESTROY!!!!");
        super.onDestroy();
    }

    // check for each movie content should be deleted

    private ArrayList<MoviePost> updateContent(ArrayList<MoviePost> moviesList) {

        Logger.log("GPS", "CHECKING FOR UPFATE CONTENT", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

        // Returns the movies to delete without touching the database. Each rule appends on its
        // own, so a movie that breaks several rules appears once per rule.
        ArrayList<MoviePost> deleteMovies = new ArrayList<MoviePost>();
        for (MoviePost m : moviesList) {
            long pauseTime = m.getPauseTime();
            long syncTime = m.getSyncStartTime();
            long showTime = m.getDownloadedShowTime();
            // All differences are computed before the is_anywhere resets below. For those movies
            // the zeroed showTime and pauseTime make the pause and show checks skip, while the
            // diffs still use the stored times.
            long currentTime = System.currentTimeMillis();
            long pauseTimeDiff = currentTime - pauseTime;
            long syncTimeDiff = currentTime - syncTime;
            long showTimeDiff = currentTime - showTime;

            if (m.is_anywhere()) {
                showTime = 0;
            }

            if (m.is_anywhere()) {
                pauseTime = 0;
            }

            // get timeout from config

            long configConfigPauseTime = Utility.getLongValueFromSharedPrefernce(ContentUpdateService.this, "@lanlalin:allow_pause_time_key");
            long configConfigShowTime = Utility.getLongValueFromSharedPrefernce(ContentUpdateService.this, "@lanlalin:allow_show_time_key");
            long configConfigSyncTime = Utility.getLongValueFromSharedPrefernce(ContentUpdateService.this, "@lanlalin:allow_time_after_sync_key");

            long allowedPauseTime = configConfigPauseTime;
            long allowedShowTime = configConfigShowTime;
            long allowedSyncTime = configConfigSyncTime;

            // A non-positive setting falls back to 30 * 60 * 1000 = 1,800,000 ms, which is 30
            // minutes. All three preferences are read again for every movie in the loop.
            if(allowedPauseTime <= 0) {
                allowedPauseTime = 30 * 60 * 1000;
            }

            if(allowedShowTime <= 0) {
                allowedShowTime = 30 * 60 * 1000;
            }

            if(allowedSyncTime <= 0) {
                allowedSyncTime = 30 * 60 * 1000;
            }

            // These log the raw preference values, not the fallbacks, so a 0 here means the 30
            // minute default is in effect.
            Logger.log("GPS", "Config pause time : " + configConfigPauseTime, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log("GPS", "Config show time : " + configConfigShowTime, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log("GPS", "Config sync time : " + configConfigSyncTime, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

            long movieDuration = 0;
            try {

                // Duration is stored as text in minutes, so "90" becomes 5,400,000 ms. Text that
                // is not a number leaves it at 0, and the show and sync limits then get no extra
                // time.
                movieDuration = Long.parseLong(m.getCustom_fields().getDuration()) * 60000;
            } catch (NumberFormatException e) {
                // do nothing use default
            }

            // The pause limit gets no duration allowance, so under the default a pause more than
            // 30 minutes old removes the movie. A zero pause time, including the reset for
            // is_anywhere movies, skips this rule.
            if (pauseTime != 0 && pauseTimeDiff > allowedPauseTime) {
                Logger.log("GPS", "MOVIE DELETE DUE TO PAUSE", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                // The log is a query-string fragment naming the movie, the language, which rule
                // fired and the deletion time. Every rule writes it to the same preference key and
                // starts the log update service with it.
                String log = "&movie_id=" + m.getId() + "&language_id=" + m.getMovieDownloadedLanguage()
                        + "&is_pause_time_exceed=1" + "&delete_time=" + System.currentTimeMillis();
                Utility.saveStringValueInSharedPrefrence(ContentUpdateService.this,
                        "@lanlalin:sycn_status_log_time", log);
                Utility.startLogUpdateService(ContentUpdateService.this, log, false);
                Utility.addLogs(this, "[UPDATE]", "MOVIE DELETE DUE TO PAUSE:::" + m.getTitle());

                deleteMovies.add(m);
            }

            // The show limit is extended by the movie length. With the default 30 minutes and a 90
            // minute movie, deletion happens once more than 120 minutes have passed since the
            // downloaded show time.
            if (showTime != 0 && showTimeDiff > (allowedShowTime + movieDuration)) {
                Logger.log("GPS", "MOVIE DELETE DUE TO SHOW TIME", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                String log = "&movie_id=" + m.getId() + "&language_id=" + m.getMovieDownloadedLanguage()
                        + "&is_show_time_exceed=1" + "&delete_time=" + System.currentTimeMillis();
                Utility.saveStringValueInSharedPrefrence(ContentUpdateService.this, "@lanlalin:sycn_status_log_time", log);
                Utility.startLogUpdateService(ContentUpdateService.this, log, false);
                Utility.addLogs(this, "[UPDATE]", "MOVIE DELETE DUE TO SHOW TIME::" + m.getTitle());

                deleteMovies.add(m);
            }

             // Uses the same duration allowance as the show rule, but sync time is not reset for
             // is_anywhere movies, so this rule applies to every movie with a non-zero sync start.
             if (syncTime != 0 && syncTimeDiff > (allowedSyncTime + movieDuration)) {
                Logger.log("GPS", "MOVIE DELETE DUE TO SYNC TIME EXCEED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                 String log = "&movie_id=" + m.getId() + "&language_id=" + m.getMovieDownloadedLanguage()
                         + "&sync_time_exceed=1" + "&delete_time=" + System.currentTimeMillis();
                 Utility.saveStringValueInSharedPrefrence(ContentUpdateService.this, "@lanlalin:sycn_status_log_time", log);
                 Utility.startLogUpdateService(ContentUpdateService.this, log, false);
                 Utility.addLogs(this, "[UPDATE]", "MOVIE DELETE DUE TO SYNC TIME EXCEED" + m.getTitle());

                deleteMovies.add(m);
            }

            //IDLE TIME CHECK

            if (m.getDownloadedOnTimeStamp() > 0) {
                // The idle rule runs only for movies with a positive download timestamp and reads
                // its threshold from its own preference key.
                long allowed_movie_idle_threshold = Utility.getLongValueFromSharedPrefernce(ContentUpdateService.this, "@lanlalin:allow_movie_idle_delte_threashold_key");
                if (allowed_movie_idle_threshold <= 0) {
                    // The default is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which
                    // still fits in an int before being widened to long.
                    allowed_movie_idle_threshold = 7 * 24 * 60 * 60 * 1000;

                }

                long movieIdleDelete = m.getDownloadedOnTimeStamp() + allowed_movie_idle_threshold;
                // Example: a movie downloaded at time T is deleted on any run after T +
                // 604,800,000 under the default.
                if (System.currentTimeMillis() > movieIdleDelete) {
                    Logger.log("GPS", "MOVIE DELETE DUE TO IDLE TIME PASS", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                    String log = "&movie_id=" + m.getId() + "&language_id=" + m.getMovieDownloadedLanguage()
                            + "&idle_time_exceed=1" + "&delete_time=" + System.currentTimeMillis();
                    Utility.saveStringValueInSharedPrefrence(ContentUpdateService.this, "@lanlalin:sycn_status_log_time", log);
                    Utility.startLogUpdateService(ContentUpdateService.this, log, false);
                    Utility.addLogs(this, "[UPDATE]", "MOVIE DELETE DUE TO IDLE TIME PASS" + m.getTitle());

                    deleteMovies.add(m);
                }
            }

        }
        return deleteMovies;
    }

    // GET best location and compare with list of the movies
    private ArrayList<MoviePost> compareLocations(Location location, ArrayList<MoviePost> list) {

        // An empty list is returned rather than null, so the caller can always addAll the result.
        ArrayList<MoviePost> deleteMovieList = new ArrayList<MoviePost>();

        if (location == null) {
            Logger.log("GPS", "LOCATION IS NULL NO MOVIE TO DELETE", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            return deleteMovieList;
        }

        // The 2000.0f default applies unless the preference holds a positive value. The unit is
        // whatever Utility.compareDistance returns.
        float allowed_distance = 2000.0f;

        float allowed_distance_from_config = Utility.getFloatValueFromSharedPrefernce(ContentUpdateService.this, "@lanlalin:allow_distance_key");
        if (allowed_distance_from_config > 0) {
            allowed_distance = allowed_distance_from_config;
        }

        for (MoviePost m : list) {

            float distance = Utility.compareDistance(m, location);

            Logger.log("GPS", "Distance for Movie " + m.getTitle() + " is " + distance, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // A location from a mock provider removes every movie in the list regardless of
            // distance. Otherwise a movie is removed only when strictly farther than the limit,
            // e.g. 2000.5 against the 2000 default.
            if (distance > allowed_distance || location.isFromMockProvider()) {
                Logger.log("GPS", "MOVIE DELETE DUE TO LOCATION", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                String log = "&movie_id=" + m.getId() + "&language_id=" + m.getMovieDownloadedLanguage()
                        + "&distance_th_exceed=1" + "&delete_time=" + System.currentTimeMillis();
                Utility.saveStringValueInSharedPrefrence(ContentUpdateService.this, "@lanlalin:sycn_status_log_time", log);
                Utility.startLogUpdateService(ContentUpdateService.this, log, false);
                Utility.addLogs(this, "[UPDATE]", "MOVIE DELETE DUE TO SYNCCCC LOCATION" + m.getTitle());

                deleteMovieList.add(m);
            }

        }

        return deleteMovieList;
    }

    @Override
    protected void onHandleIntent(Intent i) {

        Log.d("[TE-DS]", "on Handle Intent Callllledddddddd");
        // The database is the only source of candidates, and a null or empty list ends the run
        // with nothing done.
        ArrayList<MoviePost> movieList = DBStore.getInstance(ContentUpdateService.this).getDownloadedMovieList();
        if (movieList != null && movieList.size() > 0) {
            // Holds the results of both rule sets, so a movie caught by both a time rule and the
            // distance rule is listed more than once.
            ArrayList<MoviePost> deleteMovieList = new ArrayList<MoviePost>();

            // check timeouts and content
            deleteMovieList.addAll(updateContent(movieList));

            // check distaces

            Location best = Utility.getBestLocation(ContentUpdateService.this);
            // Without a best location, only the time rules decide.
            if (best != null) {
                deleteMovieList.addAll(compareLocations(best, movieList));

            }


            // delete
            if (deleteMovieList.size() > 0) {
                Logger.log("GPS", "DELETING MOVIEs FROM DB: " + deleteMovieList.size(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                // Rows are removed first, then the broadcast goes out, and files are deleted after
                // it, so a receiver may still find the files on disk.
                DBStore.getInstance(ContentUpdateService.this).deleteDownloadedMovies(deleteMovieList);


                //send an alert

                Intent update = new Intent("net.lanlalin.MOVIE_DELETED");
                sendBroadcast(update);

                for (MoviePost movieToDelete : deleteMovieList) {
                    Logger.log("GPS", "DELETING CONTENT FOR::::" + movieToDelete.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    File nativeFile = new File(movieToDelete.getNativePath());
                    File indexFile = new File(movieToDelete.getIndexPath());
                    File srtFile = new File(movieToDelete.getSrtFilePath());
                    // The sync track path is built here rather than stored on the movie: files dir
                    // + /synctrack_<id>_<language>.mp3. For example, id 42 with language 3 gives
                    // .../synctrack_42_3.mp3.
                    String path = getFilesDir().getPath() + "/synctrack_" + movieToDelete.getId() + "_" + movieToDelete.getMovieDownloadedLanguage() + ".mp3";
                    File synctrackFile = new File(path);



                    // File.length() is 0 for a missing file, so each delete is skipped when the
                    // file is absent or empty.
                    if (srtFile.length() > 0) {
                        Logger.log("GPS", "DELETING SRT FOR::::" + movieToDelete.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Utility.deleteAudioFromDevice(srtFile);
                    }

                    if (nativeFile.length() > 0) {

                        Logger.log("GPS", "DELETING NATIVE FOR::::" + movieToDelete.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Utility.deleteAudioFromDevice(nativeFile);
                    }
                    if (indexFile.length() > 0) {

                        Logger.log("GPS", "DELETING INDEX FOR::::" + movieToDelete.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Utility.deleteAudioFromDevice(indexFile);
                    }

                    if(synctrackFile.length() > 0) {
                        Logger.log("GPS", "DELETING SYNC VOICE FOR::::" + movieToDelete.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Utility.deleteAudioFromDevice(synctrackFile);
                    }
                }
            }


        }

    }
}
