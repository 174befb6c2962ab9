/*
 * A background job that first sends any status log passed in the intent. When mobile or Wi-Fi is
 * connected, it then replays what the database holds: stored watchman logs first, then pending
 * status logs, deleting each one the server confirms. When asked, it also uploads leftover
 * recording files from the app files directory. With no connection it stops itself after the
 * immediate send. Intents are handled one at a time on the IntentService worker thread.
 */
package net.lanlalin.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.request.RequestProcessor;

public class LogUpdateService extends IntentService {


    public LogUpdateService() {
        super("LanguageDowloadService");
    }

    @Override
    public void onCreate() {
        // When MusicService is running with a non-null static media player, stopSelf is requested
        // before setup. super.onCreate still runs in either case.
        if(Utility.isMyServiceRunning(this, MusicService.class)) {
            if (MusicService.mediaPlayer != null) {
                try {
                    stopSelf();
                } catch (Exception ignored) {

                }

            }
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("[TE-LOG]","on DESTROY!!!!");
       super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("[TE-LOG]","on Handle Intent Callllledddddddd");
        // log_val is an optional status string. te_check_recording defaults to false, so the file
        // scan runs only when a caller sets it.
        String log_val = intent.getStringExtra("log_val");
        boolean checkForFileRecordAvaliable = intent.getBooleanExtra("te_check_recording", false);

        // This send happens before the connectivity check, so it is attempted even offline.
        if(log_val != null && log_val.length()>0){
            RequestProcessor.getInstance().updateMovieStatusRequest(this,log_val);
            Log.d("[TE-LOG]","LOGGGG:::::"+log_val);
        }

        // Only mobile or Wi-Fi counts as connected here.
        if(Utility.isMobileConnected(this) || Utility.isWifiConnected(this)) {
            // The try blocks are separate, so a failure while replaying watchman logs does not
            // stop the status-log replay below.
            try{
                ArrayList<TELogsUpdateEngine.WatchManLogsModel> modelList = DBStore.getInstance(LogUpdateService.this).getWatchManLogs();
                if(modelList != null && modelList.size()>0){
                    for (TELogsUpdateEngine.WatchManLogsModel model : modelList){
                        TELogsUpdateEngine.getInstance(LogUpdateService.this).sendAgainWatchManLogs(model);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                HashMap<Integer, String> log_string = DBStore.getInstance(this).getLog();
                if(log_string!= null && log_string.size()>0){

                    // Keys are database row ids passed back to deleteStatus.
                    for (Integer logId : log_string.keySet()){
                        String manualLogs = log_string.get(logId);

                        if(manualLogs!= null && manualLogs.length()>0){
                            MovieStatusResponse response = RequestProcessor.getInstance().updateNewStatusUrl(this,manualLogs);
                            Log.d("TE-LOG","UPDATING");

                            // Success here means isSuccess() plus a status of "ok", compared
                            // without regard to case.
                            if(response!=null && response.isSuccess() && "ok".equalsIgnoreCase(response.getStatus())){
                                Log.d("TE-LOG","DELETED");
                                Log.d("TE-LOG","UPDATED SUCESSFULLLY");
                                // Only a sent entry is deleted; a failed one stays for the next try.
                                DBStore.getInstance(this).deleteStatus(logId);

                            }else {
                                Log.d("TE-LOG","FAIL TO UPDATE TRY LATER");
                            }
                        }
                    }
                }

                if(checkForFileRecordAvaliable){
                    // listFiles returns null when the directory cannot be read, hence the null
                    // check.
                    File [] files = getFilesDir().listFiles();
                    if(files!=null && files.length>0){
                        for(int i=0; i<files.length; i++){
                            if(files[i].isFile()){
                                String fName=files[i].getName();
                                if(fName!= null && fName.length()>0){
                                    if(fName.contains("log_record.wav")){
                                        Log.d("TE-LOG","FAIL FOUND to upload:::" + fName );
                                        // Example: 12_34_log_record.wav splits into 12, 34, log
                                        // and record.wav, giving movie id 12 and user id 34. A
                                        // non-numeric first or second part makes parseLong throw,
                                        // and the outer catch then ends the scan of the remaining
                                        // files.
                                        String []fNameArray = fName.split("_");
                                        if(fNameArray!=null && fNameArray.length>2){
                                            long movieId = Long.parseLong(fNameArray[0]);
                                            long userId = Long.parseLong(fNameArray[1]);
                                            Log.d("TE-LOG","Able to get movie id and userid::::" + movieId + "mm:"+ userId );

                                            // The upload needs the stored login email, so with no
                                            // login detail the file is skipped.
                                            LoginDetail loginDetail = DBStore.getInstance(this).getUserLogInDetail();
                                            if(loginDetail != null){
                                                RequestProcessor.getInstance().uploadFileToServer(this,userId,files[i], false, movieId, loginDetail.getEmail());
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }



            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // With no mobile or Wi-Fi connection, only the immediate log_val send above has been
            // attempted.
            stopSelf();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }
}
