/*
 * Wraps one SQLite database for this package. An inner SQLiteOpenHelper creates every table when
 * the database is first made and drops and rebuilds some of them on a version change. The outer
 * class runs insert, update, query, delete and transaction calls through one writable handle. The
 * db field stays null until open is called, so open must come before any other data method, and
 * close releases the database through the helper. Transactions follow the Android pattern:
 * beginTransaction, then successfullTransaction once the work succeeds, then endTransaction.
 */
package net.lanlalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper {
    private OpenHelper DBHelper;
    /**
     * Set only by open; every data method below dereferences it.
     */
    private SQLiteDatabase db;
    private static final String DATABASE_NAME = "lanlalin.db";
    /**
     * When a stored database has a different version, opening it calls onUpgrade with the old and
     * new numbers. Raising this value therefore needs a matching branch there, or the final branch
     * drops the main tables.
     */
    private static final int DATABASE_VERSION = 51;

    /**
     * Table names
     */
    static final String THEATER_TABLE = "theaters";
    static final String MOVIE_TABLE = "movie";
    static final String MOVIE_CAST_DETAIL_TABLE = "te_movie_cast_detail";
    static final String MOVIE_PHOTO_DETAIL_TABLE = "te_movie_photo_detail";
    static final String ADS_TABLE = "advertisement";
    static final String ADS_TYPE_TABLE = "advertisement_type_module";
    static final String MOVIE_SYNC_TIME = "movie_sync_time";
    static final String MOVIE_SYNOPSIS_TABLE = "te_movie_synopsis";
    static final String MOVIE_SYNC_PARAMS = "lanlalin_sync_params_tables";
    static final String MOVIE_WRONG_SYNC_PARAMS = "lanlalin_movie_wrong_sync_params_table"; // start and end values of wrong syncs
    static final String DOWNLOADED_MOVIE_TABLE = "downloaded_movie";
    static final String MOVIE_RECENT_SEARCH = "location_recent";
    static final String MOVIE_SHOW_TIME_TABLE = "movie_show_time";
    static final String MOVIE_AUDIO_TABLE = "movie_audio";
    static final String CITY_STATE_TABLE = "statecity";
    static final String LANGUAGE_TABLE = "languages";
    static final String MOVIE_COMMMENTS_TABLE = "movie_comments";
    static final String USER_TABLE = "user";
    static final String RATED_MOVIE = "rated_movie";
    static final String MOVIE_SRT_TABLE = "moviesrts";
    static final String MOVIE_TO_UPDATE_AFTER_NOTIFICATION = "mvoie_to_update_after_pn";

    //Subscription Entitlements table
    static final String SUBSCRIPTION_TABLE = "subscription";

    static final String UPDATE_REQUESTS_FAIL_TABLE = "update_request_fails_table";
    static final String WATCHMAN_REQUESTS_FAIL_TABLE = "watchman_requests_fail_table";
    static final String TE_MOVIE_VIDEO_TABLE = "lanlalin_movie_detail_trailer_video";
    static final String TE_FAQ_TABLE = "lanlalin_faq_table";
    static final String TE_TNC_TABLE = "lanlalin_tnc_table";
    static final String TE_WARNING_MESSAGE_TABLE = "lanlalin_warning_message";
    static final String TE_MOVIE_EVENT_TABLE_EVENT = "lanlalin_movie_event_table";


    /**
     * Class Constructor
     *
     * @param mContext Application Context
     */
    DatabaseHelper(Context mContext) {
        // Only builds the helper; no database file is opened or created until open is called.
        DBHelper = new OpenHelper(mContext);
    }

    /**
     * Open Database for Writing purpose
     */
    public DatabaseHelper open() {
        // The first getWritableDatabase call creates the file and runs onCreate, or runs onUpgrade
        // when the stored version is older. Returning this allows chaining, as in new
        // DatabaseHelper(context).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Close Database
     */
    public void close() {
        // Closes the database the helper opened; the db field still holds the reference, so no
        // data call should follow until open runs again.
        DBHelper.close();
    }


    void beginTransaction() {
        // Must be paired with endTransaction, including on error paths, or the transaction stays
        // open on this connection.
        db.beginTransaction();
    }

    void successfullTransaction() {
        // Marks the current transaction so that endTransaction commits it; if this is not called
        // first, endTransaction rolls the work back.
        db.setTransactionSuccessful();
    }

    void endTransaction() {
        db.endTransaction();
    }

    /*
         * Insert Values into Table @param tableName: Name of the Table  @param values: Data in Content Value Format
         */
    boolean insertInTable(String tableName, ContentValues values) {
        try {
            // SQLiteDatabase.insert reports most failures, such as a duplicate primary key, by
            // returning -1 rather than throwing, so the check yields false. An SQLException that
            // does escape is printed and rethrown.
            return db.insert(tableName, null, values) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /*
     * Update Values into Table
     * @param tableName: Name of the Table
     * @param values: Data in Content Value Format
     * @param whereClause: ColumnName = Value Format
     */
    boolean updateTable(String tableName, String whereClause, ContentValues values) {
        // whereClause is used as written with no bound arguments, so any text values in it must be
        // quoted by the caller. A result of false means no row matched, for example "id = 5" on a
        // table without id 5.
        return db.update(tableName, values, whereClause, null) > 0;
    }

    /**
     * Get Data From Db as Per Query
     *
     * @param sqlQuery: Sqlite Query
     */
    Cursor getDataFromDB(String sqlQuery) {
        Cursor mCursor;
        try {
             /*
             * Read Data from Database
             */
            mCursor = db.rawQuery(sqlQuery, null);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        // moveToFirst puts the cursor on row one so callers can read at once. On an empty result
        // it returns false and getCount is 0, which callers must check before reading. The caller
        // owns the cursor and must close it.
        if (mCursor != null)
            mCursor.moveToFirst();

        return mCursor;
    }

    Cursor getDataFromDB(String sqlQuery, String[] selectionArgs) {
        // Unlike the single-argument overload, this one leaves the cursor before the first row, so
        // the caller must move it before reading. selectionArgs fill the ? placeholders in order.
        return db.rawQuery(sqlQuery, selectionArgs);
    }

     /* Delete Rows From Table
      * @param tableName: Name of the Table
     ** @param whereClause: Condition selecting the rows to delete
     */

    boolean deleteRecordsFromTable(String tableName, String whereClause) {
        try {
            // delete returns the number of rows removed, so false means the clause matched
            // nothing. Exceptions are printed and rethrown, as in insertInTable.
            boolean insertSuccess = db.delete(tableName, whereClause, null) > 0;
            return insertSuccess;
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*
     * Delete All Rows in the Table
     */
    public void deleteAllRowsFromTable(String tableName) {
        // The table name is joined straight into the SQL, so only the table constants above should
        // be passed. No row count is returned, unlike deleteRecordsFromTable.
        db.execSQL("delete from " + tableName);
    }

    /**
     * Class to manage Creation of DB First Time
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // The name and version passed here decide, on the first open, whether onCreate or
            // onUpgrade runs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        /**
         * Creates the Tables If they do Not Exist
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS on every statement lets onUpgrade call this method after dropping only
            // some tables: dropped tables are rebuilt empty and kept ones are left as they are.
            // SQLite maps the declared types by affinity, so DOUBLE gets REAL, while LONG, BOOLEAN
            // and DATETIME get NUMERIC.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + THEATER_TABLE + " ("
                    + "id LONG PRIMARY KEY,"
                    + "title TEXT,"
                    + "thumbnail TEXT,"
                    + "latitude DOUBLE,"
                    + "longitude DOUBLE,"
                    + "address TEXT,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "phone TEXT,"
                    + "is_anywhere BOOLEAN,"
                    + "distance DOUBLE)");

            // id LONG PRIMARY KEY is unique but is not a rowid alias, because only the exact type
            // INTEGER PRIMARY KEY is. Inserting a second row with the same id therefore fails, and
            // insertInTable returns false.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_TABLE + " ("
                    + "id LONG PRIMARY KEY,"
                    + "title TEXT,"
                    + "thumbnail TEXT,"
                    + "synopsis TEXT,"
                    + "director TEXT,"
                    + "release_date TEXT,"
                    + "duration TEXT,"
                    + "primary_language TEXT,"
                    + "mpaa_rating TEXT,"
                    + "genre TEXT,"
                    + "movie_cast TEXT,"
                    + "user_rating TEXT,"
                    + "index_path TEXT,"
                    + "trailer TEXT,"
                    + "trailer_youtube_video TEXT,"
                    + "price TEXT,"
                    + "one_time_use BOOLEAN,"
                    + "pre_book BOOLEAN,"
                    + "produced_by TEXT,"
                    + "released_on TEXT,"
                    + "written_by TEXT,"
                    + "distributed_by TEXT,"
                    + "redirect TEXT,"
                    + "primary_language_label TEXT)");

            // This table has no key, so nothing stops the same cast entry from being stored twice
            // for a movie.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_CAST_DETAIL_TABLE + " ("
                    + "movie_id LONG,"
                    + "name TEXT,"
                    + "image TEXT,"
                    + "mindex INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_PHOTO_DETAIL_TABLE + " ("
                    + "movie_id LONG,"
                    + "photo_id LONG,"
                    + "lang TEXT,"
                    + "photo TEXT,"
                    + "mindex INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + ADS_TABLE + " ("
                    + "id LONG PRIMARY KEY,"
                    + "title TEXT,"
                    + "ad_type TEXT,"
                    + "frequency TEXT,"
                    + "start_date DATETIME,"
                    + "end_date DATETIME,"
                    + "url TEXT,"
                    + "company_name TEXT,"
                    + "ad_message TEXT,"
                    + "is_ad_downloaded TEXT,"
                    + "ad_url TEXT,"
                    + "is_active BOOLEAN)");

            // internal_id is the rowid alias and is assigned by SQLite, while ad_id holds a
            // separate value. Because ad_id is not unique, several rows may share one ad_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ADS_TYPE_TABLE + " ("
                    + "internal_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ad_id LONG,"
                    + "title TEXT,"
                    + "ad_category INTEGER,"
                    + "ad_type INTEGER,"
                    + "frequency INTEGER,"
                    + "start_date DATETIME,"
                    + "end_date DATETIME,"
                    + "url TEXT,"
                    + "ad_display_mode INTEGER,"
                    + "company_name TEXT,"
                    + "ad_message TEXT,"
                    + "is_ad_downloaded BOOLEAN,"
                    + "ad_url TEXT,"
                    + "video_image_url TEXT,"
                    + "is_skippable BOOLEAN,"
                    + "is_ad_shown BOOLEAN,"
                    + "duration INTEGER,"
                    + "splash_timeout INTEGER,"
                    + "movie_id LONG,"
                    + "tobe_shown_in_video BOOLEAN,"
                    + "video_duration_threshold INTEGER,"
                    + "tag_url TEXT,"
                    + "cid INTEGER,"
                    + "serve_id LONG,"
                    + "tobe_shown_in_banner BOOLEAN,"
                    + "tobe_shown_in_splash BOOLEAN,"
                    + "is_splash_ads_shown BOOLEAN)");

            // At most one sync time per movie_id, because a repeated insert for the same movie
            // fails on the key.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_SYNC_TIME + " ("
                    + "movie_id LONG PRIMARY KEY,"
                    + "sync_time INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_SYNOPSIS_TABLE + " ("
                    + "movie_id LONG PRIMARY KEY,"
                    + "synopsis TEXT)");

            // There is no key here, so a movie may have any number of rows of these parameters.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_SYNC_PARAMS + " ("
                    + "movie_id LONG,"
                    + "max_sync_peak INTEGER,"
                    + "initial_strictness INTEGER,"
                    + "initial_sync_time INTEGER,"
                    + "initial_duration LONG)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_WRONG_SYNC_PARAMS + " ("
                    + "movie_id LONG,"
                    + "start_val LONG,"
                    + "end_val LONG)");

            // Unlike the movie table, id carries no constraint here, so one id may appear in
            // several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOADED_MOVIE_TABLE + " ("
                    + "id LONG,"
                    + "title TEXT,"
                    + "thumbnail TEXT,"
                    + "synopsis TEXT,"
                    + "director TEXT,"
                    + "release_date TEXT,"
                    + "duration TEXT,"
                    + "primary_language TEXT,"
                    + "mpaa_rating TEXT,"
                    + "genre TEXT,"
                    + "movie_cast TEXT,"
                    + "user_rating TEXT,"
                    + "native_path TEXT,"
                    + "index_path TEXT,"
                    + "downloaded_language TEXT,"
                    + "theater_lat TEXT,"
                    + "theater_lng TEXT,"
                    + "downloaded_on LONG,"
                    + "sync_latitude DOUBLE,"
                    + "sync_longitude DOUBLE,"
                    + "sync_start_time LONG,"
                    + "pause_time LONG ,"
                    + "set_file_path TEXT,"
                    + "show_time LONG,"
                    + "theater_id LONG,"
                    + "track_ext TEXT,"
                    + "is_anywhere BOOLEAN,"
                    + "one_time_use BOOLEAN,"
                    + "first_reference LONG,"
                    + "second_reference LONG,"
                    + "track_checksum TEXT,"
                    + "index_checksum TEXT,"
                    + "srtUrl TEXT,"
                    + "content_type BOOLEAN,"
                    + "audio_type TEXT,"
                    + "status INT,"
                    + "primary_language_label TEXT,"
                    + "downloaded_language_label TEXT)");

            // show_time is declared DATETIME and so gets NUMERIC affinity; SQLite has no separate
            // date type.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_SHOW_TIME_TABLE + " ("
                    + "movie_id LONG,"
                    + "theater_id LONG,"
                    + "show_time DATETIME )");

            // place_id is a unique text key, so inserting a place already present fails instead of
            // replacing the row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_RECENT_SEARCH + " ("
                    + "place_id TEXT PRIMARY KEY,"
                    + "description TEXT,"
                    + "time LONG)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_AUDIO_TABLE + " ("
                    + "movie_id LONG,"
                    + "language TEXT,"
                    + "track TEXT,"
                    + "subtitles TEXT,"
                    + "assistive_track TEXT,"
                    + "descripitive_track TEXT,"
                    + "descriptive_audio TEXT ,"
                    + "language_label TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + CITY_STATE_TABLE + " ("
                    + "state TEXT,"
                    + "city TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + LANGUAGE_TABLE + " ("
                    + "language_id TEXT,"
                    + "language TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_COMMMENTS_TABLE + " ("
                    + "id LONG PRIMARY KEY,"
                    + "movie_id LONG,"
                    + "rating TEXT,"
                    + "name TEXT,"
                    + "content TEXT,"
                    + "date TEXT,"
                    + "email TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_TABLE + " ("
                    + "id LONG PRIMARY KEY,"
                    + "first_name TEXT,"
                    + "last_name TEXT,"
                    + "auth_type TEXT,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "username TEXT,"
                    + "email TEXT,"
                    + "device_id TEXT,"
                    + "preferred_language TEXT,"
                    + "latitude DOUBLE,"
                    + "longitude DOUBLE,"
                    + "te_user_mobile TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + RATED_MOVIE + " ("
                    + "movie_id LONG)");

            // id INT gets INTEGER affinity but, not being declared INTEGER PRIMARY KEY, it is
            // neither unique nor a rowid alias.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_SRT_TABLE + " ("
                   + "id INT,"
                    + "startTime LONG,"
                    + "endTime LONG,"
                    + "subtitletext TEXT,"
                    + "isclosedcap INT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_TO_UPDATE_AFTER_NOTIFICATION + " ("
                    + "movie_id LONG,"
                    + "language TEXT,"
                    + "audio_type TEXT,"
                    + "newPath TEXT,"
                    + "oldPathToDelete TEXT)");

            // Every column except id is TEXT, so price, count and the dates are stored as strings.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SUBSCRIPTION_TABLE + " ("
                    + "id LONG,"
                    + "title TEXT,"
                    + "description TEXT,"
                    + "price TEXT,"
                    + "count TEXT,"
                    + "start_date TEXT,"
                    + "end_date TEXT,"
                    + "type TEXT )");

            // AUTOINCREMENT never reuses an id, even after rows are deleted, so ids keep rising
            // across deletes.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + UPDATE_REQUESTS_FAIL_TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "url TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + WATCHMAN_REQUESTS_FAIL_TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "type TEXT,"
                    + "event TEXT,"
                    + "time TEXT,"
                    + "latitude TEXT,"
                    + "longitude TEXT,"
                    + "value TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TE_MOVIE_VIDEO_TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "movie_id LONG,"
                    + "name TEXT,"
                    + "description TEXT,"
                    + "trailer TEXT,"
                    + "track TEXT,"
                    + "thumbnail TEXT,"
                    + "is_watched BOOLEAN,"
                    + "language TEXT,"
                    + "mindex INTEGER,"
                    + "trailer_id LONG,"
                    + "duration INTEGER,"
                    + "tag_url TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TE_FAQ_TABLE + " ("
                    + "language_id TEXT,"
                    + "questions TEXT,"
                    + "answers TEXT )");

            // A single-column table; the schema puts no limit on its row count.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TE_TNC_TABLE + " ("
                    + "tnc TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TE_WARNING_MESSAGE_TABLE + " ("
                    + "movie_id LONG,"
                    + "language_id TEXT,"
                    + "message TEXT )");

            // Both columns lack a key, so the same movie and event pair can be stored more than
            // once.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TE_MOVIE_EVENT_TABLE_EVENT + " ("
                    + "movie_id LONG,"
                    + "event_id LONG )");
        }

        /**
         * Drop Tables If the New Version Has Different Structure
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {

            // The branches match one-step upgrades and upgrades from 48, 49 or 50 to 51. Any other
            // pair of versions, such as 47 to 49 or 50 to 52, falls to the final else branch.
            if ((oldVersion == 49 || oldVersion == 50) && newVersion == 51) {
                // existing tables are kept; onCreate only adds missing ones
            }
            else if (oldVersion == 49 && newVersion == 50) {
                // existing tables are kept; onCreate only adds missing ones
            } else if (oldVersion == 47 && newVersion == 48) {
                // Only the ad type table is dropped, losing its rows; onCreate below rebuilds it
                // empty and every other table keeps its data.
                db.execSQL("DROP TABLE IF EXISTS " + ADS_TYPE_TABLE);
            } else if (oldVersion == 48 && newVersion >= 49 && newVersion <= 51) {
                // Upgrades from 48 to 49, 50 or 51 reach this branch, since the first branch needs
                // an old version of 49 or 50. Only the ad type table is rebuilt.
                db.execSQL("DROP TABLE IF EXISTS " + ADS_TYPE_TABLE);
            } else {
                //in case of other version upgrades, drop the main tables
                db.execSQL("DROP TABLE IF EXISTS " + ADS_TYPE_TABLE);
                // For example, an upgrade from 45 to 51 reaches this branch. These nine tables,
                // downloaded movies among them, lose all their rows, while tables not listed, such
                // as user, keep theirs.
                db.execSQL("DROP TABLE IF EXISTS " + TE_MOVIE_VIDEO_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + MOVIE_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + MOVIE_CAST_DETAIL_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + THEATER_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADED_MOVIE_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + TE_MOVIE_EVENT_TABLE_EVENT);
                db.execSQL("DROP TABLE IF EXISTS " + UPDATE_REQUESTS_FAIL_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + MOVIE_AUDIO_TABLE);
            }

            // Rebuilds whatever was dropped. Tables kept by a branch are skipped by IF NOT EXISTS,
            // so a column added to their CREATE statement never reaches an upgraded install unless
            // that table is dropped here as well.
            onCreate(db);
        }
    }

}
