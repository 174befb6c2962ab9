/*
 * Stores and reads the app's local SQLite data through one DatabaseHelper that the private
 * constructor opens: movie catalog and detail tables, show times, audio tracks, sync tuning
 * values, download rows, ads, subtitles, the user profile, FAQ and terms. Most writers begin a
 * helper transaction, refill one reused ContentValues per row, insert or update, mark success and
 * end the transaction in a finally block, so the end call runs even when a step throws. Readers
 * build a SQL string, walk the Cursor from moveToFirst until isAfterLast, map columns by position
 * into model objects and close the cursor. downloaded_movie rows are told apart by status: the
 * downloading methods select 1, the downloaded ones 2 and the pre-book ones 3. Text placed inside
 * quoted literals goes through escapeSqlString, while numeric ids are concatenated directly.
 */
package net.lanlalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.lanlalin.model.AdMediaFile;
import net.lanlalin.model.Advertisement;
import net.lanlalin.model.AdvertisementCustomField;
import net.lanlalin.model.CastDetail;
import net.lanlalin.model.DataModel;
import net.lanlalin.model.FaqCustomField;
import net.lanlalin.model.FaqPost;
import net.lanlalin.model.FullThumbnail;
import net.lanlalin.model.GeoCordinate;
import net.lanlalin.model.Language;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MovieComment;
import net.lanlalin.model.MovieCustomField;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.MoviePhoto;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieShowTime;
import net.lanlalin.model.MovieTime;
import net.lanlalin.model.MovieUpdationReqFields;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.State;
import net.lanlalin.model.SubscriptionCustomField;
import net.lanlalin.model.SubscriptionPost;
import net.lanlalin.model.Subtitle;
import net.lanlalin.model.TheaterCustomField;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.TheaterThumbnail;
import net.lanlalin.model.UserProfile;
import net.lanlalin.model.VideoTrailers;
import net.lanlalin.model.WarningMessage;
import net.lanlalin.model.WrongSyncParams;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.Utility;

/**
 * Singleton gateway: getInstance returns one DBStore for the whole process. Every method delegates
 * to the single helper field, so calls made after close use a closed helper unless the caller
 * fetches a new store through getInstance.
 */
public class DBStore {
  /**
   * Shared instance, created lazily by getInstance and set back to null by close, so the next
   * getInstance builds and opens a fresh helper.
   */
  private static DBStore instance;
  /**
   * Helper owned by this store; every query, insert, update, delete and transaction call in the
   * class goes through it.
   */
  private DatabaseHelper db;

  /**
   * Private so callers must go through getInstance; opens the helper at once, so a store is ready
   * for queries as soon as it exists.
   */
  private DBStore(Context context) {
    db = new DatabaseHelper(context);
    db.open();
  }

  /**
   * Builds the store on the first call, or on the first call after close, using that call's
   * context; later calls ignore their context argument and return the same object.
   */
  public static DBStore getInstance(Context context) {
    if (instance == null) {
      instance = new DBStore(context);
    }

    return instance;
  }

  /**
   * Closes the helper and clears the singleton; a caller that kept a reference to this store still
   * holds the closed helper.
   */
  public void close() {
    db.close();
    instance = null;
  }

  // Doubles single quotes so a value can sit inside a quoted SQL literal.
  private static String escapeSqlString(String value) {
    // A null argument stays null, and concatenating that into a query puts the four letters null
    // inside the quotes, e.g. language = 'null'.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Records one movie id in rated_movie inside its own transaction and returns the helper's insert
   * result; isMovieReviewed later reads this table. There is no catch block, so a helper exception
   * propagates after endTransaction has run.
   */
  public boolean addRatedMovieInDB(long movie_id) {
    boolean done = false;
    try {

      ContentValues contentValues = new ContentValues();
      db.beginTransaction();

      contentValues.put("movie_id", movie_id);
      done = db.insertInTable("rated_movie", contentValues);

      // Marked successful only after the insert returns, so a throwing insert skips this call and
      // the finally block ends the transaction without it.
      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return done;
  }

  /**
   * Links a movie id to an event id in lanlalin_movie_event_table for getEventIdForMovie to read
   * back. Any exception is swallowed, so a failed insert returns false instead of throwing.
   */
  public boolean addMovieEventInDB(long movie_id, long event_id) {
    boolean done = false;
    try {

      ContentValues contentValues = new ContentValues();
      db.beginTransaction();

      contentValues.put("movie_id", movie_id);
      contentValues.put("event_id", event_id);

      done = db.insertInTable("lanlalin_movie_event_table", contentValues);

      db.successfullTransaction();
    } catch (Exception e) {

    } finally {
      db.endTransaction();
    }

    return done;
  }

  /**
   * Returns the event_id of the first row for the movie, or -1 when there is no row or the cursor
   * is null; when a movie has duplicate rows, only the first one the query returns is used.
   */
  public long getEventIdForMovie(long movie_id) {
    long event_id = -1;

    // The numeric id is concatenated into the SQL, e.g. movie 42 gives where movie_id = 42.
    String query = "select event_id from lanlalin_movie_event_table where movie_id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      if (cursor.moveToFirst())
        event_id = cursor.getLong(0);

      cursor.close();
    }

    return event_id;
  }

  /**
   * True when rated_movie has at least one row for the movie. Rows come from addRatedMovieInDB and
   * from addMovieCommentsInDB when a comment's name matches the user's email.
   */
  public boolean isMovieReviewed(long movie_id) {
    boolean status = false;

    String query = "select movie_id from rated_movie where movie_id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      // getCount needs no cursor move, so the existence check works before moveToFirst is ever
      // called.
      if (cursor.getCount() > 0)
        status = true;

      cursor.close();
    }

    return status;
  }

  /**
   * True if any downloaded_movie row, for any movie, has status 1, the status the per-movie
   * downloading checks and getMovieInDownloading also select.
   */
  public boolean isMovieDownloading() {
    boolean status = false;
    Cursor cursor = db.getDataFromDB("select id from downloaded_movie where status = 1");

    if (cursor != null) {

      if (cursor.getCount() > 0) {
        status = true;
      }
      cursor.close();
    }

    return status;
  }

