/*
 * A background job that reads the stored movie id string from the database. When the string is
 * non-empty, it passes it to the movie update request on the IntentService worker thread. The
 * intent's own contents are not read.
 */
package net.lanlalin.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import net.lanlalin.db.DBStore;
import net.lanlalin.request.RequestProcessor;

public class MovieDataUpdateService extends IntentService {

    public MovieDataUpdateService(){
        super("MovieDataUpdateService");
    }

    @Override
    public void onCreate() {
        Log.d("[MovieDataUpdate]","on create Cvalled");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("[MovieDataUpdate]", "on destroy called");
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("[AdUpdateService]","on Handle Intent Called");

        String movieIds = DBStore.getInstance(this).getMovieIds();
        // A null or empty id string means there is nothing to update, so no request is sent.
        if(movieIds!= null && movieIds.length()>0) {
            RequestProcessor.getInstance().updateMoviePartTwo(this, movieIds);
        }
    }

}
