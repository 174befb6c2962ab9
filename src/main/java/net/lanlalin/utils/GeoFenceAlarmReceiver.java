/*
 * Each received broadcast either starts ProgressiveServ for the movie now playing or, when
 * MusicService is not playing, calls Utility.stopGeoFenceCheck. While playback runs, the receiver
 * reads the current movie id from shared preferences and looks up its downloaded MoviePost in
 * DBStore. It then passes that post's index path to the service as the FINGER_PRINT_FILE extra.
 */
package net.lanlalin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;

public class GeoFenceAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION = "net.lanlalin.service.alarm";
    public static final long GEOFENCE_CHECK_INTERVAL = 600000; // 10 min
    public static final int REQUEST_CODE = 12357;
    public static final int GEOFENCE_CHECK_SYNC_TH = 6;

    public GeoFenceAlarmReceiver() {}


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("GPS","ALARM RECEIVED RECEVIED RECEIVED",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        if(MusicService.mediaPlayer != null && MusicService.isPlaying()){
            // When this stored flag is true the receiver returns without starting the service
            // again, and without stopping the check.
            if(Utility.getBooleanValueFromSharedPrefernce(context, "te_check_Record_serv_running")){
                Logger.log("GPS","%%%%%%% PRocess is running return return return",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                return;
            }

            long movieId = Utility.getLongValueFromSharedPrefernce(context, "@lanlalin:currently_playing_movie");
            MoviePost post = DBStore.getInstance(context).getDownloadedMovie(movieId);

            // If no downloaded post matches the stored id, nothing is started on this broadcast.
            if(post != null){
                try {
                    Intent synchronizeService = new Intent(context, ProgressiveServ.class);
                    synchronizeService.putExtra("FINGER_PRINT_FILE", post.getIndexPath());
                    context.startService(synchronizeService);
                }catch (Exception e ){
                    try{
                        e.printStackTrace();
                     }catch (Exception e1){}
                }
            }

        }else{
            Utility.stopGeoFenceCheck(context);
        }
    }
}