  /**
   * Reads sync_time from the second column of the movie_sync_time row. For a movie with no row,
   * moveToFirst fails and getInt throws; the catch turns that into the default 0.
   */
  public int getSyncTimeForMovie(long movie_id) {
    int sync_time = 0;
    try {
      String query = "select * from movie_sync_time where movie_id = " + movie_id;

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();
        sync_time = cursor.getInt(1);
        cursor.close();
      }

    } catch (Exception e) {

    }
    return sync_time;
  }

  /**
   * Returns the second column of te_movie_synopsis, the text that addMovieSpanishSynopsisTime
   * stored; a missing row makes the read throw, and the catch leaves the result null.
   */
  public String getSpanishSynopsisForMovie(long movie_id) {
    String syn = null;
    try {
      String query = "select * from te_movie_synopsis where movie_id = " + movie_id;

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();
        syn = cursor.getString(1);
        cursor.close();
      }

    } catch (Exception e) {

    }
    return syn;
  }

  /**
   * Inserts one movie_sync_time row for a non-negative id, outside any transaction; insert
   * exceptions are swallowed. Callers in this class ignore the returned value.
   */
  private boolean addMovieSyncTime(long movie_id, int sync_time) {
    if (movie_id < 0)
      return false;

    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("movie_id", movie_id);
      contentValues.put("sync_time", sync_time);
      db.insertInTable("movie_sync_time", contentValues);

    } catch (Exception e) {

    }
    return false;
  }

  /**
   * Stores the per-movie synopsis that getSpanishSynopsisForMovie reads. It runs outside any
   * transaction, and exceptions are ignored.
   */
  private boolean addMovieSpanishSynopsisTime(long movie_id, String sunopsis) {
    if (movie_id < 0)
      return false;

    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("movie_id", movie_id);
      contentValues.put("synopsis", sunopsis);
      db.insertInTable("te_movie_synopsis", contentValues);

    } catch (Exception e) {

    }
    return false;
  }

  /**
   * Writes the four sync tuning values for a movie as one row of lanlalin_sync_params_tables.
   * getInitialDuration, getInitialSyncTime, getInitialStricness and getMaxSyncPeakTime each read
   * one column of it back.
   */
  private boolean addSyncParams(long movie_id, int max_sync_peak, int initial_strictness,
      long initial_duration, int initial_sync_time) {
    if (movie_id < 0)
      return false;

    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("movie_id", movie_id);
      contentValues.put("max_sync_peak", max_sync_peak);
      contentValues.put("initial_strictness", initial_strictness);
      contentValues.put("initial_duration", initial_duration);
      contentValues.put("initial_sync_time", initial_sync_time);
      db.insertInTable("lanlalin_sync_params_tables", contentValues);

    } catch (Exception e) {

    }
    return false;
  }

  /**
   * Returns initial_duration for the movie, or 0 when no row exists, because the failed read on an
   * empty cursor is caught.
   */
  public long getInitialDuration(long movie_id) {
    long initial_duration = 0;
    try {
      String query =
          "select initial_duration from lanlalin_sync_params_tables where movie_id = " + movie_id;

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();
        initial_duration = cursor.getLong(0);
        cursor.close();
      }

    } catch (Exception e) {

    }
    return initial_duration;
  }

  /**
   * Same pattern as getInitialDuration for the initial_sync_time column; returns 0 when the movie
   * has no row.
   */
  public int getInitialSyncTime(long movie_id) {
    int initial_sync_time = 0;
    try {
      String query =
          "select initial_sync_time from lanlalin_sync_params_tables where movie_id = " + movie_id;

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();
        initial_sync_time = cursor.getInt(0);
        cursor.close();
      }

    } catch (Exception e) {

    }
    return initial_sync_time;
  }

  /**
   * Reads initial_strictness by the same pattern; a movie without a sync-params row yields 0.
   */
  public int getInitialStricness(long movie_id) {
    int initial_strictness = 0;
    try {
      String query =
          "select initial_strictness from lanlalin_sync_params_tables where movie_id = " + movie_id;

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();
        initial_strictness = cursor.getInt(0);
        cursor.close();
      }

    } catch (Exception e) {

    }
    return initial_strictness;
  }

  /**
   * Reads max_sync_peak by the same pattern, with 0 as the result for an absent row or any
   * failure.
   */
  public int getMaxSyncPeakTime(long movie_id) {
    int max_sync_peak = 0;
    try {
      String query =
          "select max_sync_peak from lanlalin_sync_params_tables where movie_id = " + movie_id;

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();
        max_sync_peak = cursor.getInt(0);
        cursor.close();
      }

    } catch (Exception e) {

    }
    return max_sync_peak;
  }

  /**
   * Stores each start/end pair for the movie in one transaction; getWrongSyncParamsDB reads them
   * back from columns 1 and 2. A negative id or an empty or null list returns false without
   * writing.
   */
  private boolean addWrongSyncTime(long movie_id, ArrayList<WrongSyncParams> wrongsyncParams) {
    if (movie_id < 0)
      return false;

    if (wrongsyncParams == null || wrongsyncParams.size() < 1)
      return false;

    try {
      ContentValues contentValues = new ContentValues();
      db.beginTransaction();
      for (WrongSyncParams wrongSyncParam : wrongsyncParams) {
        // Clearing before each row lets one ContentValues be reused without a value from the
        // previous pair carrying over.
        contentValues.clear();
        contentValues.put("movie_id", movie_id);
        contentValues.put("start_val", wrongSyncParam.getStartValue());
        contentValues.put("end_val", wrongSyncParam.getEndValue());
        db.insertInTable("lanlalin_movie_wrong_sync_params_table", contentValues);
      }

      db.successfullTransaction();

    } catch (Exception e) {

    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Per-movie form of the downloading check: true only when this id has a status 1 row.
   */
  public boolean isMovieDownloading(long movie_id) {
    boolean status = false;

    String query = "select id from downloaded_movie where id = " + movie_id + " and status = 1";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      if (cursor.getCount() > 0)
        status = true;

      cursor.close();
    }

    return status;
  }

  /**
   * True when the movie has a status 3 row, the status that getPreBookMovie, getPreBookMovieList
   * and deletePreBookMovie also use.
   */
  public boolean isMoviePreBooked(long movie_id) {
    boolean status = false;

    String query = "select id from downloaded_movie where id = " + movie_id + " and status = 3";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      if (cursor.getCount() > 0)
        status = true;

      cursor.close();
    }

    return status;
  }

  /**
   * Matches the id and downloaded_language with no status condition, so a row at status 1 or 3
   * also counts here, unlike the single-argument overload, which requires status 2.
   */
  public boolean isMovieDownloaded(long movie_id, String downloaded_ang) {
    boolean status = false;

    String query =
        "select id from downloaded_movie where id = " + movie_id + " and downloaded_language = '"
            + escapeSqlString(downloaded_ang) + "'";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      if (cursor.getCount() > 0)
        status = true;

      cursor.close();
    }

    return status;
  }

  /**
   * True only for a status 2 row of this movie, in any language.
   */
  public boolean isMovieDownloaded(long movie_id) {
    boolean status = false;

    String query = "select id from downloaded_movie where id = " + movie_id + " and status = 2";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      if (cursor.getCount() > 0)
        status = true;

      cursor.close();
    }

    return status;
  }

  /**
   * Returns the status of the first row for the movie, or -1 when none; when the movie has rows in
   * several languages, the first row returned decides.
   */
  public int getMovieStatus(long movie_id) {
    int status = -1;

    String query = "select status from downloaded_movie where id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      // Moves to the first row before the count check so that getInt reads row 0 when a row
      // exists.
      cursor.moveToFirst();
      if (cursor.getCount() > 0)
        status = cursor.getInt(0);

      cursor.close();
    }

    return status;
  }

  /**
   * True if any movie has a status 2 row.
   */
  public boolean isMovieDownloaded() {
    boolean status = false;
    Cursor cursor = db.getDataFromDB("select id from downloaded_movie where status = 2");

    if (cursor != null) {

      if (cursor.getCount() > 0) {
        status = true;
      }
      cursor.close();
    }

    return status;
  }

  /**
   * Replaces the languages table with the Properties entries, each key stored as language_id and
   * its value as language. The table is cleared before the transaction starts. The method returns
   * false only when values is null.
   */
  public boolean addLanguageInDB(Properties values) {
    if (values == null)
      return false;

    clearLanguageTable();

    // stringPropertyNames also includes keys from the Properties' defaults and omits entries whose
    // key or value is not a String; its set has no defined order, so rows go in that unspecified
    // order.
    Set<String> canmeras = values.stringPropertyNames();

    ContentValues contentValues = new ContentValues();

    try {
      db.beginTransaction();

      for (String camera : canmeras) {
        contentValues.clear();
        contentValues.put("language_id", camera);
        contentValues.put("language", values.getProperty(camera));
        db.insertInTable("languages", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Saves a request URL in update_request_fails_table; getLog lists the saved rows and
   * deleteStatus removes one by id. A null or empty URL is ignored, and an SQLException is
   * rethrown after the finally block has ended the transaction.
   */
  public void addUpdateFailRequestInDB(String requestUrl) {

    if (requestUrl == null || requestUrl.length() <= 0)
      return;
    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();
      contentValues.clear();
      contentValues.put("url", requestUrl);

      db.insertInTable("update_request_fails_table", contentValues);

      db.successfullTransaction();
    } catch (SQLException e) {

      throw e;
    } finally {
      db.endTransaction();
    }

  }

  /**
   * Deletes the update_request_fails_table row with this id, such as a key taken from the map that
   * getLog returns.
   */
  public void deleteStatus(long id) {
    String where = " id = " + id;
    db.deleteRecordsFromTable("update_request_fails_table", where);
  }

  /**
   * Maps each row's id from column 0 to its URL from column 1; an empty table gives an empty map,
   * and an id that appears twice keeps the later URL.
   */
  public HashMap<Integer, String> getLog() {

    HashMap<Integer, String> list = new HashMap<>();

    Cursor cursor = db.getDataFromDB("select * from update_request_fails_table");

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        int id = cursor.getInt(0);
        String status = cursor.getString(1);

        list.put(id, status);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return list;
  }

  /**
   * Saves the six strings, nulls included, as one row of watchman_requests_fail_table.
   * getWatchManLogs reads the rows back, and deleteWatchManLogsFromDB removes one by id. An
   * SQLException is rethrown once the transaction has ended.
   */
  public void addWatchmanFailRequestInDB(String type, String event, String time, String latitude,
                                         String longitude, String value) {

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();
      contentValues.clear();
      contentValues.put("type", type);
      contentValues.put("event", event);
      contentValues.put("time", time);
      contentValues.put("latitude", latitude);
      contentValues.put("longitude", longitude);
      contentValues.put("value", value);

      db.insertInTable("watchman_requests_fail_table", contentValues);

      db.successfullTransaction();
    } catch (SQLException e) {

      throw e;
    } finally {
      db.endTransaction();
    }

  }

  public void deleteWatchManLogsFromDB(long id) {
    String where = " id = " + id;
    db.deleteRecordsFromTable("watchman_requests_fail_table", where);
  }

  /**
   * Column 0 is the row id that deleteWatchManLogsFromDB expects; columns 1 to 6 follow the field
   * order that addWatchmanFailRequestInDB writes.
   */
  public ArrayList<TELogsUpdateEngine.WatchManLogsModel> getWatchManLogs() {
    ArrayList<TELogsUpdateEngine.WatchManLogsModel> list = new ArrayList<>();

    Cursor cursor = db.getDataFromDB("select * from watchman_requests_fail_table");

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        TELogsUpdateEngine.WatchManLogsModel model = new TELogsUpdateEngine.WatchManLogsModel();
        model.setId(cursor.getInt(0));
        model.setType(cursor.getString(1));
        model.setEvent(cursor.getString(2));
        model.setTime(cursor.getString(3));
        model.setLatitude(cursor.getString(4));
        model.setLongitude(cursor.getString(5));
        model.setValues(cursor.getString(6));

        list.add(model);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return list;
  }

  /**
   * Reverse lookup from display name to language_id. Each matching row overwrites the result, so
   * the last row's code is returned, or null when no row matches.
   */
  public String getLanguageCode(String language) {
    String query = "select * from languages where language = '" + escapeSqlString(language) + "'";

    Cursor cursor = db.getDataFromDB(query);

    String languageCode = null;

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        languageCode = cursor.getString(0);
        cursor.moveToNext();
      }
      cursor.close();
    }

    return languageCode;
  }

  /**
   * Stores one movie_show_time row per time per theater, with a separate transaction for each
   * theater, so theaters written before a failure stay stored. The first theater whose time list
   * is null or empty ends the loop, and theaters after it in the list are not written.
   */
  private boolean addShowTimeInDB(long movie_id, List<MovieShowTime> showTime) {
    if (movie_id < 0)
      return false;

    if (showTime == null || showTime.size() < 1)
      return false;

    for (MovieShowTime timeForTheater : showTime) {
      // A null or empty showtime list for this theater stops the whole outer loop here.
      if (timeForTheater.getShowtime() == null || timeForTheater.getShowtime().size() < 1)
        break;

      try {
        ContentValues contentValues = new ContentValues();
        db.beginTransaction();

        for (String time : timeForTheater.getShowtime()) {
          contentValues.clear();
          contentValues.put("movie_id", movie_id);
          contentValues.put("theater_id", timeForTheater.getTheater_id());
          contentValues.put("show_time", time);
          db.insertInTable("movie_show_time", contentValues);
        }
        db.successfullTransaction();
      } finally {
        db.endTransaction();
      }

    }

    return true;
  }

  /**
   * Writes the warning as five rows for language ids en, es, zh, ko and pt, each with the matching
   * text getter. getWarningMessageForMovie later selects one row by language_id.
   */
  private boolean addMovieWarningMessageInDB(long movie_id, WarningMessage message) {
    if (movie_id < 0)
      return false;

    if (message == null)
      return false;

    try {
      ContentValues contentValues = new ContentValues();
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("movie_id", movie_id);
      contentValues.put("language_id", "en");
      contentValues.put("message", message.getEn_text());
      db.insertInTable("lanlalin_warning_message", contentValues);

      contentValues.clear();
      contentValues.put("movie_id", movie_id);
      contentValues.put("language_id", "es");
      contentValues.put("message", message.getEs_text());
      db.insertInTable("lanlalin_warning_message", contentValues);

      contentValues.clear();
      contentValues.put("movie_id", movie_id);
      contentValues.put("language_id", "zh");
      contentValues.put("message", message.getZh_text());
      db.insertInTable("lanlalin_warning_message", contentValues);

      contentValues.clear();
      contentValues.put("movie_id", movie_id);
      contentValues.put("language_id", "ko");
      contentValues.put("message", message.getKo_text());
      db.insertInTable("lanlalin_warning_message", contentValues);

      contentValues.clear();
      contentValues.put("movie_id", movie_id);
      contentValues.put("language_id", "pt");
      contentValues.put("message", message.getPt_text());
      db.insertInTable("lanlalin_warning_message", contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Returns the id of the last status 1 row the query yields, or 0 when there is none.
   */
  public long getMovieInDownloading() {
    long movie_id = 0;
    Cursor cursor = db.getDataFromDB("select id from downloaded_movie where status = 1");

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        movie_id = cursor.getLong(0);
        cursor.moveToNext();
      }
      cursor.close();
    }

    return movie_id;
  }

  /**
   * Returns [first_reference, second_reference] from the movie's status 1 row, or null when there
   * is none. The list is recreated on every row, so when several rows match, only the last row's
   * pair survives.
   */
  public ArrayList<Long> getDownloadingMovies(long movie_id) {
    ArrayList<Long> list = null;

    String query =
        "select id,first_reference,second_reference from downloaded_movie where id = " + movie_id
            + " and status = 1";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        // A new list on each pass drops any pair read from an earlier row.
        list = new ArrayList<>();
        list.add(cursor.getLong(1));
        list.add(cursor.getLong(2));

        cursor.moveToNext();
      }

      cursor.close();
    }

    return list;
  }

  /**
   * Groups status 1 rows by movie id, each value listing first and second references in row order,
   * two entries per row. E.g. rows (7,100,101) and (7,102,103) give 7 -> [100,101,102,103]. An
   * empty result set gives an empty map.
   */
  public HashMap<Long, ArrayList<Long>> getDownloadingMovies(HashMap<Long, String> map) {
    HashMap<Long, ArrayList<Long>> list = new HashMap<>();

    String query =
        "select id,first_reference,second_reference,downloaded_language from downloaded_movie where status = 1";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        if (list.get(cursor.getLong(0)) == null) {
          ArrayList<Long> listRef = new ArrayList<>();
          listRef.add(cursor.getLong(1));
          listRef.add(cursor.getLong(2));
          list.put(cursor.getLong(0), listRef);

          // Only the first row seen for a movie fills the caller's map, with its downloaded
          // language from the fourth selected column.
          if (map != null)
            map.put(cursor.getLong(0), cursor.getString(3));
        } else {
          // A later row for the same movie appends its pair to the list already stored under that
          // id.
          ArrayList<Long> listRef = list.get(cursor.getLong(0));
          listRef.add(cursor.getLong(1));
          listRef.add(cursor.getLong(2));
          list.put(cursor.getLong(0), listRef);
        }

        cursor.moveToNext();
      }

      cursor.close();
    }

    return list;
  }

  /**
   * Updates reference, checksum, track and status fields on existing downloaded_movie rows; a
   * negative movie id or reference returns false without writing. The where clause uses
   * moviePost's id, not movie.getMovieId(), and names no language, so every language row of that
   * id changes.
   */
  public boolean updateMovieInDownload(MovieInDownLoad movie, MoviePost moviePost, int status) {

    if (movie.getMovieId() < 0)
      return false;

    if (movie.getDownloadSecondRef() < 0)
      return false;

    if (movie.getDownloadRefrence() < 0)
      return false;

    ContentValues contentValues = new ContentValues();

    try {
      db.beginTransaction();
      contentValues.put("track_ext", movie.getTrackExt());
      contentValues.put("srtUrl", movie.getSrtUrl());
      contentValues.put("first_reference", movie.getDownloadRefrence());
      contentValues.put("second_reference", movie.getDownloadSecondRef());
      contentValues.put("track_checksum", movie.getTrackChecksum());
      contentValues.put("index_checksum", movie.getIndexChecksum());
      contentValues.put("content_type", movie.getContentType());
      contentValues.put("status", status);

      // The where clause carries only the id, so every matching language and status row receives
      // the new status.
      db.updateTable("downloaded_movie", " id =" + moviePost.getId(), contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Inserts a new downloaded_movie row combining catalog data from moviePost and download data
   * from movie, with the given status. A negative movie id or reference is rejected. Catalog
   * columns are filled only when custom fields exist, and thumbnail is set only when a full image
   * is present.
   */
  public boolean addMovieInDownload(MovieInDownLoad movie, MoviePost moviePost, int status) {

    if (movie.getMovieId() < 0)
      return false;

    if (movie.getDownloadSecondRef() < 0)
      return false;

    if (movie.getDownloadRefrence() < 0)
      return false;

    ContentValues contentValues = new ContentValues();

    try {
      db.beginTransaction();

      contentValues.put("id", moviePost.getId());
      contentValues.put("title", moviePost.getTitle());

      if (moviePost.getThumbnail_images() != null
          && moviePost.getThumbnail_images().getFull() != null)
        contentValues.put("thumbnail", moviePost.getThumbnail_images().getFull().getUrl());

      if (moviePost.getCustom_fields() != null) {
        contentValues.put("synopsis", moviePost.getCustom_fields().getSynopsis());
        contentValues.put("release_date", moviePost.getCustom_fields().getRelease_date());
        contentValues.put("duration", moviePost.getCustom_fields().getDuration());
        contentValues.put("primary_language", moviePost.getCustom_fields().getPrimary_language());
        contentValues.put("mpaa_rating", moviePost.getCustom_fields().getMpaa_rating());
        contentValues.put("genre", moviePost.getCustom_fields().getGenre());
        contentValues.put("user_rating", moviePost.getCustom_fields().getUser_rating());
        contentValues.put("movie_cast", moviePost.getCustom_fields().getCast());
        // The Boolean goes in through ContentValues; getDownloadedMovieFromCursor reads column 27
        // back by comparing its integer with 1.
        contentValues.put("one_time_use", moviePost.getCustom_fields().isOne_time_use());
        contentValues.put("primary_language_label", moviePost.getCustom_fields()
            .getPrimary_language_label());
      }

      contentValues.put("downloaded_language", movie.getMovieDownloadingLanguage());
      contentValues.put("theater_lat", movie.getTheaterLat());
      contentValues.put("theater_lng", movie.getTheaterLong());
      contentValues.put("show_time", movie.getShowTime());
      contentValues.put("theater_id", movie.getTheaterId());
      contentValues.put("track_ext", movie.getTrackExt());
      contentValues.put("is_anywhere", movie.is_anywhere());
      contentValues.put("srtUrl", movie.getSrtUrl());
      contentValues.put("first_reference", movie.getDownloadRefrence());
      contentValues.put("second_reference", movie.getDownloadSecondRef());
      contentValues.put("track_checksum", movie.getTrackChecksum());
      contentValues.put("index_checksum", movie.getIndexChecksum());
      contentValues.put("content_type", movie.getContentType());
      contentValues.put("audio_type", movie.getAudioTypeSelected());
      contentValues.put("status", status);
      contentValues.put("downloaded_language_label", movie.getMovieDownloadingLanguageLabel());
      db.insertInTable("downloaded_movie", contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Returns downloaded_language_label from the movie's status 1 row, the last one if several
   * match, or an empty string when there is none.
   */
  public String getDownloadingMovieLanguage(long movie_id) {
    String lang = "";
    String query =
        "select downloaded_language_label from downloaded_movie where id = " + movie_id
            + " and status = 1";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        lang = cursor.getString(0);
        cursor.moveToNext();
      }

      cursor.close();
    }

    return lang;
  }

  /**
   * Reads primary_language_label, not the downloaded label, from the movie's status 3 row; returns
   * an empty string when there is none.
   */
  public String getPreBookedMovieLanguage(long movie_id) {
    String lang = "";
    String query =
        "select primary_language_label from downloaded_movie where id = " + movie_id
            + " and status = 3";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        lang = cursor.getString(0);
        cursor.moveToNext();
      }

      cursor.close();
    }

    return lang;
  }

  /**
   * Fills a MovieInDownLoad from the movie's status 1 row by column position. When no row exists,
   * the object keeps its defaults instead of being null. Positions 14, 15, 16 and 23 to 26 carry
   * the same fields as in getDownloadedMovieFromCursor.
   */
  public MovieInDownLoad getDowloadingMovie(long movie_id) {
    MovieInDownLoad movieInDownLoad = new MovieInDownLoad();

    String query = "select * from downloaded_movie where id = " + movie_id + " and status = 1";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        movieInDownLoad.setMovieDownloadingLanguage(cursor.getString(14));
        movieInDownLoad.setTheaterLat(cursor.getString(15));
        movieInDownLoad.setTheaterLong(cursor.getString(16));
        movieInDownLoad.setTrackChecksum(cursor.getString(30));
        movieInDownLoad.setIndexChecksum(cursor.getString(31));
        movieInDownLoad.setSrtUrl(cursor.getString(32));
        movieInDownLoad.setContentType(cursor.getInt(33));
        movieInDownLoad.setAudioTypeSelected(cursor.getString(34));
        movieInDownLoad.setShowTime(cursor.getLong(23));
        movieInDownLoad.setTheaterId(cursor.getLong(24));
        movieInDownLoad.setTrackExt(cursor.getString(25));
        movieInDownLoad.setIs_anywhere((cursor.getInt(26) == 1));

        cursor.moveToNext();
      }

      cursor.close();
    }

    return movieInDownLoad;

  }

  /**
   * Stores one movie_audio row per track in a single transaction; getMovieAudioFromDB and
   * getMovieAudios read columns 1 to 7 in the same field order as these puts.
   */
  private boolean addMovieAudioInDB(long movie_id, ArrayList<MovieAudioTrack> audioTracks) {
    if (movie_id < 0)
      return false;

    if (audioTracks == null || audioTracks.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (MovieAudioTrack audioTrack : audioTracks) {
        contentValues.clear();
        contentValues.put("movie_id", movie_id);
        contentValues.put("language", audioTrack.getLanguage());
        contentValues.put("track", audioTrack.getTrack());
        contentValues.put("subtitles", audioTrack.getSubtitles());
        contentValues.put("assistive_track", audioTrack.getAssistive_listening_track());
        contentValues.put("descripitive_track",
            audioTrack.getDescriptive_assistive_listening_track());
        contentValues.put("descriptive_audio", audioTrack.getDescriptive_audio());
        contentValues.put("language_label", audioTrack.getLanguage_label());

        db.insertInTable("movie_audio", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Stores one row per trailer; mindex gives the order in which getMovieTrailerFromDB returns
   * them, and language is matched there against 'all' or the current locale.
   */
  private boolean addMovieTrailerVideo(long movie_id, ArrayList<VideoTrailers> videoTrailers) {
    if (movie_id < 0)
      return false;

    if (videoTrailers == null || videoTrailers.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (VideoTrailers trailers : videoTrailers) {
        contentValues.clear();
        contentValues.put("movie_id", movie_id);
        contentValues.put("name", trailers.getName());
        contentValues.put("description", trailers.getDescription());
        contentValues.put("trailer", trailers.getTrailer());
        contentValues.put("track", trailers.getTrack());
        contentValues.put("thumbnail", trailers.getThumbnail());
        contentValues.put("language", trailers.getLanguage());
        contentValues.put("mindex", trailers.getIndex());
        contentValues.put("trailer_id", trailers.getTrailer_id());
        contentValues.put("duration", trailers.getDuration());
        contentValues.put("tag_url", trailers.getTag_url());

        db.insertInTable("lanlalin_movie_detail_trailer_video", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Cast rows carry mindex so that getMovieCastFromDB returns them in the order the list gave.
   */
  private boolean addMoviCast(long movie_id, ArrayList<CastDetail> casts) {
    if (movie_id < 0)
      return false;

    if (casts == null || casts.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (CastDetail cast : casts) {
        contentValues.clear();
        contentValues.put("movie_id", movie_id);
        contentValues.put("name", cast.getName());
        contentValues.put("image", cast.getPicture());
        contentValues.put("mindex", cast.getIndex());

        db.insertInTable("te_movie_cast_detail", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Photo rows store lang and mindex, which getMoviePhotoFromDB filters and orders by.
   */
  private boolean addMoviePhoto(long movie_id, ArrayList<MoviePhoto> moviePhotos) {
    if (movie_id < 0)
      return false;

    if (moviePhotos == null || moviePhotos.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (MoviePhoto moviePhoto : moviePhotos) {
        contentValues.clear();
        contentValues.put("movie_id", movie_id);
        contentValues.put("photo_id", moviePhoto.getPhoto_id());
        contentValues.put("lang", moviePhoto.getLang());
        contentValues.put("photo", moviePhoto.getPhoto());
        contentValues.put("mindex", moviePhoto.getIndex());

        db.insertInTable("te_movie_photo_detail", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Looks up the display name for a language_id; the last matching row wins, and the result is
   * null when none matches.
   */
  public String getLanguage(String key) {
    String language = null;
    String query =
        "select  language from languages where language_id = '" + escapeSqlString(key) + "'";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        language = cursor.getString(0);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return language;
  }

  /**
   * Maps every movie_comments row for the movie; column 1 (movie_id) is skipped, and column 6
   * becomes the email field.
   */
  public ArrayList<MovieComment> getMovieCommentsFromDB(long movie_id) {
    ArrayList<MovieComment> movieComments = new ArrayList<>();

    String query = "select * from movie_comments where movie_id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        MovieComment comment = new MovieComment();
        comment.setId(cursor.getLong(0));
        comment.setRating(cursor.getString(2));
        comment.setName(cursor.getString(3));
        comment.setContent(cursor.getString(4));
        comment.setDate(cursor.getString(5));
        comment.setEmail(cursor.getString(6));

        movieComments.add(comment);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return movieComments;
  }

  /**
   * Returns the first comment whose email column equals id, or null. addMovieCommentsInDB fills
   * that column with the comment's name, so the match is against that stored name.
   */
  public MovieComment getMovieComment(long movie_id, String id) {

    ArrayList<MovieComment> movieComments = new ArrayList<>();

    String query =
        "select * from movie_comments where movie_id = " + movie_id + " and email = '"
            + escapeSqlString(id) + "'";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        MovieComment comment = new MovieComment();
        comment.setId(cursor.getLong(0));
        comment.setRating(cursor.getString(2));
        comment.setName(cursor.getString(3));
        comment.setContent(cursor.getString(4));
        comment.setDate(cursor.getString(5));
        comment.setEmail(cursor.getString(6));

        movieComments.add(comment);

        cursor.moveToNext();
      }

      cursor.close();
    }

    if (movieComments.size() > 0)
      return movieComments.get(0);
    else
      return null;
  }

  // advertisement_type_module table
  public MultiAdvertisementPost getSingleSplashAd() {

    // Picks one row that has tobe_shown_in_splash set, ad_category 3, ad_type 2 and
    // is_splash_ads_shown not equal to 1, lowest frequency first. A NULL is_splash_ads_shown is
    // excluded too, since a comparison with NULL is not true. When nothing matches, a fresh
    // MultiAdvertisementPost with default fields is returned instead of null.
    String query =
        "select * from advertisement_type_module where tobe_shown_in_splash and ad_category = 3 and ad_type = 2 and is_splash_ads_shown<>1 ORDER BY frequency limit 1";

    Cursor cursor = db.getDataFromDB(query);

    MultiAdvertisementPost ad = new MultiAdvertisementPost();

    if (cursor != null) {

      try {

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          // Positions follow the advertisement_type_module column order. Columns 12, 16, 19, 20,
          // 21 and 25 are not mapped here; column 12 is the text flag that isAdDownloaded reads.
          ad.setId(cursor.getInt(0));
          ad.setAd_id(cursor.getLong(1));
          ad.setPost_title(cursor.getString(2));
          ad.setAd_category(cursor.getInt(3));
          ad.setAd_type(cursor.getInt(4));
          ad.setFrequency(cursor.getInt(5));
          ad.setStart_date(cursor.getString(6));
          ad.setEnd_date(cursor.getString(7));
          ad.setMedia_url(cursor.getString(8));
          ad.setAd_display_mode(cursor.getInt(9));
          ad.setCompany_name(cursor.getString(10));
          ad.setAd_message(cursor.getString(11));
          ad.setAd_url(cursor.getString(13));
          ad.setVideo_image_url(cursor.getString(14));
          ad.setIs_skippable(cursor.getInt(15) == 1);
          ad.setVideo_duration(cursor.getInt(17));
          ad.setSplash_timeout(cursor.getInt(18));
          ad.setTag_url(cursor.getString(22));
          ad.setCid(cursor.getInt(23));
          ad.setServe_id(cursor.getLong(24));
          ad.setTobe_shown_in_splash(cursor.getInt(26) == 1);
          ad.setIs_splash_ads_shown(cursor.getInt(27) == 1);
          cursor.moveToNext();
        }

        cursor.close();
      } catch (Exception e) {
      }

    }

    return ad;
  }

  // advertisement_type_module table
  public MultiAdvertisementPost getSingleImageSplashAd() {

    // Image form: ad_category 2, ad_type 1 and is_splash_ads_shown exactly 0, so rows whose flag
    // is NULL are not picked; lowest frequency first, with a default object when nothing matches.
    String query =
        "select * from advertisement_type_module where ad_category = 2 and ad_type =1 and is_splash_ads_shown = 0 ORDER BY frequency limit 1";

    Cursor cursor = db.getDataFromDB(query);

    MultiAdvertisementPost ad = new MultiAdvertisementPost();

    if (cursor != null) {

      try {

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          ad.setId(cursor.getInt(0));
          ad.setAd_id(cursor.getLong(1));
          ad.setPost_title(cursor.getString(2));
          ad.setAd_category(cursor.getInt(3));
          ad.setAd_type(cursor.getInt(4));
          ad.setFrequency(cursor.getInt(5));
          ad.setStart_date(cursor.getString(6));
          ad.setEnd_date(cursor.getString(7));
          ad.setMedia_url(cursor.getString(8));
          ad.setAd_display_mode(cursor.getInt(9));
          ad.setCompany_name(cursor.getString(10));
          ad.setAd_message(cursor.getString(11));
          ad.setAd_url(cursor.getString(13));
          ad.setVideo_image_url(cursor.getString(14));
          ad.setIs_skippable(cursor.getInt(15) == 1);
          ad.setVideo_duration(cursor.getInt(17));
          ad.setSplash_timeout(cursor.getInt(18));
          ad.setTag_url(cursor.getString(22));
          ad.setCid(cursor.getInt(23));
          ad.setServe_id(cursor.getLong(24));
          ad.setTobe_shown_in_splash(cursor.getInt(26) == 1);
          ad.setIs_splash_ads_shown(cursor.getInt(27) == 1);

          cursor.moveToNext();
        }

        cursor.close();
      } catch (Exception e) {
      }

    }

    return ad;
  }

  /**
   * Loads the rows for this ad_id into one object; with several rows, each overwrites the last, so
   * the final row's values remain. Unlike the splash readers, it maps columns 20 and 21 and leaves
   * out 26 and 27.
   */
  public MultiAdvertisementPost getSingleVideoAdFromAdId(long adId) {

    String query = "select * from advertisement_type_module where ad_id = " + adId;

    Cursor cursor = db.getDataFromDB(query);

    MultiAdvertisementPost ad = new MultiAdvertisementPost();

    if (cursor != null) {

      try {

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          ad.setId(cursor.getInt(0));
          ad.setAd_id(cursor.getLong(1));
          ad.setPost_title(cursor.getString(2));
          ad.setAd_category(cursor.getInt(3));
          ad.setAd_type(cursor.getInt(4));
          ad.setFrequency(cursor.getInt(5));
          ad.setStart_date(cursor.getString(6));
          ad.setEnd_date(cursor.getString(7));
          ad.setMedia_url(cursor.getString(8));
          ad.setAd_display_mode(cursor.getInt(9));
          ad.setCompany_name(cursor.getString(10));
          ad.setAd_message(cursor.getString(11));
          ad.setAd_url(cursor.getString(13));
          ad.setVideo_image_url(cursor.getString(14));
          ad.setIs_skippable(cursor.getInt(15) == 1);
          ad.setVideo_duration(cursor.getInt(17));
          ad.setSplash_timeout(cursor.getInt(18));
          ad.setTobe_shown_in_video(cursor.getInt(20) == 1);
          ad.setVideo_duration_threshold(cursor.getInt(21));
          ad.setTag_url(cursor.getString(22));
          ad.setCid(cursor.getInt(23));
          ad.setServe_id(cursor.getInt(24));
          cursor.moveToNext();
        }

        cursor.close();
      } catch (Exception e) {
      }

    }

    return ad;
  }

  /**
   * Builds the query from the trailer length and movie id. For length 120 and movie 42 it ends
   * with video_duration_threshold < 120 ... and movie_id IN (1,42) ORDER BY movie_id limit 1.
   * Ascending movie_id puts a row linked to 1 ahead of one linked to 42.
   */
  public MultiAdvertisementPost getSingleVideoAdForTrailer(int videoTrailerLength, long movie_id) {

    String query = "select * from advertisement_type_module where video_duration_threshold < "
        + videoTrailerLength
        + " and tobe_shown_in_video = 1 and ad_category = 3 and is_ad_shown = 0 and movie_id IN (";

    // The literal 1 goes into the IN list on every call; a movie id is appended only when it is
    // positive, so 0 or a negative id gives IN (1).
    query = query + "1";

    if (movie_id > 0)
      query = query + "," + movie_id;

    query = query + ")";

    // With limit 1, only the row with the smallest movie_id that passes all the conditions is
    // returned.
    query = query + " ORDER BY movie_id limit 1";

    Cursor cursor = db.getDataFromDB(query);

    MultiAdvertisementPost ad = new MultiAdvertisementPost();

    if (cursor != null) {

      try {

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          ad.setId(cursor.getInt(0));
          ad.setAd_id(cursor.getLong(1));
          ad.setPost_title(cursor.getString(2));
          ad.setAd_category(cursor.getInt(3));
          ad.setAd_type(cursor.getInt(4));
          ad.setFrequency(cursor.getInt(5));
          ad.setStart_date(cursor.getString(6));
          ad.setEnd_date(cursor.getString(7));
          ad.setMedia_url(cursor.getString(8));
          ad.setAd_display_mode(cursor.getInt(9));
          ad.setCompany_name(cursor.getString(10));
          ad.setAd_message(cursor.getString(11));
          ad.setAd_url(cursor.getString(13));
          ad.setVideo_image_url(cursor.getString(14));
          ad.setIs_skippable(cursor.getInt(15) == 1);
          ad.setVideo_duration(cursor.getInt(17));
          ad.setSplash_timeout(cursor.getInt(18));
          ad.setTobe_shown_in_video(cursor.getInt(20) == 1);
          ad.setVideo_duration_threshold(cursor.getInt(21));
          ad.setTag_url(cursor.getString(22));
          ad.setCid(cursor.getInt(23));
          ad.setServe_id(cursor.getInt(24));

          cursor.moveToNext();
        }

        cursor.close();
      } catch (Exception e) {
      }

    }

    return ad;
  }

  /**
   * Same IN (1, movie_id) construction as the trailer query, without the duration and in-video
   * conditions; for movie_id 0 the list is just (1). A default object is returned when no unshown
   * category 3 row matches.
   */
  public MultiAdvertisementPost getSingleVideoAd(long movie_id) {

    String query = "";

    if (movie_id > 0) {
      query = query
          + "select * from advertisement_type_module where ad_category = 3 and is_ad_shown = 0 and movie_id IN(1,"
          + movie_id;
    } else {
      query = query
          + "select * from advertisement_type_module where ad_category = 3 and is_ad_shown = 0 and movie_id IN(1";

    }

    // The closing parenthesis is added here for both branches, followed by ordering on movie_id
    // ahead of limit 1.
    query = query + ") ORDER BY movie_id limit 1";

    Cursor cursor = db.getDataFromDB(query);

    MultiAdvertisementPost ad = new MultiAdvertisementPost();

    if (cursor != null) {

      try {

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          ad.setId(cursor.getInt(0));
          ad.setAd_id(cursor.getLong(1));
          ad.setPost_title(cursor.getString(2));
          ad.setAd_category(cursor.getInt(3));
          ad.setAd_type(cursor.getInt(4));
          ad.setFrequency(cursor.getInt(5));
          ad.setStart_date(cursor.getString(6));
          ad.setEnd_date(cursor.getString(7));
          ad.setMedia_url(cursor.getString(8));
          ad.setAd_display_mode(cursor.getInt(9));
          ad.setCompany_name(cursor.getString(10));
          ad.setAd_message(cursor.getString(11));
          ad.setAd_url(cursor.getString(13));
          ad.setVideo_image_url(cursor.getString(14));
          ad.setIs_skippable(cursor.getInt(15) == 1);
          ad.setVideo_duration(cursor.getInt(17));
          ad.setTobe_shown_in_video(cursor.getInt(20) == 1);
          ad.setVideo_duration_threshold(cursor.getInt(21));
          ad.setTag_url(cursor.getString(22));
          ad.setCid(cursor.getInt(23));
          ad.setServe_id(cursor.getInt(24));

          cursor.moveToNext();
        }

        cursor.close();
      } catch (Exception e) {
      }

    }

    return ad;
  }

  /**
   * Returns the unshown ad_category 1 row with the lowest frequency, or a default object when
   * there is none.
   */
  public MultiAdvertisementPost getSingleBannerAd() {

    String query =
        "select * from advertisement_type_module where ad_category = 1 and is_ad_shown = 0 ORDER BY frequency limit 1";

    Cursor cursor = db.getDataFromDB(query);

    MultiAdvertisementPost ad = new MultiAdvertisementPost();

    if (cursor != null) {

      try {

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          ad.setId(cursor.getInt(0));
          ad.setAd_id(cursor.getLong(1));
          ad.setPost_title(cursor.getString(2));
          ad.setAd_category(cursor.getInt(3));
          ad.setAd_type(cursor.getInt(4));
          ad.setFrequency(cursor.getInt(5));
          ad.setStart_date(cursor.getString(6));
          ad.setEnd_date(cursor.getString(7));
          ad.setMedia_url(cursor.getString(8));
          ad.setAd_display_mode(cursor.getInt(9));
          ad.setCompany_name(cursor.getString(10));
          ad.setAd_message(cursor.getString(11));
          ad.setAd_url(cursor.getString(13));
          ad.setVideo_image_url(cursor.getString(14));
          ad.setIs_skippable(cursor.getInt(15) == 1);
          ad.setVideo_duration(cursor.getInt(17));
          ad.setTag_url(cursor.getString(22));
          ad.setCid(cursor.getInt(23));
          ad.setServe_id(cursor.getInt(24));

          cursor.moveToNext();
        }

        cursor.close();
      } catch (Exception e) {
      }

    }

    return ad;
  }

  /**
   * Returns category 1 and 3 ads linked to movie 1 or the given movie, ordered by movie_id, then
   * frequency. Category 3 rows are kept only when column 25, read as toBeShownInBanner, is 1, and
   * they take media from column 14; other rows use column 8. Null is returned only for a null
   * cursor or a mapping exception.
   */
  public ArrayList<MultiAdvertisementPost> getBannerAds(long movie_id) {

    String query = "";
    if (movie_id > 0) {
      query = query
          + "select * from advertisement_type_module where ad_category IN (1,3) and movie_id IN (1,"
          + movie_id;
    } else {
      query = query
          + "select * from advertisement_type_module where ad_category IN (1,3) and movie_id IN (1";
    }

    // group by ad_id gives one row per ad_id, and because select * has no aggregate to choose
    // among a group's rows, SQLite takes the other columns from one arbitrary row of the group.
    query = query + ") group by ad_id ORDER BY movie_id,frequency";
    Cursor cursor = db.getDataFromDB(query);

    try {
      new SimpleDateFormat("yyyyMMdd", Locale.US);

      if (cursor != null) {
        ArrayList<MultiAdvertisementPost> adds = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

          // Category 3 rows become banner entries with the banner flag true; any other category,
          // here only 1, is added with the flag false.
          if (cursor.getInt(3) == 3) {
            boolean toBeShownInBanner = cursor.getInt(25) == 1;

            if (toBeShownInBanner) {
              MultiAdvertisementPost post = new MultiAdvertisementPost();
              post.setId(cursor.getInt(0));
              post.setAd_id(cursor.getLong(1));
              post.setMedia_url(cursor.getString(14));
              post.setAd_url(cursor.getString(13));
              post.setServe_id(cursor.getLong(24));
              post.setTobe_shown_in_banner(true);
              adds.add(post);
            }
          } else {
            MultiAdvertisementPost post = new MultiAdvertisementPost();
            post.setId(cursor.getInt(0));
            post.setAd_id(cursor.getLong(1));
            post.setMedia_url(cursor.getString(8));
            post.setAd_url(cursor.getString(13));
            post.setServe_id(cursor.getLong(24));
            post.setTag_url(cursor.getString(22));
            post.setTobe_shown_in_banner(false);
            adds.add(post);
          }

          cursor.moveToNext();
        }
        cursor.close();
        return adds;
      }
    } catch (Exception e) {
    }

    return null;
  }

  /**
   * Unshown category 1 ads for movie 1 or the given movie, one per ad_id; the query already limits
   * the category, so the check on column 3 in the loop passes every row.
   */
  public ArrayList<MultiAdvertisementPost> getBannerUnwatchedNormalAds(long movie_id) {

    String query = "";
    if (movie_id > 0) {
      query = query
          + "select * from advertisement_type_module where ad_category =1 and is_ad_shown = 0 and movie_id IN (1 ,"
          + movie_id;
    } else {
      query = query
          + "select * from advertisement_type_module where ad_category =1 and is_ad_shown = 0 and movie_id IN (1 ";
    }

    query = query + ") group by ad_id ORDER BY movie_id,frequency";
    Cursor cursor = db.getDataFromDB(query);

    try {
      new SimpleDateFormat("yyyyMMdd", Locale.US);

      if (cursor != null) {
        ArrayList<MultiAdvertisementPost> adds = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

          // Only id, ad ids, category, type, media, URL and serve_id are mapped for these banner
          // entries.
          if (cursor.getInt(3) == 1) {
            MultiAdvertisementPost post = new MultiAdvertisementPost();
            post.setId(cursor.getInt(0));
            post.setAd_id(cursor.getLong(1));
            post.setAd_category(cursor.getInt(3));
            post.setAd_type(cursor.getInt(4));
            post.setMedia_url(cursor.getString(8));
            post.setAd_url(cursor.getString(13));
            post.setServe_id(cursor.getLong(24));
            post.setTobe_shown_in_banner(false);
            adds.add(post);

          }

          cursor.moveToNext();
        }
        cursor.close();
        return adds;
      }
    } catch (Exception e) {
    }

    return null;
  }

  /**
   * Same as getBannerUnwatchedNormalAds without the is_ad_shown condition, so category 1 ads that
   * are already marked shown are included.
   */
  public ArrayList<MultiAdvertisementPost> getBannerAllNormalAds(long movie_id) {

    String query = "";
    if (movie_id > 0) {
      query = query
          + "select * from advertisement_type_module where ad_category =1 and movie_id IN (1 ,"
          + movie_id;
    } else {
      query = query
          + "select * from advertisement_type_module where ad_category =1 and movie_id IN (1 ";
    }

    query = query + ") group by ad_id ORDER BY movie_id,frequency";
    Cursor cursor = db.getDataFromDB(query);

    try {
      new SimpleDateFormat("yyyyMMdd", Locale.US);

      if (cursor != null) {
        ArrayList<MultiAdvertisementPost> adds = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

          if (cursor.getInt(3) == 1) {
            MultiAdvertisementPost post = new MultiAdvertisementPost();
            post.setId(cursor.getInt(0));
            post.setAd_id(cursor.getLong(1));
            post.setAd_category(cursor.getInt(3));
            // getInt reads the stored value of column 4, not its SQLite storage type.
            post.setAd_type(cursor.getInt(4));
            post.setMedia_url(cursor.getString(8));
            post.setAd_url(cursor.getString(13));
            post.setServe_id(cursor.getLong(24));
            post.setTobe_shown_in_banner(false);
            adds.add(post);

          }

          cursor.moveToNext();
        }
        cursor.close();
        return adds;
      }
    } catch (Exception e) {
    }

    return null;
  }

  /**
   * Unshown category 3 ads for movie 1 or the given movie, keeping only rows whose column 25 is 1;
   * column 14 goes to video_image_url, and the banner flag is set to true.
   */
  public ArrayList<MultiAdvertisementPost> getBannerUnwatchedVideoAds(long movie_id) {

    String query = "";
    if (movie_id > 0) {
      query = query
          + "select * from advertisement_type_module where ad_category =3 and is_ad_shown = 0 and movie_id IN (1,"
          + movie_id;
    } else {
      query = query
          + "select * from advertisement_type_module where ad_category =3 and is_ad_shown = 0 and movie_id IN (1";
    }

    query = query + ") group by ad_id ORDER BY movie_id,frequency";
    Cursor cursor = db.getDataFromDB(query);

    try {
      new SimpleDateFormat("yyyyMMdd", Locale.US);

      if (cursor != null) {
        ArrayList<MultiAdvertisementPost> adds = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

          // Both the category and the column 25 value must match, so a category 3 ad not marked
          // for banners is dropped here.
          if (cursor.getInt(3) == 3 && cursor.getInt(25) == 1) {
            MultiAdvertisementPost post = new MultiAdvertisementPost();
            post.setId(cursor.getInt(0));
            post.setAd_id(cursor.getLong(1));
            post.setAd_category(cursor.getInt(3));
            post.setAd_type(cursor.getInt(4));
            post.setVideo_image_url(cursor.getString(14));
            post.setAd_url(cursor.getString(13));
            post.setServe_id(cursor.getLong(24));
            post.setTag_url(cursor.getString(22));
            post.setTobe_shown_in_banner(true);
            adds.add(post);
          }

          cursor.moveToNext();
        }
        cursor.close();
        return adds;
      }
    } catch (Exception e) {
    }

    return null;
  }

  /**
   * All category 3 ads for movie 1 or the given movie whose column 25 is 1, whether already shown
   * or not.
   */
  public ArrayList<MultiAdvertisementPost> getBannerAllVideoAds(long movie_id) {

    String query = "";
    if (movie_id > 0) {
      query = query
          + "select * from advertisement_type_module where ad_category =3 and movie_id IN (1,"
          + movie_id;
    } else {
      query = query
          + "select * from advertisement_type_module where ad_category =3 and movie_id IN (1";
    }

    query = query + ") group by ad_id ORDER BY movie_id,frequency";
    Cursor cursor = db.getDataFromDB(query);

    try {
      new SimpleDateFormat("yyyyMMdd", Locale.US);

      if (cursor != null) {
        ArrayList<MultiAdvertisementPost> adds = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

          if (cursor.getInt(3) == 3 && cursor.getInt(25) == 1) {
            MultiAdvertisementPost post = new MultiAdvertisementPost();
            post.setId(cursor.getInt(0));
            post.setAd_id(cursor.getLong(1));
            post.setAd_category(cursor.getInt(3));
            post.setAd_type(cursor.getInt(4));
            post.setVideo_image_url(cursor.getString(14));
            post.setAd_url(cursor.getString(13));
            post.setServe_id(cursor.getLong(24));
            post.setTag_url(cursor.getString(22));
            post.setTobe_shown_in_banner(true);
            adds.add(post);
          }

          cursor.moveToNext();
        }
        cursor.close();
        return adds;
      }
    } catch (Exception e) {
    }

    return null;
  }

  /**
   * Returns the unshown ads of one category in internal_id order, keeping a row only when the
   * current time lies strictly between start_date and end_date parsed as yyyyMMdd. A date that
   * fails to parse ends the whole call with null.
   */
  public ArrayList<MultiAdvertisementPost> getAdsByType(int type) {
    boolean status;
    String query =
        "select * from advertisement_type_module where ad_category = " + type
            + " and is_ad_shown = 0 ORDER BY internal_id";
    Cursor cursor = db.getDataFromDB(query);

    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

      if (cursor != null) {
        ArrayList<MultiAdvertisementPost> adds = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          Date startDate = sdf.parse(cursor.getString(6));
          Date endDate = sdf.parse(cursor.getString(7));
          Date currentDate = new Date();

          // yyyyMMdd parses to midnight at the start of the day, so an ad drops out as soon as its
          // end day begins, and the start day counts only after that midnight.
          status = currentDate.after(startDate) && currentDate.before(endDate);

          if (status) {
            MultiAdvertisementPost post = new MultiAdvertisementPost();

            post.setId(cursor.getInt(0));
            post.setAd_id(cursor.getLong(1));
            post.setPost_title(cursor.getString(2));
            post.setAd_category(cursor.getInt(3));
            post.setAd_type(cursor.getInt(4));
            post.setFrequency(cursor.getInt(5));
            post.setStart_date(cursor.getString(6));
            post.setEnd_date(cursor.getString(7));
            post.setMedia_url(cursor.getString(8));
            post.setAd_display_mode(cursor.getInt(9));
            post.setCompany_name(cursor.getString(10));
            post.setAd_message(cursor.getString(11));
            // This reader takes ad_url, video image and skippable from columns 13 to 15, as the
            // single-ad readers do.
            post.setAd_url(cursor.getString(13));
            post.setVideo_image_url(cursor.getString(14));
            post.setIs_skippable(cursor.getInt(15) == 1);
            post.setTag_url(cursor.getString(22));
            post.setCid(cursor.getInt(23));
            post.setServe_id(cursor.getLong(24));

            adds.add(post);

          }

          cursor.moveToNext();
        }
        cursor.close();
        return adds;
      }
    } catch (ParseException e) {
    }

    return null;
  }

  /**
   * Reads active rows from advertisement, ordered High, Medium, Low by the CASE expression. Any
   * other frequency gives NULL, which SQLite sorts before 0 in ascending order. It then applies
   * the same strict date window as getAdsByType to columns 4 and 5.
   */
  public ArrayList<Advertisement> getAdsFromDB() {

    String query =
        "select * from advertisement where is_active = 1 ORDER BY CASE WHEN frequency = 'High' THEN 0 WHEN frequency = 'Medium' THEN 1 WHEN frequency = 'Low' THEN 2 END";

    Cursor cursor = db.getDataFromDB(query);

    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

      if (cursor != null) {
        ArrayList<Advertisement> adds = new ArrayList<Advertisement>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          Date startDate = sdf.parse(cursor.getString(4));
          Date endDate = sdf.parse(cursor.getString(5));

          Date currentDate = new Date();
          boolean status = currentDate.after(startDate) && currentDate.before(endDate);

          if (status) {
            Advertisement post = new Advertisement();

            post.setId(cursor.getLong(0));
            post.setTitle(cursor.getString(1));

            AdvertisementCustomField postCustomField = new AdvertisementCustomField();
            postCustomField.setAd_type(cursor.getString(2));
            postCustomField.setFrequency(cursor.getString(3));
            postCustomField.setStart_date(cursor.getString(4));
            postCustomField.setEnd_date(cursor.getString(5));
            AdMediaFile file = new AdMediaFile();
            file.setUrl(cursor.getString(6));
            postCustomField.setMedia_file(file);
            postCustomField.setCompany_name(cursor.getString(7));
            postCustomField.setAd_message(cursor.getString(8));
            postCustomField.setAd_url(cursor.getString(10));
            postCustomField.setIs_active((cursor.getInt(11) == 1));

            post.setCustom_fields(postCustomField);
            // Column 9 holds the downloaded flag as text, the same value isAdDownloaded compares
            // with "true".
            post.setIsDownloaded(cursor.getString(9));

            adds.add(post);
          }

          cursor.moveToNext();
        }
        cursor.close();
        return adds;
      }
    } catch (ParseException e) {
    }

    return null;
  }

  /**
   * True when column 9 of the ad's advertisement row equals "true" ignoring case; a missing row, a
   * null column or any other exception makes it false.
   */
  public boolean isAdDownloaded(Advertisement ad) {
    try {
      String query = "select * from advertisement where id = " + ad.getId();

      Cursor cursor = db.getDataFromDB(query);

      if (cursor == null)
        return false;

      cursor.moveToFirst();

      // equalsIgnoreCase means "TRUE" and "True" count as downloaded, while "1" or "yes" do not.
      if (cursor.getString(9).equalsIgnoreCase("true")) {
        cursor.close();
        return true;
      } else {
        cursor.close();
        return false;
      }

    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Same test on advertisement_type_module, reading the text flag in column 12 of the row whose id
   * equals the post's id; any exception yields false.
   */
  public boolean isAdDownloaded(MultiAdvertisementPost ad) {
    try {
      String query = "select * from advertisement_type_module where id = " + ad.getId();

      Cursor cursor = db.getDataFromDB(query);

      if (cursor == null)
        return false;

      cursor.moveToFirst();

      if (cursor.getString(12).equalsIgnoreCase("true")) {
        cursor.close();
        return true;
      } else {
        cursor.close();
        return false;
      }

    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Returns every audio track of the movie with all seven stored fields.
   */
  public ArrayList<MovieAudioTrack> getMovieAudioFromDB(long movie_id) {
    ArrayList<MovieAudioTrack> audios = new ArrayList<>();

    String query = "select * from movie_audio where movie_id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        MovieAudioTrack movieAudio = new MovieAudioTrack();
        movieAudio.setLanguage(cursor.getString(1));
        movieAudio.setTrack(cursor.getString(2));
        movieAudio.setSubtitles(cursor.getString(3));
        movieAudio.setAssistive_listening_track(cursor.getString(4));
        movieAudio.setDescriptive_assistive_listening_track(cursor.getString(5));
        movieAudio.setDescriptive_audio(cursor.getString(6));
        movieAudio.setLanguage_label(cursor.getString(7));

        audios.add(movieAudio);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return audios;
  }

  /**
   * Returns the track for one movie and language. If several rows match, the last one's values
   * remain; if none match, an empty MovieAudioTrack comes back rather than null.
   */
  public MovieAudioTrack getMovieAudioFromDB(long movie_id, String language) {

    String query =
        "select * from movie_audio where movie_id = " + movie_id + " and language = '"
            + escapeSqlString(language) + "'";

    MovieAudioTrack movieAudio = new MovieAudioTrack();

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {

        movieAudio.setLanguage(cursor.getString(1));
        movieAudio.setTrack(cursor.getString(2));
        movieAudio.setSubtitles(cursor.getString(3));
        movieAudio.setAssistive_listening_track(cursor.getString(4));
        movieAudio.setDescriptive_assistive_listening_track(cursor.getString(5));
        movieAudio.setDescriptive_audio(cursor.getString(6));
        movieAudio.setLanguage_label(cursor.getString(7));

        cursor.moveToNext();
      }

      cursor.close();
    }

    return movieAudio;
  }

  /**
   * Returns trailers in mindex order, restricted to rows whose language is 'all' or the locale
   * chosen below.
   */
  public ArrayList<VideoTrailers> getMovieTrailerFromDB(long movie_id, Context context) {
    ArrayList<VideoTrailers> videoTrailerList = new ArrayList<>();

    String language =
        Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected");
    // Only es and en are told apart: a stored ko becomes en, and a missing value (null) also
    // becomes en, so the query gets one of two fixed literals.
    language = "es".equals(language) ? "es" : "en";

    String query =
        "select * from lanlalin_movie_detail_trailer_video where movie_id = " + movie_id
            + " and language IN ('all','" + language + "') order by mindex";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        VideoTrailers trailer = new VideoTrailers();
        trailer.setId(cursor.getInt(0));
        trailer.setMovie_id(cursor.getLong(1));
        trailer.setName(cursor.getString(2));
        trailer.setDescription(cursor.getString(3));
        trailer.setTrailer(cursor.getString(4));
        trailer.setTrack(cursor.getString(5));
        trailer.setThumbnail(cursor.getString(6));
        trailer.setLanguage(cursor.getString(8));
        trailer.setTrailer_id(cursor.getLong(10));
        trailer.setDuration(cursor.getInt(11));
        trailer.setTag_url(cursor.getString(12));

        videoTrailerList.add(trailer);
        cursor.moveToNext();
      }

      cursor.close();
    }

    return videoTrailerList;
  }

  /**
   * Returns the cast in mindex order; only name and picture are mapped back.
   */
  public ArrayList<CastDetail> getMovieCastFromDB(long movie_id) {
    ArrayList<CastDetail> movieCast = new ArrayList<>();

    String query =
        "select * from te_movie_cast_detail where movie_id = " + movie_id + "  order by mindex";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        CastDetail cast = new CastDetail();
        cast.setName(cursor.getString(1));
        cast.setPicture(cursor.getString(2));

        movieCast.add(cast);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return movieCast;
  }

  /**
   * Returns photos whose lang is 'all' or the es/en choice made from the stored locale, in mindex
   * order.
   */
  public ArrayList<MoviePhoto> getMoviePhotoFromDB(long movie_id, Context context) {
    ArrayList<MoviePhoto> moviePhotos = new ArrayList<>();

    String language =
        Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected");
    language = "es".equals(language) ? "es" : "en";

    String query =
        "select * from te_movie_photo_detail where movie_id = " + movie_id
            + " and lang IN ('all','" + language + "') order by mindex";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        MoviePhoto photo = new MoviePhoto();
        photo.setPhoto_id(cursor.getLong(1));
        photo.setLang(cursor.getString(2));
        photo.setPhoto(cursor.getString(3));

        moviePhotos.add(photo);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return moviePhotos;
  }

  /**
   * Returns the pairs from columns 1 and 2; if a read throws, the pairs collected before it are
   * returned.
   */
  public ArrayList<WrongSyncParams> getWrongSyncParamsDB(long movie_id) {
    ArrayList<WrongSyncParams> wrongSyncParams = new ArrayList<>();

    try {
      String query =
          "select * from lanlalin_movie_wrong_sync_params_table where movie_id = " + movie_id;

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          WrongSyncParams wrongsyn = new WrongSyncParams();
          wrongsyn.setStartValue(cursor.getLong(1));
          wrongsyn.setEndValue(cursor.getLong(2));

          wrongSyncParams.add(wrongsyn);
          cursor.moveToNext();
        }

        cursor.close();
      }

    } catch (Exception e) {

    }
    return wrongSyncParams;
  }

  /**
   * Returns the distinct language codes across every movie's audio tracks, in the order SQLite
   * returns them.
   */
  public ArrayList<String> getMovieLanguages() {
    ArrayList<String> languages = new ArrayList<>();

    try {
      String query = "select DISTINCT  language from movie_audio";

      Cursor cursor = db.getDataFromDB(query);

      if (cursor != null) {
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          languages.add(cursor.getString(0));

          cursor.moveToNext();
        }

        cursor.close();
      }

    } catch (Exception e) {

    }
    return languages;
  }

  /**
   * A lighter mapping than getMovieAudioFromDB: only language, track, subtitles and label are set.
   */
  public ArrayList<MovieAudioTrack> getMovieAudios(long movie_id) {
    ArrayList<MovieAudioTrack> audios = new ArrayList<>();

    String query = "select * from movie_audio where movie_id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        MovieAudioTrack audio = new MovieAudioTrack();
        audio.setLanguage(cursor.getString(1));
        audio.setTrack(cursor.getString(2));
        audio.setSubtitles(cursor.getString(3));
        audio.setLanguage_label(cursor.getString(7));

        audios.add(audio);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return audios;
  }

  /**
   * Returns the display names from column 1 of languages, in table order.
   */
  public ArrayList<String> getPreferredLanguages() {
    ArrayList<String> languages = new ArrayList<>();

    Cursor cursor = db.getDataFromDB("select  * from languages");

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        languages.add(cursor.getString(1));

        cursor.moveToNext();
      }

      cursor.close();
    }

    return languages;
  }

  /**
   * Inserts each non-null comment into movie_comments within one transaction. The name comes from
   * the author's first and last names when an author exists, otherwise from the comment's name.
   * When that name equals the given email ignoring case, a rated_movie row is added too.
   */
  private boolean addMovieCommentsInDB(long movie_id, ArrayList<MovieComment> comments,
                                       String email) {
    if (movie_id < 0)
      return false;

    if (comments == null || comments.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    ContentValues contentValues1 = new ContentValues();
    try {
      db.beginTransaction();

      for (MovieComment comment : comments) {
        if (comment != null) {
          contentValues.clear();
          // A null content is stored as an empty string.
          if (comment.getContent() == null || comment.getContent().length() < 0)
            comment.setContent("");

          contentValues.put("id", comment.getId());
          contentValues.put("movie_id", movie_id);
          contentValues.put("rating", comment.getRating());
          // With an author, the name is first and last joined by one space, e.g. Ana and Ruiz give
          // "Ana Ruiz".
          if (comment.getAuthor() != null)
            contentValues.put("name", comment.getAuthor()
                .getFirst_name() + " " + comment.getAuthor().getLast_name());
          else
            contentValues.put("name", comment.getName());

          contentValues.put("date", comment.getDate());
          contentValues.put("content", comment.getContent());
          // The email column receives the comment's name, which is what getMovieComment later
          // matches against.
          contentValues.put("email", comment.getName());

          // A case-insensitive match marks the movie as reviewed through rated_movie, so
          // isMovieReviewed becomes true for this user.
          if (comment.getName().equalsIgnoreCase(email)) {
            contentValues1.clear();
            contentValues1.put("movie_id", movie_id);
            db.insertInTable("rated_movie", contentValues1);
          }

          db.insertInTable("movie_comments", contentValues);
        }
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Replaces the single user row: clearUserTable runs first, outside the transaction, then every
   * login field is inserted.
   */
  public boolean addUserDataInDB(LoginDetail user) {

    clearUserTable();

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.put("id", user.getId());
      contentValues.put("first_name", user.getFirst_name());
      contentValues.put("last_name", user.getLast_name());
      contentValues.put("auth_type", user.getAuth_type());
      contentValues.put("city", user.getCity());
      contentValues.put("state", user.getState());
      contentValues.put("country", user.getCountry());
      contentValues.put("username", user.getUsername());
      contentValues.put("email", user.getEmail());
      contentValues.put("device_id", user.getDevice_id());
      contentValues.put("preferred_language", user.getPreferred_language());
      contentValues.put("latitude", user.getLatitude());
      contentValues.put("longitude", user.getLongitude());
      // The mobile number loses parentheses, hyphens, spaces and plus signs, e.g. "+1 (23) 456-78"
      // becomes "12345678"; an empty or null number leaves the column unset.
      if (user.getTe_user_mobile() != null && user.getTe_user_mobile().length() > 0) {
        contentValues
            .put("te_user_mobile", user.getTe_user_mobile().replace("(", "")
                .replace(")", "").replace("-", "").replace(" ", "").replace("+", ""));
      }

      db.insertInTable("user", contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Returns recent places, newest time first; column 0 becomes the place id and column 1 the city.
   */
  public ArrayList<DataModel> getRecentSearch() {
    ArrayList<DataModel> models = new ArrayList<>();
    Cursor cursor = db.getDataFromDB("select * from location_recent ORDER BY time desc");

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        DataModel model = new DataModel();
        model.setCity(cursor.getString(1));
        model.setPlaceId(cursor.getString(0));

        models.add(model);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return models;
  }

  /**
   * For a place_id already stored, refreshes its time; for a new one, inserts it and then trims
   * the table to the five newest. Returns the helper's update or insert result, and false for null
   * input.
   */
  public boolean addRecentSearch(DataModel place) {

    if (place == null)
      return false;

    boolean done = false;

    String query =
        "select * from location_recent where place_id = '" + escapeSqlString(place.getPlaceId())
            + "'";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {

      // A matching row means only its time is refreshed, so a repeated search moves the place to
      // the top without adding a duplicate.
      if (cursor.getCount() > 0) {

        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put("time", System.currentTimeMillis());

        String whereClause = " place_id = '" + escapeSqlString(place.getPlaceId()) + "'";

        done = db.updateTable("location_recent", whereClause, contentValues);
      } else {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", System.currentTimeMillis());
        contentValues.put("place_id", place.getPlaceId());
        contentValues.put("description", place.getCity());

        done = db.insertInTable("location_recent", contentValues);

        // The statement keeps the five place_ids with the latest time and deletes every other row;
        // with six rows stored, the oldest one goes.
        Cursor cursor1 =
            db.getDataFromDB("DELETE from location_recent where place_id NOT IN (SELECT place_id from location_recent ORDER BY time DESC LIMIT 5)");

        cursor1.close();
      }
    } else {
      // On this path the insert gets its own transaction, followed by the same five-row trim.
      ContentValues contentValues = new ContentValues();
      contentValues.put("time", System.currentTimeMillis());
      contentValues.put("place_id", place.getPlaceId());
      contentValues.put("description", place.getCity());

      try {
        db.beginTransaction();

        done = db.insertInTable("location_recent", contentValues);

        db.successfullTransaction();
      } finally {
        db.endTransaction();
      }

      Cursor cursor1 =
          db.getDataFromDB("DELETE from location_recent where place_id NOT IN ( SELECT place_id from location_recent ORDER BY time DESC LIMIT 5)");

      cursor1.close();
    }

    return done;
  }

  /**
   * Updates the profile columns with a null where clause, so every user row changes;
   * addUserDataInDB clears the table before inserting, leaving one row.
   */
  public boolean updateUserDataInDB(UserProfile up) {

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.put("first_name", up.getFirst_name());
      contentValues.put("last_name", up.getLast_name());
      contentValues.put("city", up.getCity());
      contentValues.put("state", up.getState());
      contentValues.put("country", up.getCountry());
      contentValues.put("email", up.getEmail());
      contentValues.put("preferred_language", up.getPreferred_language());
      contentValues.put("te_user_mobile", up.getTe_user_mobile());

      // The null where clause targets every user row.
      db.updateTable("user", null, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Maps the first user row and skips column 7; an empty table returns a LoginDetail with default
   * fields.
   */
  public LoginDetail getUserLogInDetail() {
    LoginDetail loginDetailUser = new LoginDetail();
    Cursor cursor = db.getDataFromDB("select * from user");

    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();

      loginDetailUser.setId(cursor.getLong(0));
      loginDetailUser.setFirst_name(cursor.getString(1));
      loginDetailUser.setLast_name(cursor.getString(2));
      loginDetailUser.setAuth_type(cursor.getString(3));
      loginDetailUser.setCity(cursor.getString(4));
      loginDetailUser.setState(cursor.getString(5));
      loginDetailUser.setCountry(cursor.getString(6));
      loginDetailUser.setEmail(cursor.getString(8));
      loginDetailUser.setDevice_id(cursor.getString(9));
      loginDetailUser.setPreferred_language(cursor.getString(10));
      loginDetailUser.setLatitude(cursor.getDouble(11));
      loginDetailUser.setLongitude(cursor.getDouble(12));
      loginDetailUser.setTe_user_mobile(cursor.getString(13));

      cursor.close();
    }

    return loginDetailUser;
  }

  /**
   * True when any show of the movie falls on or after today's local date; date() with 'localtime'
   * converts both sides, so a show later today still counts.
   */
  public boolean isAnyShowAvailable(long movie_id) {
    boolean status = false;
    String query =
        "select theater_id from movie_show_time where movie_id = " + movie_id
            + " and date(show_time,'localtime') >=  date('now','localtime')";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        status = true;
        cursor.moveToNext();
      }

      cursor.close();
    }

    return status;
  }

  /**
   * Returns the first show_time in ascending text order, the earliest for a uniform format, or
   * null when the movie has none.
   */
  public String getLatestShowDate(long movie_id) {
    String query =
        "select show_time from movie_show_time where movie_id = " + movie_id + " order by show_time";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      if (cursor.getCount() > 0) {
        return cursor.getString(0);
      } else
        return null;

    } else
      return null;

  }

  /**
   * Groups a movie's show times by theater for rows whose show_time text starts with month.
   * strftime gives two-digit strings, so a 19:05 show yields hours "19" and minutes "05". Lists
   * follow show_time order.
   */
  public HashMap<Long, ArrayList<MovieTime>> getMovieShowsTime(long movie_id, int filter, String month) {
    Log.d("TAGTAG", "monthhhhh:::" + month);

    HashMap<Long, ArrayList<MovieTime>> timeList = new HashMap<>();

    String query =
        "select theater_id,strftime('%H',show_time) as hour_time,strftime('%M',show_time) as minute_time from movie_show_time where movie_id = "
            + movie_id + " and show_time like '" + escapeSqlString(month) + "%' order by show_time";

    Cursor cursor = db.getDataFromDB(query);
    if (cursor != null) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {

        // Takes the theater's list or starts a new one; the put below stores a new list, and
        // storing an existing one again changes nothing.
        ArrayList<MovieTime> movieTime = timeList.get(cursor.getLong(0));

        if (movieTime == null) {
          movieTime = new ArrayList<>();
        }

        MovieTime time = new MovieTime();
        time.setHours(cursor.getString(1));
        time.setMinutes(cursor.getString(2));

        movieTime.add(time);

        timeList.put(cursor.getLong(0), movieTime);

        cursor.moveToNext();
      }

      cursor.close();
    }

    return timeList;
  }

  /**
   * Returns the distinct theater ids of shows whose show_time starts with month, e.g. a year-month
   * prefix.
   */
  private ArrayList<Long> getTheaterIdsForMovie(long movie_id, int filter, String month) {
    ArrayList<Long> theaters = new ArrayList<>();

    String query =
        "select DISTINCT  theater_id from movie_show_time where movie_id = " + movie_id
            + " and show_time like '" + escapeSqlString(month) + "%'";

    Cursor cursor = db.getDataFromDB(query);
    if (cursor != null) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {

        theaters.add(cursor.getLong(0));

        cursor.moveToNext();
      }

      cursor.close();
    }

    return theaters;
  }

  /**
   * Returns all distinct theater ids that have any show time for the movie.
   */
  private ArrayList<Long> getTheaterIdsForMovie(long movie_id) {
    ArrayList<Long> theaters = new ArrayList<>();

    String query = "select DISTINCT  theater_id from movie_show_time where movie_id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);
    if (cursor != null) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {

        theaters.add(cursor.getLong(0));

        cursor.moveToNext();
      }

      cursor.close();
    }

    return theaters;
  }

  /**
   * Returns catalog rows in table order; getMovieFromCursor marks each with its downloaded
   * languages, taken from the status 2 list.
   */
  public ArrayList<MoviePost> getMovieList() {
    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    Cursor cursor = db.getDataFromDB("select * from movie");

    if (cursor != null) {
      return getMovieFromCursor(cursor, downloadedMovies);
    } else
      return null;

  }

  /**
   * Returns the status 2 rows, most recent downloaded_on first, or null when the cursor is null.
   */
  public ArrayList<MoviePost> getDownloadedMovieList() {
    Cursor cursor =
        db.getDataFromDB("select * from downloaded_movie where status = 2 ORDER BY downloaded_on DESC");
    if (cursor != null) {
      return getDownloadedMovieFromCursor(cursor);
    } else
      return null;

  }

  /**
   * Returns the status 3 rows in table order.
   */
  public ArrayList<MoviePost> getPreBookMovieList() {
    Cursor cursor = db.getDataFromDB("select * from downloaded_movie where status = 3");
    if (cursor != null) {
      return getDownloadedMovieFromCursor(cursor);
    } else
      return null;

  }

  /**
   * Returns the status 2 row with the smallest show_time, or null when none exists.
   */
  public MoviePost getDownloadedMovieByShow() {

    Cursor cursor =
        db.getDataFromDB("select * from downloaded_movie where status = 2 ORDER BY show_time");

    if (cursor != null) {
      ArrayList<MoviePost> moviePosts = getDownloadedMovieFromCursor(cursor);
      if (moviePosts != null && moviePosts.size() > 0)
        return moviePosts.get(0);
      else
        return null;
    } else
      return null;

  }

  /**
   * Returns all catalog movies, highest user rating first, each marked with its downloaded
   * languages.
   */
  public ArrayList<MoviePost> getMovieListSortedByRating() {
    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    // CAST to REAL makes text ratings sort as numbers, so 10 comes above 9.5, whereas as text "10"
    // would sort below "9.5".
    String query = "select * from movie ORDER BY CAST(user_rating as REAL) DESC";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getMovieFromCursor(cursor, downloadedMovies);
    } else
      return null;
  }

  /**
   * mpaa_rating is sorted as stored text, ascending.
   */
  public ArrayList<MoviePost> getMovieListSortedByMpaRating() {

    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    String query = "select * from movie ORDER BY mpaa_rating ASC";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getMovieFromCursor(cursor, downloadedMovies);
    } else
      return null;
  }

  /**
   * Sorts by primary language, and within one language by newest release_date.
   */
  public ArrayList<MoviePost> getMovieListSortedByLanguage() {

    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    String query = "select * from movie ORDER BY primary_language ASC,release_date DESC";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getMovieFromCursor(cursor, downloadedMovies);
    } else
      return null;
  }

  /**
   * Title order, with release_date DESC breaking ties between equal titles.
   */
  public ArrayList<MoviePost> getMovieListSortedByAlphabetically() {

    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    String query = "select * from movie ORDER BY title ASC,release_date DESC";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getMovieFromCursor(cursor, downloadedMovies);
    } else
      return null;
  }

  /**
   * Newest release_date first, compared as stored text.
   */
  public ArrayList<MoviePost> getMovieListSortedByReleaseDate() {

    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    String query = "select * from movie ORDER BY release_date DESC";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getMovieFromCursor(cursor, downloadedMovies);
    } else
      return null;
  }

  /**
   * Genre order, with newer releases first inside each genre.
   */
  public ArrayList<MoviePost> getMovieListSortedByGenere() {

    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    String query = "select * from movie ORDER BY genre ASC,release_date DESC";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getMovieFromCursor(cursor, downloadedMovies);
    } else
      return null;
  }

  /**
   * Wraps the theater with this id in a list, which is empty when the id is unknown.
   */
  public ArrayList<TheaterPost> getTheater(long theater_id, long movie_id) {

    String query = "select * from theaters where id = " + theater_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getTheaterFromCursor(cursor, 0, null, movie_id);

    } else
      return null;
  }

  /**
   * Queries the same single theater row as the two-argument form.
   */
  public ArrayList<TheaterPost> getTheater(long theater_id, Location location, long movie_id) {

    String query = "select * from theaters where id = " + theater_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      return getTheaterFromCursor(cursor, 0, null, movie_id);

    } else
      return null;
  }

  /**
   * Returns the message for one language_id and movie, one of en, es, zh, ko and pt as written by
   * addMovieWarningMessageInDB, or an empty string when no row exists.
   */
  public String getWarningMessageForMovie(long movie_id, String lang) {

    String query =
        "select message from lanlalin_warning_message where language_id = '"
            + escapeSqlString(lang) + "' and movie_id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    String message = "";

    if (cursor != null) {

      if (cursor == null)
        return null;

      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        message = cursor.getString(0);
      }

      cursor.close();
    }

    return message;
  }

  /**
   * Returns the first column of the first lanlalin_tnc_table row; an empty table makes the read
   * throw, and that path returns null.
   */
  public String getTnc() {

    String query = "select * from lanlalin_tnc_table";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {

      if (cursor == null)
        return null;

      try {
        cursor.moveToFirst();
        String message = cursor.getString(0);
        cursor.close();
        return message;
      } catch (Exception e) {
        return null;
      }

    } else
      return null;
  }

  /**
   * Returns FAQ rows for one language_id, with column 1 as the question title and column 2 as the
   * answer.
   */
  public ArrayList<FaqPost> getFaq(String languageCode) {

    String query =
        "select * from lanlalin_faq_table where language_id = '" + escapeSqlString(languageCode)
            + "'";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {

      if (cursor == null)
        return null;

      ArrayList<FaqPost> list = new ArrayList<>();
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        FaqPost post = new FaqPost();
        post.setTitle(cursor.getString(1));
        FaqCustomField faqCustomField = new FaqCustomField();
        faqCustomField.setAnswer(cursor.getString(2));
        post.setCustom_fields(faqCustomField);
        list.add(post);

        cursor.moveToNext();
      }

      cursor.close();
      return list;
    } else
      return null;

  }

  /**
   * Returns one catalog movie marked with its downloaded languages, or null when the id has no
   * row.
   */
  public MoviePost getMovie(long movie_id) {
    ArrayList<MoviePost> downloadedMovies = getDownloadedMovieList();

    String query = "select * from movie where id = " + movie_id;

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null && cursor.getCount() > 0) {
      return getMovieFromCursor(cursor, downloadedMovies).get(0);
    } else
      return null;

  }

  /**
   * Joins catalog ids with commas, e.g. rows 4, 9 and 12 give "4,9,12"; an empty table gives "".
   */
  public String getMovieIds() {
    String movieIds = "";
    String separator = "";

    Cursor cursor = db.getDataFromDB("select id from movie");

    if (cursor != null && cursor.getCount() > 0) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        movieIds = movieIds + separator + cursor.getLong(0);
        cursor.moveToNext();

        // The separator becomes a comma only after the first id, so the string has no leading
        // comma.
        separator = ",";
      }

      cursor.close();
    }

    return movieIds;
  }

  /**
   * Ids at or below zero return null without a query; otherwise returns the first status 2 row,
   * whatever its language.
   */
  public MoviePost getDownloadedMovie(long movie_id) {

    if (movie_id <= 0)
      return null;

    String query = "select * from downloaded_movie where id = " + movie_id + " and status = 2";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null && cursor.getCount() > 0) {
      return getDownloadedMovieFromCursor(cursor).get(0);
    } else
      return null;

  }

  public MoviePost getDownloadingMovie(long movie_id) {

    if (movie_id <= 0)
      return null;

    String query = "select * from downloaded_movie where id = " + movie_id + " and status = 1";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null && cursor.getCount() > 0) {
      return getDownloadedMovieFromCursor(cursor).get(0);
    } else
      return null;

  }

  public MoviePost getPreBookMovie(long movie_id) {

    if (movie_id <= 0)
      return null;

    String query = "select * from downloaded_movie where id = " + movie_id + " and status = 3";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null && cursor.getCount() > 0) {
      return getDownloadedMovieFromCursor(cursor).get(0);
    } else
      return null;

  }

  /**
   * Returns the status 2 row for one language. A negative id or an empty language returns null,
   * while id 0 is still queried, unlike the single-argument getDownloadedMovie.
   */
  public MoviePost getDownloadedMovie(long movie_if, String language) {

    if (movie_if < 0 || language == null || language.length() < 1)
      return null;

    String query =
        "select * from downloaded_movie where id = " + movie_if + " and downloaded_language = '"
            + escapeSqlString(language) + "'  and status = 2";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null && cursor.getCount() > 0) {
      return getDownloadedMovieFromCursor(cursor).get(0);
    } else
      return null;

  }

  /**
   * Returns the language codes of every status 2 row of the movie; null only when the cursor is
   * null.
   */
  public ArrayList<String> getDownloadedLangugesForMovie(long movie_id) {

    String query =
        "select downloaded_language from downloaded_movie where id = " + movie_id
            + " and status = 2";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      ArrayList<String> langList = new ArrayList<>();
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        langList.add(cursor.getString(0));

        cursor.moveToNext();
      }

      cursor.close();

      return langList;

    } else
      return null;

  }

  /**
   * Returns theaters for every id with a show time for the movie, joined into an IN list, e.g. ids
   * 3 and 8 give id IN (3,8). Null for a negative id or a movie with no show times.
   */
  public ArrayList<TheaterPost> getTheaterForMovies(long movie_id, Location location,
                                                    Context context) {

    if (movie_id < 0)
      return null;

    ArrayList<Long> theaterIds = getTheaterIdsForMovie(movie_id);

    if (theaterIds == null || theaterIds.size() < 1)
      return null;

    String query = "";
    query += "select * from theaters where id IN (";

    String separator = "";

    for (long id : theaterIds) {

      // The first id goes in without a comma; every later id is preceded by one.
      query += separator + id;
      separator = ",";
    }

    query += ")";

    Cursor cursor = db.getDataFromDB(query);
    if (cursor != null) {
      return getTheaterFromCursor(cursor, 0, null, movie_id);
    } else
      return null;

  }

  /**
   * Returns month-filtered theaters in order of stored distance, leaving out the theater already
   * set on moviePost. If that was the only theater, the list becomes IN (), which SQLite accepts,
   * and no rows match.
   */
  public ArrayList<TheaterPost> getTheaterForMovies(long movie_id, Context context, int filter,
                                                    String month, MoviePost moviePost) {

    if (movie_id < 0)
      return null;

    ArrayList<Long> theaterIds = getTheaterIdsForMovie(movie_id, filter, month);

    if (theaterIds == null || theaterIds.size() < 1)
      return null;

    String query = "";
    query += "select * from theaters where id IN (";

    String separator = "";

    for (long id : theaterIds) {
      if (moviePost != null) {
        // Theater ids equal to the post's current theater are skipped, and the separator only
        // changes once an id has been written.
        if (id != moviePost.getTheaterId()) {
          query += separator + id;
          separator = ",";
        }
      } else {
        query += separator + id;
        separator = ",";
      }
    }

    // distance is the miles value that addTheatersInDB stored, so nearer theaters come first.
    query += ") order by distance";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      // The preference value falls back to 3 when it is unset or not positive, and it is passed to
      // getTheaterFromCursor as its filter argument.
      int bannerAdDisplayConfig =
          Utility.getIntValueFromSharedPrefernce(context, "@lanlalin:banner_ad_display_config");
      if (bannerAdDisplayConfig <= 0)
        bannerAdDisplayConfig = 3;
      return getTheaterFromCursor(cursor, bannerAdDisplayConfig, context, movie_id);
    } else
      return null;

  }

  /**
   * Maps downloaded_movie rows by position: 0 to 11 catalog fields, 12 to 26 path, location, sync,
   * show and theater fields, 27 one_time_use, and 36 and 37 the two language labels. Closes the
   * cursor before returning.
   */
  private ArrayList<MoviePost> getDownloadedMovieFromCursor(Cursor cursor) {
    if (cursor == null)
      return null;

    ArrayList<MoviePost> list = new ArrayList<MoviePost>();
    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {
      MoviePost post = new MoviePost();
      post.setId(cursor.getLong(0));
      post.setTitle(cursor.getString(1));
      TheaterThumbnail thumbnail_images = new TheaterThumbnail();
      FullThumbnail full = new FullThumbnail();
      full.setUrl(cursor.getString(2));
      thumbnail_images.setFull(full);
      post.setThumbnail_images(thumbnail_images);
      MovieCustomField customField = new MovieCustomField();
      customField.setSynopsis(cursor.getString(3));
      customField.setDirector(cursor.getString(4));
      customField.setRelease_date(cursor.getString(5));
      customField.setDuration(cursor.getString(6));
      customField.setPrimary_language(cursor.getString(7));
      customField.setMpaa_rating(cursor.getString(8));
      customField.setGenre(cursor.getString(9));
      customField.setCast(cursor.getString(10));
      customField.setUser_rating(cursor.getString(11));
      customField.setPrimary_language_label(cursor.getString(36));
      post.setNativePath(cursor.getString(12));
      post.setIndexPath(cursor.getString(13));
      post.setMovieDownloadedLanguage(cursor.getString(14));
      post.setTheaterLat(cursor.getString(15));
      post.setTheaterLong(cursor.getString(16));
      post.setDownloadedOnTimeStamp(cursor.getLong(17));
      post.setSynLatitude(cursor.getDouble(18));
      post.setSyncLongitude(cursor.getDouble(19));
      post.setSyncStartTime(cursor.getLong(20));
      post.setPauseTime(cursor.getLong(21));
      post.setSrtFilePath(cursor.getString(22));
      post.setDownloadedShowTime(cursor.getLong(23));
      post.setTheaterId(cursor.getLong(24));
      post.setTrackExt(cursor.getString(25));
      post.setIs_anywhere((cursor.getInt(26) == 1));
      post.setMovieDownloadedLanguageLabel(cursor.getString(37));
      customField.setOne_time_use((cursor.getInt(27) == 1));
      post.setCustom_fields(customField);

      list.add(post);

      cursor.moveToNext();
    }

    cursor.close();

    return list;
  }

  /**
   * Deletes the status 2 row for each post's id and downloaded language, issuing one delete per
   * post.
   */
  public void deleteDownloadedMovies(ArrayList<MoviePost> movies) {

    for (MoviePost post : movies) {
      String where =
          " id = '" + post.getId() + "' and downloaded_language = '"
              + escapeSqlString(post.getMovieDownloadedLanguage()) + "' and status = 2";

      db.deleteRecordsFromTable("downloaded_movie", where);
    }

  }

  /**
   * Removes one language's status 2 row for the movie.
   */
  public void deleteDownloadedMovie(long movie_id, String language) {

    String where =
        " id = '" + movie_id + "' and downloaded_language = '" + escapeSqlString(language)
            + "' and status = 2";

    db.deleteRecordsFromTable("downloaded_movie", where);

  }

  /**
   * Removes every status 2 row of the movie, in all languages.
   */
  public void deleteDownloadedMovie(long movie_id) {

    String where = " id = '" + movie_id + "' and status = 2";

    db.deleteRecordsFromTable("downloaded_movie", where);

  }

  /**
   * Removes the movie's status 3 rows.
   */
  public void deletePreBookMovie(long movie_id) {

    String where = " id = '" + movie_id + "' and status = 3";

    db.deleteRecordsFromTable("downloaded_movie", where);

  }

  /**
   * Removes all status 3 rows, for every movie.
   */
  public void deletePreBookMovie() {

    String where = " status = 3";

    db.deleteRecordsFromTable("downloaded_movie", where);

  }

  /**
   * Removes the FAQ rows for one language_id.
   */
  public void deleteFaqs(String languageCode) {

    String where = " language_id = '" + escapeSqlString(languageCode) + "'";

    db.deleteRecordsFromTable("lanlalin_faq_table", where);

  }

  /**
   * Passes an empty where clause, so every terms row is targeted.
   */
  public void deleteTnc() {
    db.deleteRecordsFromTable("lanlalin_tnc_table", "");
  }

  /**
   * Returns each languages row as a key and display-name pair, in table order.
   */
  public ArrayList<Language> getPrefLanguage() {
    ArrayList<Language> languages = new ArrayList<>();

    Cursor cursor = db.getDataFromDB("select * from languages");

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Language language = new Language();
      language.setKey(cursor.getString(0));
      language.setLanguage(cursor.getString(1));

      languages.add(language);

      cursor.moveToNext();
    }

    cursor.close();
    return languages;
  }

  /**
   * Maps catalog rows and marks a movie as downloaded when any downloaded post has the same id,
   * collecting each matching language. E.g. movie 5 downloaded in en and es gets downloaded true
   * and languages [en, es]. With a null or empty downloaded list, downloaded stays false and the
   * language list is not set.
   */
  private ArrayList<MoviePost> getMovieFromCursor(Cursor cursor,
                                                  ArrayList<MoviePost> downloadedMovies) {
    if (cursor == null)
      return null;

    ArrayList<MoviePost> list = new ArrayList<MoviePost>();
    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {
      MoviePost post = new MoviePost();
      post.setId(cursor.getLong(0));
      post.setTitle(cursor.getString(1));

      ArrayList<String> langs = new ArrayList<>();

      // A movie without downloads still receives an empty language list whenever the downloaded
      // list is non-empty.
      if (downloadedMovies != null && downloadedMovies.size() > 0) {

        for (MoviePost post1 : downloadedMovies) {
          if (post1.getId() == post.getId()) {
            post.setDownloaded(true);

            langs.add(post1.getMovieDownloadedLanguage());
          }
        }

        post.setDownloadedLanguages(langs);
      }

      TheaterThumbnail thumbnail_images = new TheaterThumbnail();
      FullThumbnail full = new FullThumbnail();
      full.setUrl(cursor.getString(2));
      thumbnail_images.setFull(full);
      post.setThumbnail_images(thumbnail_images);
      MovieCustomField customField = new MovieCustomField();
      customField.setSynopsis(cursor.getString(3));
      customField.setDirector(cursor.getString(4));
      customField.setRelease_date(cursor.getString(5));
      customField.setDuration(cursor.getString(6));
      customField.setPrimary_language(cursor.getString(7));
      customField.setMpaa_rating(cursor.getString(8));
      customField.setGenre(cursor.getString(9));
      customField.setCast(cursor.getString(10));
      customField.setUser_rating(cursor.getString(11));
      customField.setPrimary_language_audio_track_index(cursor.getString(12));
      customField.setTrailer(cursor.getString(13));
      customField.setTrailer_youtube_video(cursor.getString(14));
      customField.setPrice(cursor.getString(15));
      customField.setOne_time_use((cursor.getInt(16) == 1));
      customField.setPre_book((cursor.getInt(17) == 1));
      customField.setPre_book((cursor.getInt(17) == 1));
      customField.setProduced_by(cursor.getString(18));
      customField.setReleased_on(cursor.getString(19));
      customField.setWritten_by(cursor.getString(20));
      customField.setDistributed_by(cursor.getString(21));
      customField.setRedirect(cursor.getString(22));
      customField.setPrimary_language_label(cursor.getString(23));
      post.setCustom_fields(customField);

      list.add(post);

      cursor.moveToNext();
    }

    cursor.close();

    return list;
  }

  /**
   * Returns the subscriptions whose date window contains today, using isWithinRange on columns 5
   * and 6.
   */
  public ArrayList<SubscriptionPost> getSubsriptionsFromDB() {
    ArrayList<SubscriptionPost> subscriptions = new ArrayList<SubscriptionPost>();

    Cursor cursor = db.getDataFromDB("select * from subscription");
    if (cursor != null && cursor.getCount() > 0) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {

        if (isWithinRange(cursor.getString(5), cursor.getString(6))) {
          SubscriptionPost post = new SubscriptionPost();
          post.setId(cursor.getLong(0));
          post.setTitle(cursor.getString(1));

          SubscriptionCustomField customField = new SubscriptionCustomField();
          customField.setDescription(cursor.getString(2));
          customField.setPrice(cursor.getString(3));
          customField.setCount(cursor.getString(4));
          customField.setStart_date(cursor.getString(5));
          customField.setEnd_date(cursor.getString(6));
          customField.setType(cursor.getString(7));
          post.setCustom_fields(customField);

          subscriptions.add(post);
        }

        cursor.moveToNext();
      }

      cursor.close();

    }

    return subscriptions;
  }

  /**
   * Parses both yyyyMMdd dates to day-start midnight and accepts the current time when it is
   * neither before the start nor after the end. Unparseable text returns false.
   */
  private boolean isWithinRange(String startDate, String endDate) {
    try {
      Date currentDate = new Date();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
      Date start = sdf.parse(startDate);
      Date end = sdf.parse(endDate);

      // Both ends are inclusive at the instant, so the start day counts from its midnight, but on
      // the end day any moment after midnight already fails.
      return !(currentDate.before(start) || currentDate.after(end));
    } catch (ParseException e) {
      return false;
    }
  }

  /**
   * True as soon as one subscription row is within range; the scan stops at the first match.
   */
  public boolean checkIfSubscriptionExists() {
    boolean status = false;
    Cursor cursor = db.getDataFromDB("select * from subscription");
    if (cursor != null && cursor.getCount() > 0) {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {

        if (isWithinRange(cursor.getString(5), cursor.getString(6))) {
          status = true;
          break;
        }

        cursor.moveToNext();
      }

      cursor.close();

    }

    return status;
  }

  /**
   * Applies the caller's values to every downloaded_movie row of this id, in any language or
   * status; an SQLException is rethrown once the transaction has ended.
   */
  public boolean updateDownloadedMovie(ContentValues contentValues, long id) {
    String where = " id = " + id;
    boolean status = false;
    try {
      db.beginTransaction();
      status = db.updateTable("downloaded_movie", where, contentValues);

      db.successfullTransaction();
    } catch (SQLException e) {
      throw e;
    } finally {
      db.endTransaction();
    }

    return status;
  }

  /**
   * Inserts a downloaded_movie row from a MoviePost without a transaction. id, title, native path
   * and thumbnail are set regardless; the other catalog and download fields only when custom
   * fields exist.
   */
  public boolean addDownloadedMovieInDB(MoviePost post) {
    if (post == null)
      return false;

    ContentValues values = new ContentValues();
    values.clear();
    values.put("id", post.getId());
    values.put("title", post.getTitle());
    values.put("native_path", post.getNativePath());

    if (post.getThumbnail_images() != null && post.getThumbnail_images().getFull() != null)
      values.put("thumbnail", post.getThumbnail_images().getFull().getUrl());
    MovieCustomField customField = post.getCustom_fields();
    if (customField != null) {
      values.put("synopsis", customField.getSynopsis());
      values.put("director", customField.getDirector());
      values.put("release_date", customField.getRelease_date());
      values.put("duration", customField.getDuration());
      values.put("primary_language", customField.getPrimary_language());
      values.put("mpaa_rating", customField.getMpaa_rating());
      values.put("genre", customField.getGenre());
      values.put("movie_cast", customField.getCast());
      values.put("user_rating", customField.getUser_rating());

      values.put("native_path", post.getNativePath());
      values.put("index_path", post.getIndexPath());
      values.put("downloaded_language", post.getMovieDownloadedLanguage());
      values.put("primary_language_label", customField.getPrimary_language_label());
      values.put("theater_lat", post.getTheaterLat());
      values.put("theater_lng", post.getTheaterLong());
      values.put("show_time", post.getDownloadedShowTime());
      values.put("downloaded_on", post.getDownloadedOnTimeStamp());
      values.put("set_file_path", post.getSrtFilePath());
      values.put("theater_id", post.getTheaterId());
      values.put("track_ext", post.getTrackExt());
      values.put("is_anywhere", post.is_anywhere());
      values.put("one_time_use", customField.isOne_time_use());
    }

    db.insertInTable("downloaded_movie", values);

    return true;
  }

  /**
   * Stores the sync location and start time on this movie's rows for one language, at any status.
   */
  public boolean updateUserCurrentLocationInDB(double latitude, double longitude,
                                               long time, long movie_id, String lang) {
    String where =
        " id = '" + movie_id + "' and downloaded_language = '" + escapeSqlString(lang) + "'";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.put("sync_latitude", latitude);
      contentValues.put("sync_longitude", longitude);
      contentValues.put("sync_start_time", time);

      db.updateTable("downloaded_movie", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Stores pause_time on the rows matching the movie and language; getDownloadedMovieFromCursor
   * reads it back from column 21.
   */
  public boolean UpdateMoviePausedTimeInDB(long time, long movie_id, String lang) {
    String where =
        " id = '" + movie_id + "' and downloaded_language = '" + escapeSqlString(lang) + "'";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.put("pause_time", time);

      db.updateTable("downloaded_movie", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Inserts each subscription in one transaction; existing rows are not removed here.
   */
  public boolean addSubscriptionInDB(ArrayList<SubscriptionPost> subscriptions) {

    if (subscriptions == null || subscriptions.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (SubscriptionPost post : subscriptions) {
        contentValues.clear();
        contentValues.put("id", post.getId());
        contentValues.put("title", post.getTitle());

        SubscriptionCustomField customField = post.getCustom_fields();
        if (customField != null) {
          contentValues.put("description", customField.getDescription());
          contentValues.put("price", customField.getPrice());
          contentValues.put("count", customField.getCount());
          contentValues.put("start_date", customField.getStart_date());
          contentValues.put("end_date", customField.getEnd_date());
          contentValues.put("type", customField.getType());
        }

        db.insertInTable("subscription", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * First catalog stage: inserts the movie rows with basic fields in one transaction, then for
   * each post writes show times, audio, sync time, wrong-sync pairs, sync params and the first
   * warning message through the private adders. The tables that updateMoviePartInDB refills are
   * not touched.
   */
  public boolean addMoviePartInDB(ArrayList<MoviePost> posts, String userEmail) {

    if (posts == null || posts.size() < 1)
      return false;

    Logger.log("RequestProcessor", "Movie DB Add Movie start", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (MoviePost post : posts) {
        contentValues.clear();
        contentValues.put("id", post.getId());
        contentValues.put("title", post.getTitle());

        if (post.getThumbnail_images() != null && post.getThumbnail_images().getFull() != null) {
          contentValues.put("thumbnail", post.getThumbnail_images().getFull().getUrl());
        }

        MovieCustomField customField = post.getCustom_fields();
        if (customField != null) {

          contentValues.put("release_date", customField.getRelease_date());
          contentValues.put("primary_language", customField.getPrimary_language());
          contentValues.put("index_path", customField.getPrimary_language_audio_track_index());
          contentValues.put("price", customField.getPrice());
          contentValues.put("one_time_use", customField.isOne_time_use());

          contentValues.put("pre_book", customField.isPre_book());

          contentValues.put("redirect", customField.getRedirect());
          contentValues.put("primary_language_label", customField.getPrimary_language_label());
        }

        db.insertInTable("movie", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    // Runs after the movie transaction has ended, so the movie rows stay stored even if a detail
    // adder throws.
    for (MoviePost post : posts) {
      MovieCustomField customField = post.getCustom_fields();

      if (customField != null) {
        addShowTimeInDB(post.getId(), customField.getShowtimes());
        addMovieAudioInDB(post.getId(), customField.getAudio_tracks());
        addMovieSyncTime(post.getId(), customField.getSync_time());
        addWrongSyncTime(post.getId(), customField.getWrong_sync_params());
        addSyncParams(post.getId(), customField.getMax_sync_peak(),
            customField.getInitial_strictness(), customField.getInitial_duration(),
            customField.getInitial_sync_time());

        if (customField.getWarning_message() != null
            && customField.getWarning_message().size() > 0)
          addMovieWarningMessageInDB(post.getId(), customField.getWarning_message().get(0));
      }
    }

    return true;
  }

  /**
   * Second stage: updates descriptive columns on existing movie rows by id, then clears the tables
   * of clearMovieDataPartsTwoTable and refills synopsis, cast, photos, trailers and comments for
   * each post.
   */
  public boolean updateMoviePartInDB(ArrayList<MoviePost> posts, String userEmail) {

    if (posts == null || posts.size() < 1)
      return false;

    Logger.log("RequestProcessor", "Update DB Add Movie start", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (MoviePost post : posts) {
        contentValues.clear();

        MovieCustomField customField = post.getCustom_fields();
        if (customField != null) {
          contentValues.put("synopsis", customField.getSynopsis());
          contentValues.put("director", customField.getDirector());
          contentValues.put("duration", customField.getDuration());
          contentValues.put("primary_language", customField.getPrimary_language());
          contentValues.put("mpaa_rating", customField.getMpaa_rating());
          contentValues.put("genre", customField.getGenre());
          contentValues.put("movie_cast", customField.getCast());
          contentValues.put("user_rating", customField.getUser_rating());

          contentValues.put("trailer", customField.getTrailer());
          contentValues.put("trailer_youtube_video", customField.getTrailer_youtube_video());

          contentValues.put("produced_by", customField.getProduced_by());
          contentValues.put("released_on", customField.getReleased_on());
          contentValues.put("written_by", customField.getWritten_by());
          contentValues.put("distributed_by", customField.getDistributed_by());
        }

        // The update matches by id only, so a post whose movie row was never inserted changes
        // nothing.
        db.updateTable("movie", "id = " + post.getId(), contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    // The clear empties these tables for every movie, not only for the posts here, so a movie
    // absent from posts loses its comments, cast, photos, trailers and synopsis.
    clearMovieDataPartsTwoTable();

    for (MoviePost post : posts) {
      MovieCustomField customField = post.getCustom_fields();

      if (customField != null) {
        addMovieSpanishSynopsisTime(post.getId(), customField.getEs_synopsis());
        addMoviCast(post.getId(), customField.getCast_members());
        addMoviePhoto(post.getId(), customField.getMovie_photos());
        addMovieTrailerVideo(post.getId(), customField.getTrailers());
      }

      addMovieCommentsInDB(post.getId(), post.getComments(), userEmail);
    }

    return true;
  }

  /**
   * Empties the tables that updateMoviePartInDB refills, including rated_movie, which
   * addMovieCommentsInDB repopulates from matching comments.
   */
  public boolean clearMovieDataPartsTwoTable() {
    db.deleteRecordsFromTable("movie_comments", null);
    db.deleteRecordsFromTable("rated_movie", null);

    db.deleteRecordsFromTable("lanlalin_movie_detail_trailer_video", null);
    db.deleteRecordsFromTable("te_movie_synopsis", null);
    db.deleteRecordsFromTable("te_movie_cast_detail", null);
    db.deleteRecordsFromTable("te_movie_photo_detail", null);

    return true;
  }

  /**
   * Empties the tables that addMoviePartInDB fills, and also rated_movie.
   */
  public boolean clearMovieDataPartsTable() {
    db.deleteRecordsFromTable("movie", null);
    db.deleteRecordsFromTable("movie_show_time", null);

    db.deleteRecordsFromTable("rated_movie", null);
    db.deleteRecordsFromTable("movie_audio", null);
    db.deleteRecordsFromTable("movie_sync_time", null);

    db.deleteRecordsFromTable("lanlalin_warning_message", null);
    db.deleteRecordsFromTable("lanlalin_sync_params_tables", null);
    db.deleteRecordsFromTable("lanlalin_movie_wrong_sync_params_table", null);
    return true;
  }

  /**
   * Single-pass load: inserts movie rows with every column, then writes each detail table for
   * every post, comments included.
   */
  public boolean addMovieInDB(ArrayList<MoviePost> posts, String userEmail) {

    if (posts == null || posts.size() < 1)
      return false;

    Logger.log("RequestProcessor", "Movie DB Add Movie start", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (MoviePost post : posts) {
        contentValues.clear();
        contentValues.put("id", post.getId());
        contentValues.put("title", post.getTitle());

        if (post.getThumbnail_images() != null && post.getThumbnail_images().getFull() != null) {
          contentValues.put("thumbnail", post.getThumbnail_images().getFull().getUrl());
        }

        MovieCustomField customField = post.getCustom_fields();
        if (customField != null) {
          contentValues.put("synopsis", customField.getSynopsis());
          contentValues.put("director", customField.getDirector());
          contentValues.put("release_date", customField.getRelease_date());
          contentValues.put("duration", customField.getDuration());
          contentValues.put("primary_language", customField.getPrimary_language());
          contentValues.put("mpaa_rating", customField.getMpaa_rating());
          contentValues.put("genre", customField.getGenre());
          contentValues.put("movie_cast", customField.getCast());
          contentValues.put("user_rating", customField.getUser_rating());

          contentValues.put("trailer", customField.getTrailer());
          contentValues.put("trailer_youtube_video", customField.getTrailer_youtube_video());
          contentValues.put("index_path", customField.getPrimary_language_audio_track_index());
          contentValues.put("price", customField.getPrice());
          contentValues.put("one_time_use", customField.isOne_time_use());
          contentValues.put("pre_book", customField.isPre_book());
          contentValues.put("produced_by", customField.getProduced_by());
          contentValues.put("released_on", customField.getReleased_on());
          contentValues.put("written_by", customField.getWritten_by());
          contentValues.put("distributed_by", customField.getDistributed_by());
          contentValues.put("redirect", customField.getRedirect());
        }

        db.insertInTable("movie", contentValues);

      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    // The detail adders run after the movie transaction ends; each one that uses a transaction
    // commits its own rows.
    for (MoviePost post : posts) {
      MovieCustomField customField = post.getCustom_fields();

      if (customField != null) {
        addShowTimeInDB(post.getId(), customField.getShowtimes());
        addMovieAudioInDB(post.getId(), customField.getAudio_tracks());
        addMovieSyncTime(post.getId(), customField.getSync_time());
        addMovieSpanishSynopsisTime(post.getId(), customField.getEs_synopsis());
        addWrongSyncTime(post.getId(), customField.getWrong_sync_params());
        addMoviCast(post.getId(), customField.getCast_members());
        addMoviePhoto(post.getId(), customField.getMovie_photos());
        addSyncParams(post.getId(), customField.getMax_sync_peak(),
            customField.getInitial_strictness(), customField.getInitial_duration(),
            customField.getInitial_sync_time());

        if (customField.getWarning_message() != null
            && customField.getWarning_message().size() > 0)
          addMovieWarningMessageInDB(post.getId(), customField.getWarning_message().get(0));

        addMovieTrailerVideo(post.getId(), customField.getTrailers());
      }

      addMovieCommentsInDB(post.getId(), post.getComments(), userEmail);
    }

    return true;
  }

  /**
   * Inserts each ad with is_ad_shown reset to 0 in one transaction. For an ad with a media URL, it
   * also asks the shared ImageLoader to load the image, with a listener that ignores every
   * callback.
   */
  public boolean addTypeAdvertisementInDB(ArrayList<MultiAdvertisementPost> list) {

    if (list == null || list.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (MultiAdvertisementPost post : list) {
        contentValues.clear();
        contentValues.put("ad_id", post.getAd_id());
        contentValues.put("title", post.getPost_title());
        contentValues.put("ad_message", post.getAd_message());
        contentValues.put("company_name", post.getCompany_name());
        contentValues.put("ad_url", post.getAd_url());
        contentValues.put("ad_category", post.getAd_category());
        contentValues.put("ad_type", post.getAd_type());
        contentValues.put("frequency", post.getFrequency());
        contentValues.put("start_date", post.getStart_date());
        contentValues.put("end_date", post.getEnd_date());
        contentValues.put("ad_display_mode", post.getAd_display_mode());
        contentValues.put("is_skippable", post.is_skippable());
        // A freshly stored ad starts unshown, so every unwatched reader can pick it up.
        contentValues.put("is_ad_shown", 0);
        contentValues.put("video_image_url", post.getVideo_image_url());
        contentValues.put("duration", post.getVideo_duration());
        contentValues.put("splash_timeout", post.getSplash_timeout());
        contentValues.put("movie_id", post.getAdrel_movie());
        contentValues.put("tobe_shown_in_video", post.isTobe_shown_in_video());
        contentValues.put("video_duration_threshold", post.getVideo_duration_threshold());
        contentValues.put("tag_url", post.getTag_url());
        contentValues.put("cid", post.getCid());
        contentValues.put("serve_id", post.getServe_id());
        contentValues.put("tobe_shown_in_banner", post.isTobe_shown_in_banner());
        contentValues.put("tobe_shown_in_splash", post.getTobe_shown_in_splash());
        contentValues.put("is_splash_ads_shown", post.getIs_splash_ads_shown());

        // The url column is set only for ads that have a media URL.
        if (post.getMedia_url() != null) {
          contentValues.put("url", post.getMedia_url());
          // loadImage is asynchronous in Universal Image Loader, so the insert does not wait for
          // the image.
          ImageLoader.getInstance().loadImage(post.getMedia_url(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
          });
        }
        db.insertInTable("advertisement_type_module", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Inserts each Advertisement with its downloaded flag text and, when present, its custom fields;
   * media URLs go to ImageLoader the same way as in addTypeAdvertisementInDB.
   */
  public boolean addAdvertisementInDB(ArrayList<Advertisement> list) {

    if (list == null || list.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (Advertisement post : list) {
        contentValues.clear();
        contentValues.put("id", post.getId());
        contentValues.put("title", post.getTitle());
        contentValues.put("is_ad_downloaded", post.getIsDownloaded());

        AdvertisementCustomField customField = post.getCustom_fields();

        if (customField != null) {
          contentValues.put("ad_type", customField.getAd_type());
          contentValues.put("frequency", customField.getFrequency());
          contentValues.put("start_date", customField.getStart_date());
          contentValues.put("end_date", customField.getEnd_date());
          contentValues.put("ad_url", customField.getAd_url());

          if (customField.getMedia_file() != null) {
            contentValues.put("url", customField.getMedia_file().getUrl());

            ImageLoader.getInstance().loadImage(customField.getMedia_file().getUrl(),
                new ImageLoadingListener() {
                  @Override
                  public void onLoadingStarted(String s, View view) {

                  }

                  @Override
                  public void onLoadingFailed(String s, View view, FailReason failReason) {

                  }

                  @Override
                  public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                  }

                  @Override
                  public void onLoadingCancelled(String s, View view) {

                  }
                });
          }

          contentValues.put("company_name", customField.getCompany_name());

          // A null ad_message leaves the column unset for that row.
          if (customField.getAd_message() != null)
            contentValues.put("ad_message", customField.getAd_message());

          contentValues.put("is_active", customField.is_active());
        }

        db.insertInTable("advertisement", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Sets is_ad_downloaded on the row whose internal_id equals the post's id.
   */
  public boolean updateAdvertisementInDB(MultiAdvertisementPost post) {
    if (post == null)
      return false;

    String where = " internal_id = " + post.getId() + " ";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_downloaded", post.is_downloaded());

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Marks one row shown by internal_id; an id at or below zero returns false without writing.
   */
  public boolean updateAdvertisementShownInDB(int id) {
    if (id <= 0)
      return false;

    String where = " internal_id = " + id + " ";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_shown", 1);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Clears the shown flag on every category 3 row of this ad_id that has tobe_shown_in_banner set,
   * so the banner readers can pick it again.
   */
  public boolean refreshVideoBannerShownInDB(MultiAdvertisementPost post) {
    if (post == null)
      return false;

    String where =
        " ad_id = " + post.getAd_id() + " and ad_category =3 and tobe_shown_in_banner = 1";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_shown", 0);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Clears the shown flag on every category 1 row of this ad_id.
   */
  public boolean refreshImageBannerShownInDB(MultiAdvertisementPost post) {
    if (post == null)
      return false;

    String where = " ad_id = " + post.getAd_id() + " and ad_category =1";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_shown", 0);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Sets is_splash_ads_shown on all rows sharing the ad_id, which removes them from both splash
   * queries.
   */
  public boolean updateAdvertisementShownInDBForSplash(MultiAdvertisementPost post) {
    if (post == null)
      return false;

    String where = " ad_id = " + post.getAd_id() + " ";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_splash_ads_shown", 1);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Marks every row with this ad_id as shown, across categories and movies.
   */
  public boolean updateAdvertisementShownInDBForBanner(MultiAdvertisementPost post) {
    if (post == null)
      return false;

    String where = " ad_id = " + post.getAd_id();

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_shown", 1);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Clears the shown flag on every row with this ad_id, whatever its category.
   */
  public boolean refreshAdvertisementShownInDBForBanner(MultiAdvertisementPost post) {
    if (post == null)
      return false;

    String where = " ad_id = " + post.getAd_id() + " ";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_shown", 0);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Marks shown only the single row whose internal_id equals the post's id.
   */
  public boolean updateAdvertisementShownInDB(MultiAdvertisementPost post) {
    if (post == null)
      return false;

    String where = " internal_id = " + post.getId() + " ";

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_shown", 1);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Resets is_ad_shown for a whole category, e.g. type 1 makes every category 1 ad available again
   * to the unwatched readers.
   */
  public boolean updateAllADShownTypeDB(int type) {

    String where = " ad_category = " + type;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("is_ad_shown", 0);

      db.updateTable("advertisement_type_module", where, contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Inserts one statecity row per city, skipping null states and states without cities.
   */
  public boolean addStateCityInDB(ArrayList<State> list) {

    if (list == null || list.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (State post : list) {
        if (post == null)
          continue;

        ArrayList<String> cities = post.getCities();
        if (cities == null || cities.size() <= 0)
          continue;

        for (String city : post.getCities()) {
          contentValues.clear();
          contentValues.put("state", post.getName());
          contentValues.put("city", city);
          db.insertInTable("statecity", contentValues);
        }
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Stores each question, and its answer when custom fields exist, under the given language_id.
   */
  public boolean addFaqInDB(ArrayList<FaqPost> list, String key) {

    if (list == null || list.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();

    try {
      db.beginTransaction();

      for (FaqPost post : list) {

        contentValues.clear();
        contentValues.put("questions", post.getTitle());

        if (post.getCustom_fields() != null) {
          contentValues.put("answers", post.getCustom_fields().getAnswer());
        }

        contentValues.put("language_id", key);

        db.insertInTable("lanlalin_faq_table", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Inserts one terms row; null or empty content returns false.
   */
  public boolean addTncInDB(String content) {

    if (content == null || content.length() < 1)
      return false;

    ContentValues contentValues = new ContentValues();

    try {
      db.beginTransaction();

      contentValues.clear();
      contentValues.put("tnc", content);
      db.insertInTable("lanlalin_tnc_table", contentValues);

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Maps theater rows into TheaterPost objects, formatting the distance from column 11 and setting
   * coordinates, address and is_anywhere.
   */
  private ArrayList<TheaterPost> getTheaterFromCursor(Cursor cursor, int filter, Context context,
                                                      long movie_id) {
    if (cursor == null)
      return null;

    ArrayList<TheaterPost> list = new ArrayList<TheaterPost>();
    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {
      TheaterPost post = new TheaterPost();
      post.setId(cursor.getLong(0));
      post.setTitle(cursor.getString(1));
      TheaterThumbnail theater_thumbnail = new TheaterThumbnail();
      FullThumbnail thumbnail_full = new FullThumbnail();
      thumbnail_full.setUrl(cursor.getString(2));
      theater_thumbnail.setFull(thumbnail_full);
      post.setThumbnail_images(theater_thumbnail);

      TheaterCustomField theaterCustomField = new TheaterCustomField();
      GeoCordinate geoCordinate = new GeoCordinate();

      // "#.00" gives two decimals with no required integer digit: 3.456 becomes "3.46", and 0.5
      // becomes ".50".
      DecimalFormat f = new DecimalFormat("#.00");
      String distance = f.format(cursor.getDouble(11));
      geoCordinate.setDistance(distance);

      geoCordinate.setLat(cursor.getString(3));
      geoCordinate.setLng(cursor.getString(4));
      theaterCustomField.setGeoCordinate(geoCordinate);

      theaterCustomField.setFormatted_address(cursor.getString(5));
      theaterCustomField.setIs_anywhere((cursor.getInt(10) == 1));

      post.setCustom_fields(theaterCustomField);

      list.add(post);

      cursor.moveToNext();
    }

    cursor.close();

    return list;
  }

  /**
   * Inserts theaters in one transaction. When a current location is given, the distance from it is
   * computed in meters with Location.distanceTo, kept on the post and stored converted.
   */
  public boolean addTheatersInDB(ArrayList<TheaterPost> posts, Location cl) {
    if (posts == null || posts.size() < 1)
      return false;

    ContentValues contentValues = new ContentValues();
    try {
      db.beginTransaction();

      for (TheaterPost post : posts) {
        contentValues.clear();
        contentValues.put("id", post.getId());
        contentValues.put("title", post.getTitle());

        if (post.getCustom_fields() != null) {
          contentValues.put("is_anywhere", post.getCustom_fields().is_anywhere());
          contentValues.put("address", post.getCustom_fields().getFormatted_address());

          if (post.getCustom_fields().getGeoCordinate() != null) {
            contentValues.put("latitude", post.getCustom_fields().getGeoCordinate().getLat());
            contentValues.put("longitude", post.getCustom_fields().getGeoCordinate().getLng());

            if (cl != null) {
              // A null or non-numeric latitude or longitude makes parseDouble throw, and the
              // transaction ends without being marked successful.
              double latitude =
                  Double.parseDouble(post.getCustom_fields().getGeoCordinate().getLat());
              double longitude =
                  Double.parseDouble(post.getCustom_fields().getGeoCordinate().getLng());

              Location targetLocation = new Location("");
              targetLocation.setLatitude(latitude);
              targetLocation.setLongitude(longitude);

              // distanceTo gives meters; e.g. 1609.344 m times 0.000621371192 stores about 1.0.
              double distance = (targetLocation.distanceTo(cl));
              post.setDistanceInMeter(distance);

              // stored in miles
              contentValues.put("distance", distance * 0.000621371192);
            }
          }
        }

        db.insertInTable("theaters", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return true;
  }

  /**
   * Empties theaters, for example before addTheatersInDB stores a new set.
   */
  public boolean clearTheaterTable() {
    return db.deleteRecordsFromTable("theaters", null);
  }

  public boolean clearMovieToUpdateAfterPNTable() {
    // Empties the table that checkIfUpdationNotAllowed writes and getMovieToUpdateAfterPN reads.
    return db.deleteRecordsFromTable("mvoie_to_update_after_pn", null);
  }

  private boolean clearUserTable() {
    return db.deleteRecordsFromTable("user", null);
  }

  public boolean clearSrtTable() {
    return db.deleteRecordsFromTable("moviesrts", null);
  }

  /**
   * Removes every downloaded_movie row of this id, in any language or status.
   */
  public boolean deleteDownlodingFromTable(long movie_id) {
    String where = " id = " + movie_id;
    return db.deleteRecordsFromTable("downloaded_movie", where);
  }

  /**
   * Deletes only the shown ads of a category; unshown ones stay.
   */
  public boolean deleteWatchedAdForCategory(int type) {
    String where = " is_ad_shown = 1 and ad_category = " + type;
    return db.deleteRecordsFromTable("advertisement_type_module", where);
  }

  /**
   * Deletes every ad of the category, shown or not.
   */
  public boolean deleteAdForCategory(int type) {
    String where = "ad_category = " + type;
    return db.deleteRecordsFromTable("advertisement_type_module", where);
  }

  /**
   * Passes the table name straight to the helper.
   */
  public void deleteAllRowsFromTable(String table) {
    db.deleteAllRowsFromTable(table);
  }

  public boolean clearStateCityTable() {
    return db.deleteRecordsFromTable("statecity", null);
  }

  public boolean clearLanguageTable() {
    return db.deleteRecordsFromTable("languages", null);
  }

  public boolean clearAdsTable() {
    return db.deleteRecordsFromTable("advertisement", null);
  }

  public boolean clearMultiAdsTable() {
    return db.deleteRecordsFromTable("advertisement_type_module", null);
  }

  public boolean clearSubscriptionTable() {
    return db.deleteRecordsFromTable("subscription", null);
  }

  /**
   * Empties every movie table that addMovieInDB fills, which covers both parts' tables.
   */
  public boolean clearMovieDataTable() {
    db.deleteRecordsFromTable("movie", null);
    db.deleteRecordsFromTable("movie_show_time", null);
    db.deleteRecordsFromTable("movie_comments", null);
    db.deleteRecordsFromTable("rated_movie", null);
    db.deleteRecordsFromTable("movie_audio", null);
    db.deleteRecordsFromTable("lanlalin_movie_detail_trailer_video", null);
    db.deleteRecordsFromTable("movie_sync_time", null);

    db.deleteRecordsFromTable("lanlalin_warning_message", null);
    db.deleteRecordsFromTable("lanlalin_sync_params_tables", null);
    db.deleteRecordsFromTable("lanlalin_movie_wrong_sync_params_table", null);
    db.deleteRecordsFromTable("te_movie_synopsis", null);
    db.deleteRecordsFromTable("te_movie_cast_detail", null);
    db.deleteRecordsFromTable("te_movie_photo_detail", null);

    return true;
  }

  /**
   * Replaces moviesrts with the given cues when the list is non-empty. Each text is stripped of
   * italic tags and whitespace runs and flagged as closed caption when it is wrapped in
   * parentheses.
   */
  public boolean addMovieSubtitleInDB(ArrayList<Subtitle> list) {
    if (list != null && list.size() > 0)
      clearSrtTable();

    boolean status = false;
    try {

      ContentValues contentValues = new ContentValues();
      db.beginTransaction();

      for (Subtitle subtitle : list) {
        String subTitle = "";

        if (subtitle.getmTextLines() != null && subtitle.getmTextLines().length() > 0)
          subTitle = removeInvalidTags(subtitle.getmTextLines());

        // The cue's index becomes the row id that getSubtitleFromCursor and getSrtIndexFromList
        // return.
        contentValues.put("id", subtitle.getIndex());
        contentValues.put("startTime", subtitle.getmFromTime());
        contentValues.put("endTime", subtitle.getmToTime());
        contentValues.put("subtitletext", subTitle);

        if (subTitle.startsWith("(") && subTitle.endsWith(")"))
          contentValues.put("isclosedcap", 1);
        else
          contentValues.put("isclosedcap", 0);

        // For example, "(door slams)" gets isclosedcap 1, while an empty text or "Hello (aside)"
        // gets 0.
        if (subTitle.length() > 0 && subTitle.charAt(0) == '('
            && subTitle.charAt(subTitle.length() - 1) == ')')
          contentValues.put("isclosedcap", 1);
        else
          contentValues.put("isclosedcap", 0);

        // status keeps only the last insert's result, so an empty list returns false.
        status = db.insertInTable("moviesrts", contentValues);
      }

      db.successfullTransaction();
    } finally {
      db.endTransaction();
    }

    return status;
  }

  /**
   * Returns all cues in table order with id, start, end, text and closed-caption flag.
   */
  public ArrayList<Subtitle> getMovieSubtitleFromDb() {

    ArrayList<Subtitle> subtitleList = new ArrayList<>();

    Cursor cursor = db.getDataFromDB("select * from moviesrts");

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        Subtitle subtitle = new Subtitle();
        subtitle.setIndex(cursor.getInt(0));
        subtitle.setmFromTime(cursor.getLong(1));
        subtitle.setmToTime(cursor.getLong(2));
        subtitle.setText(cursor.getString(3));
        subtitle.setClosedCapText(cursor.getInt(4));

        subtitleList.add(subtitle);
        cursor.moveToNext();
      }

      cursor.close();
    }

    return subtitleList;
  }

  /**
   * Scans every cue whose startTime is at or before time and keeps the last one's id, adding one
   * when time lies outside that cue. E.g. cues 1 [0,2000] and 2 [3000,5000]: time 2500 ends on cue
   * 1, outside it, so 2; time 4000 ends on cue 2, inside, so 2. Returns -1 when no cue has
   * started.
   */
  public int getSrtIndexFromList(long time) {
    int index = -1;
    // The time is concatenated as a number, e.g. 2500 gives where 2500 >= startTime; no ORDER BY
    // is given, so "last" means last in the order SQLite returns.
    String query = "select * from moviesrts where " + time + " >= startTime ";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        index = cursor.getInt(0);

        // outside this subtitle's time window: point at the next one
        if (cursor.getInt(1) >= 0 && cursor.getInt(2) >= 0
            && (time < cursor.getInt(1) || time > cursor.getInt(2)))
          ++index;

        cursor.moveToNext();
      }

      cursor.close();
    }

    return index;
  }

  /**
   * The same lookup as getSrtIndexFromList, under the name SyncHelper calls.
   */
  public int getCurrentSrtCursor(long time) {
    return getSrtIndexFromList(time);
  }

  /**
   * The cue with this id, or null.
   */
  public Subtitle getSubtitleFromCursor(int id) {
    Subtitle subtitle = null;
    // The id is bound as a selection argument instead of being concatenated; no row gives null.
    Cursor cursor = db.getDataFromDB("select * from moviesrts where id = ?", new String[] {String.valueOf(id)});

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        subtitle = new Subtitle();
        subtitle.setIndex(cursor.getInt(0));
        subtitle.setmFromTime(cursor.getLong(1));
        subtitle.setmToTime(cursor.getLong(2));
        subtitle.setText(cursor.getString(3));
        subtitle.setClosedCapText(cursor.getInt(4));
      }
      cursor.close();
    }

    return subtitle;
  }

  /**
   * Strips italic tags and collapses whitespace, e.g. "<i>Hello</i>\n  there" becomes "Hello
   * there".
   */
  private String removeInvalidTags(String subTitle) {
    if (subTitle.contains("<i>"))
      subTitle = subTitle.replace("<i>", "");

    if (subTitle.contains("</i>"))
      subTitle = subTitle.replace("</i>", "");

    // "\\s+" covers spaces, tabs and newlines, so multi-line cues become one line before trim.
    if (subTitle != null && subTitle.length() > 0)
      subTitle = subTitle.replaceAll("\\s+", " ").trim();

    return subTitle;
  }

  /**
   * Saves the request to mvoie_to_update_after_pn and returns true only when it targets the movie
   * and language stored in preferences as currently playing; otherwise returns false. A negative
   * id or missing language or audio type returns false without saving.
   */
  private boolean checkIfUpdationNotAllowed(MovieUpdationReqFields movieReqFields, Context context) {
    long movie_id = movieReqFields.getMovieId();

    if (movie_id < 0 || movieReqFields.getLangId() == null
        || movieReqFields.getLangId().length() < 1
        || movieReqFields.getAudioTypeChange() == null
        || movieReqFields.getAudioTypeChange().length() < 1)
      return false;

    // Preferences hold the playing movie and its language, written elsewhere; both must match for
    // a deferral.
    long movie_id_org =
        Utility.getLongValueFromSharedPrefernce(context, "@lanlalin:currently_playing_movie");

    // The language comparison ignores case, so "EN" matches a stored "en".
    if (movie_id == movie_id_org
        && movieReqFields.getLangId().equalsIgnoreCase(Utility.getStringValueFromSharedPrefernce(
            context, "@lanlalin:currently_playing_movie_language"))) {
      ContentValues contentValues = new ContentValues();
      try {
        db.beginTransaction();

        contentValues.put("movie_id", movieReqFields.getMovieId());
        contentValues.put("language", movieReqFields.getLangId());
        contentValues.put("audio_type", movieReqFields.getAudioTypeChange());
        contentValues.put("newPath", movieReqFields.getNewPathToUpdate());
        contentValues.put("oldPathToDelete", movieReqFields.getOldFilePathToDelete());

        db.insertInTable("mvoie_to_update_after_pn", contentValues);

        db.successfullTransaction();
      } finally {
        db.endTransaction();
      }

      return true;
    } else
      return false;
  }

  /**
   * Returns the last pending update stored, or null when the table is empty.
   */
  public MovieUpdationReqFields getMovieToUpdateAfterPN() {
    MovieUpdationReqFields req_fields = null;

    String query = "select * from mvoie_to_update_after_pn";

    Cursor cursor = db.getDataFromDB(query);

    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        req_fields = new MovieUpdationReqFields();
        req_fields.setMovieId(cursor.getLong(0));
        req_fields.setLangId(cursor.getString(1));
        req_fields.setAudioTypeChange(cursor.getString(2));
        req_fields.setNewPathToUpdate(cursor.getString(3));
        req_fields.setOldFilePathToDelete(cursor.getString(4));
        cursor.moveToNext();
      }
      cursor.close();
    }

    return req_fields;
  }

  /**
   * While MusicService reports playing and the request targets the playing movie and language, the
   * request is saved for later and false is returned. Otherwise native_path is updated on this
   * movie's rows for that language, in any status.
   */
  public boolean updateNativeTrack(MovieUpdationReqFields movieReqFields, Context context) {
    if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
      boolean isDontAllow = checkIfUpdationNotAllowed(movieReqFields, context);

      if (isDontAllow)
        return false;
    }

    long movie_id = movieReqFields.getMovieId();
    if (movie_id < 0 || movieReqFields.getLangId() == null
        || movieReqFields.getLangId().length() < 1
        || movieReqFields.getAudioTypeChange() == null
        || movieReqFields.getAudioTypeChange().length() < 1)
      return false;

    // The id is quoted like the language, and together they pick the movie's rows for that
    // language at any status.
    String where =
        " id = '" + movie_id + "' and downloaded_language = '"
            + escapeSqlString(movieReqFields.getLangId()) + "' ";

    ContentValues contentValues = new ContentValues();
    boolean update = false;
    try {
      db.beginTransaction();

      contentValues.put("native_path", movieReqFields.getNewPathToUpdate());

      update = db.updateTable("downloaded_movie", where, contentValues);
      db.successfullTransaction();
    } catch (SQLException e) {
      throw e;
    } finally {
      db.endTransaction();
    }

    return update;
  }

  /**
   * Looks up the new theater first, then returns false without writing while MusicService is
   * playing or when the theater id has no row. Otherwise it stores the show time, theater, its
   * coordinates and is_anywhere on every downloaded_movie row of the movie.
   */
  public boolean updateShowTiming(long show_time_new, long theater_id_new, long movie_id, boolean is_anywhere_new) {
    ArrayList<TheaterPost> theaterPosts = getTheater(theater_id_new, movie_id);

    // Here playback alone blocks the change; no deferral row is saved, unlike the track updates.
    if (MusicService.mediaPlayer != null) {

      if (MusicService.isPlaying())
        return false;
    }

    if (theaterPosts != null && theaterPosts.size() > 0) {
      String where = " id = " + movie_id;

      ContentValues contentValues = new ContentValues();
      boolean update = false;

      try {
        db.beginTransaction();

        contentValues.put("show_time", show_time_new);
        contentValues.put("theater_id", theater_id_new);
        contentValues.put("theater_lat", theaterPosts.get(0).getCustom_fields().getGeoCordinate().getLat());
        contentValues.put("theater_lng", theaterPosts.get(0).getCustom_fields().getGeoCordinate().getLng());
        contentValues.put("is_anywhere", is_anywhere_new);

        update = db.updateTable("downloaded_movie", where, contentValues);
        db.successfullTransaction();
      } catch (SQLException e) {
        throw e;
      } finally {
        db.endTransaction();
      }

      return update;
    }

    return false;
  }

  /**
   * Follows the deferral rule of updateNativeTrack but needs no audio type. It writes
   * set_file_path, which getDownloadedMovieFromCursor reads from column 22 as the srt path.
   */
  public boolean updateSubtitleTrack(MovieUpdationReqFields movieReqFields, Context context) {
    if (MusicService.mediaPlayer != null) {
      if (MusicService.isPlaying()) {
        boolean isDontAllow = checkIfUpdationNotAllowed(movieReqFields, context);

        if (isDontAllow)
          return false;
      }

    }

    long movie_id = movieReqFields.getMovieId();
    if (movie_id < 0 || movieReqFields.getLangId() == null
        || movieReqFields.getLangId().length() < 1)
      return false;

    String where =
        " id = '" + movie_id + "' and downloaded_language = '"
            + escapeSqlString(movieReqFields.getLangId()) + "'";

    ContentValues contentValues = new ContentValues();
    boolean update = false;
    try {
      db.beginTransaction();

      contentValues.put("set_file_path", movieReqFields.getNewPathToUpdate());

      update = db.updateTable("downloaded_movie", where, contentValues);

      db.successfullTransaction();
    } catch (SQLException e) {
      throw e;
    } finally {
      db.endTransaction();
    }

    return update;
  }

  /**
   * Applies the same deferral check, then writes index_path for the movie id.
   */
  public boolean updateFpiTrack(MovieUpdationReqFields movieReqFields, Context context) {
    if (MusicService.mediaPlayer != null) {
      if (MusicService.isPlaying()) {
        boolean isDontAllow = checkIfUpdationNotAllowed(movieReqFields, context);

        if (isDontAllow)
          return false;
      }
    }

    if (movieReqFields.getMovieId() < 0)
      return false;

    // No language condition, so every downloaded_movie row of the movie gets the new index path.
    String where = " id = " + movieReqFields.getMovieId() + " ";

    ContentValues contentValues = new ContentValues();
    boolean update = false;
    try {
      db.beginTransaction();

      contentValues.put("index_path", movieReqFields.getNewPathToUpdate());

      update = db.updateTable("downloaded_movie", where, contentValues);
      db.successfullTransaction();
    } catch (SQLException e) {
      throw e;
    } finally {
      db.endTransaction();
    }

    return update;
  }
}
