package net.lanlalin.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

/**
 * Sticky service whose only job is to notice the app task being removed and log that termination.
 */
public class StickyService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so
        // onTaskRemoved keeps being delivered.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("TAG", "TASK REMOVEDDDDDDD");
        // With playback running, the stop log gets the terminate flag, current sync timestamp and
        // player position; otherwise only an existing sync log is tagged.
        if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
            Toast.makeText(StickyService.this, "LanlaLin closed", Toast.LENGTH_LONG).show();
            Log.d("TAG", "Media player was playing");
            int syncCurrentTimeStamp = Utility.getIntValueFromSharedPrefernce(StickyService.this, "@lanlalin:sync_current_timestamp_key");
            int current_position = (int) MusicService.mediaPlayer.getCurrentPosition();
            String mytime = Utility.getStringValueFromSharedPrefernce(StickyService.this, "@lanlalin:sycn_status_stop_default_log_time");
            // A null stored log becomes the text "null" followed by the parameters, since this
            // branch does no empty check.
            mytime = mytime + "&app_terminate=1&playback_stop=1&play_current_time_stamp=" + syncCurrentTimeStamp + "&playback_stoptime=" + current_position;
            Utility.saveStringValueInSharedPrefrence(StickyService.this, "@lanlalin:sycn_status_stop_default_log_time", mytime);
            Utility.startStopLogUpdateService(StickyService.this, mytime, false);
        } else {
            String mytime = Utility.getStringValueFromSharedPrefernce(StickyService.this, "@lanlalin:sycn_status_log_time");
            if (mytime != null && mytime.length() > 0) {
                Toast.makeText(StickyService.this, "LanlaLin closed", Toast.LENGTH_LONG).show();
                mytime = mytime + "&app_terminate=1";
                Utility.saveStringValueInSharedPrefrence(StickyService.this, "@lanlalin:sycn_status_log_time", mytime);
                Utility.startLogUpdateService(StickyService.this, mytime, false);
            }
        }
    }
}
