/*
 * Reports ad viewing status to the server on a background thread through RequestProcessor. The
 * status is sent either as an id string or as one ad post's ad id, serve id and watched duration.
 * Each constructor sets one source and nulls the other. doInBackground uses a non-empty id string
 * first, then the post, and otherwise returns false without any request.
 */
package net.lanlalin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.request.RequestProcessor;

/*
 * Class to upload the ad status asynchronously
 */

public class UpdateAdStatus extends AsyncTask<Void, Void, Boolean> {

    private MultiAdvertisementPost adPost;
    private String adIds;
    private Context context;

    public UpdateAdStatus(Context context, MultiAdvertisementPost post) {
        this.context = context;
        this.adPost = post;
        this.adIds = null;
    }

    public UpdateAdStatus(Context context, String adIds){
        this.context = context;
        this.adPost = null;
        this.adIds = adIds;
    }

    @Override
    protected void onPreExecute() {
        Log.d("TAG", "Upload Movie Status called");
    }

    @Override
    protected void onPostExecute(Boolean res) {
        // The upload result is ignored, and only a log line is written.
        Log.d("TAG", "Upload Movie Status done");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // An empty id string with no post has nothing to report.
        if(adIds != null && adIds.length() > 0){
            return RequestProcessor.getInstance().uploadAMultidStatusServer(context, adIds);
        } else if (adPost != null) {
            // Reached when the id string is null or empty and a post was given.
            return RequestProcessor.getInstance().uploadAMultidStatusServer(context, adPost.getAd_id(), adPost.getServe_id(), adPost.getDurationWatched());
        } else {
            return false;
        }


    }
}
