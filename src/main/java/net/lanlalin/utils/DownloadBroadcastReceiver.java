/*
 * Reacts to download broadcasts by clearing the app's notifications, copying finished
 * DownloadManager files into the preference keys FetchDownloadService also writes, then asking
 * RequestProcessor on a background task whether a downloaded movie is ready. onReceive stores the
 * Context in a field that UpdateDownloadedMovie and movieDownloadedNotification read later, so
 * both depend on onReceive having run first. When a movie comes back, the user is notified if the
 * app is not running, the stored file and track keys are reset to "NA", and
 * net.lanlalin.MOVIE_ADDED is broadcast carrying the MoviePost.
 */
package net.lanlalin.utils;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import net.lanlalin.NewHomeScreen;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;
import net.lanlalin.request.RequestProcessor;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    /**
     * Looked up lazily, in onReceive or movieDownloadedNotification, and then reused by this
     * instance.
     */
    private NotificationManager mNotificationManager;
    /**
     * Set on every onReceive and read after it returns, by the background task and the
     * notification builder.
     */
    private Context context;
    /**
     * Counts broadcasts this instance has received and serves as the notification id, so
     * notifications from one instance do not replace each other.
     */
    int counter = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        this.context=context;
        counter++;
        if(mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app is showing, including earlier download-complete
        // ones, before any new one can be posted.
        mNotificationManager.cancelAll();
        // Only the DownloadManager completion action copies DownloadManager results; any other
        // action goes straight to the readiness check below.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            markDownloadManagerFilesDone(context);
        }
        // Runs on every broadcast whatever its action, so a Fetch download that has already
        // written its keys is also picked up here.
        new UpdateDownloadedMovie().execute();
    }

    /**
     * Pre-booked movies download through DownloadManager (PreBookUpdateService), whose ids are the
     * row's references. Once both files of a downloading row are done, they are recorded as
     * FetchDownloadService records its own, so checkAndUpdateDownloadedMovies verifies them.
     */
    private void markDownloadManagerFilesDone(Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each row's list is read by position: index 0 is the track download id and index 1 the
        // index file id, so every row needs at least two ids.
        for (ArrayList<Long> refs : DBStore.getInstance(context).getDownloadingMovies(null).values()) {
            String track = downloadedFile(manager, refs.get(0)), index = downloadedFile(manager, refs.get(1));
            // Keys are written only when both downloads succeeded; a row with one file still
            // pending writes nothing and is checked again on the next broadcast.
            if (track != null && index != null) {
                try {
                    Utility.saveEncryptedStringValueSF(context, "track_download_file_uri", track);
                    Utility.saveEncryptedStringValueSF(context, "fpi_download_file_uri", index);
                    // Same completion flag FetchDownloadService sets once its files finish.
                    Utility.saveIntValueInSharedPrefrence(context, "te_is_movie_download_completed", 1);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The local URI of a successful DownloadManager download, or null. */
    private static String downloadedFile(DownloadManager manager, long id) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // Yields null when the cursor is null, no row matches the id, or the status is
            // anything other than successful, such as pending, running or failed.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            return null;
        } finally {
            // Runs on every path, including the early returns, so each query's cursor is closed.
            if (cursor != null) cursor.close();
        }
    }

    private class UpdateDownloadedMovie extends AsyncTask<Void, Void, MoviePost> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected MoviePost doInBackground(Void... voids) {
            // Uses the context field set by onReceive, since an AsyncTask has no Context of its
            // own.
            return RequestProcessor.getInstance().checkAndUpdateDownloadedMovies(context);
        }

        @Override
        protected void onPostExecute(MoviePost result) {
            Log.d("FETCHLISTENERSTUFF", "onPostExecute is called");
            if (result != null) {
                Log.d("FETCHLISTENERSTUFF", "onPostExecute is called and result is not null");
                // The notification and the popup flags are written only when the app-running
                // preference is false; the broadcast and the key reset below happen either way.
                if(!Utility.getBooleanValueFromSharedPrefernce(context,"@lanlalin:is_app_running"))
                {
                    movieDownloadedNotification(result);
                    Utility.saveBooleanValueInSharedPrefrence(context,"lanlalin:showdownloadmessagepopup",true);
                    Utility.saveStringValueInSharedPrefrence(context,"lanlalin:showdownloadmovieanme",result.getTitle());
                    Utility.saveLongValueInSharedPrefrence(context, "lanlalin:showdownloadmovieIdtoShow",result.getId());

                }
                // Carries the whole MoviePost as an extra under "lanlalin:moviename".
                Intent broadcastIntent = new Intent("net.lanlalin.MOVIE_ADDED");
                broadcastIntent.putExtra("lanlalin:moviename", result);
                // Once a result is handled, the file URIs and track metadata are cleared to "NA".
                Utility.saveStringValueInSharedPrefrence(context,"track_download_file_uri","NA");
                Utility.saveStringValueInSharedPrefrence(context,"fpi_download_file_uri","NA");
                Utility.saveStringValueInSharedPrefrence(context,"te_track_title","NA");
                Utility.saveStringValueInSharedPrefrence(context,"te_track_url","NA");
                Utility.saveStringValueInSharedPrefrence(context,"te_fpi_title","NA");
                Utility.saveStringValueInSharedPrefrence(context,"te_fpi_url","NA");
                Utility.saveStringValueInSharedPrefrence(context,"te_track_name","NA");
                Utility.saveStringValueInSharedPrefrence(context,"te_track_language","NA");
                context.sendBroadcast(broadcastIntent);
            }
            super.onPostExecute(result);
        }
    }

    private void movieDownloadedNotification(MoviePost moviePost) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "temusicchannelid2");
        notificationBuilder.setSmallIcon(R.drawable.img_ab_app_icon_normal);
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.Download_complete_text));
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setVibrate(new long[]{1000, 1000});
        // The title is HTML-decoded twice, so an entity-escaped title such as "&amp;amp;" ends as
        // "&".
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(Html.fromHtml(moviePost.getTitle()).toString()) + " " + context.getResources().getString(R.string.Download_complete_start)));
        // Collapsed text uses the same double-decoded title as the expanded style.
        notificationBuilder.setContentText(Html.fromHtml(Html.fromHtml(moviePost.getTitle()).toString())+ " "+context.getResources().getString(R.string.Download_complete_start));
        notificationBuilder.setAutoCancel(true);

        Intent intent = new Intent(context, NewHomeScreen.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(NewHomeScreen.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every such notification shares one
        // PendingIntent, whose extras the latest call replaces.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingIntent);
        if(mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses counter as the id, e.g. the third broadcast to this instance posts id 3.
        mNotificationManager.notify(counter, notificationBuilder.build());
    }

}
