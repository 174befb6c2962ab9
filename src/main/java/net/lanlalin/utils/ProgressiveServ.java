package net.lanlalin.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;
import com.al.libaudiolocalizationapi.AudioLocalizationResult;
import com.al.libaudiolocalizationapi.SamplingRateResult;

import java.io.File;
import java.io.IOException;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.request.RequestProcessor;

/**
 * Service that records a short microphone clip, matches it against the fingerprint file and pauses
 * playback when matching fails too often or the match disagrees with the player position.
 */
public class ProgressiveServ extends Service {

    private static final String LOG_TAG = "[ProgServ]";
    private MediaRecorder mAudioRecorder;
    private String fingerprintFilePath;
    private int defaultStrictnessLevel;
    private CountDownTimer countDownTimer;
    protected AudioLocalizationResult syncResult;
    protected SamplingRateResult samplinRateResult;
    private long syncStartTime, syncResponseTime, recordingStart, playStartedTime;
    private long playStartTime;
    private String recordedAudioFilePath;
    /**
     * Shared-preference flag that is true while a check cycle is in progress; every exit path of
     * the cycle sets it back to false.
     */
    public static final String IS_RECORD_CHECK_SERV_RUNNING = "te_check_Record_serv_running";
    private int syncValue = -1;
    private int counter = 0;


    /**
     * Number of consecutive failed matches before playback is paused; a positive stored threshold
     * overrides the default of 6.
     */
    private int totalCount = 6;
    /**
     * Recording length in milliseconds before matching starts, replaced per movie when a movie id
     * is stored.
     */
    private int timeToSync = 15000;

    @Override
    public void onCreate() {
        Logger.log(LOG_TAG, "--------------on createeeeeee--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(LOG_TAG, "--------------on strart CALLLEDDD CALLED--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        // Set before any work so callers see the check as running even if recording fails to
        // start.
        Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, true);
        int val = Utility.getIntValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:allow_sync_count_check_threashold_key");
        if (val > 0) {
            totalCount = val;
        }
        // A null intent (sticky restart) skips recording entirely, leaving the flag true until a
        // later exit path clears it.
        if (intent != null) {
            fingerprintFilePath = null;
            fingerprintFilePath = intent.getStringExtra("FINGER_PRINT_FILE");
            Logger.log(LOG_TAG, "Finger print file path:::" + fingerprintFilePath, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            syncResult = null;
            samplinRateResult = null;

            syncResult = new AudioLocalizationResult();
            samplinRateResult = new SamplingRateResult();
            // A new start resets the failure streak, so only misses within one start command count
            // toward the threshold.
            counter = 0;
            long moviePostId = Utility.getLongValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:currently_playing_movie");
            if (moviePostId > 0) {
                timeToSync = Utility.getTimeToSync(ProgressiveServ.this, moviePostId);
            }
            startRecording();
        }
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Records for timeToSync milliseconds, then hands the clip and fingerprint to SyncAudioTask; a
     * failed match restarts this method from onPostExecute.
     */
    private void startRecording() {
        Logger.log(LOG_TAG, "Starting recording", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        // The timestamp prefix gives each attempt its own file, so a retry never overwrites a clip
        // still being deleted or uploaded.
        recordedAudioFilePath = getFilesDir() + "/" + System.currentTimeMillis() + "te_recording.wav";

        File outputFile = new File(recordedAudioFilePath);
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAudioRecorder = new MediaRecorder();

        mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mAudioRecorder.setAudioEncodingBitRate(96000);
        mAudioRecorder.setAudioChannels(1);
        mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mAudioRecorder.setOutputFile(recordedAudioFilePath);

        // The recorder uses the fingerprint's sampling rate when the library reports a positive
        // one; otherwise the recorder default applies.
        if (fingerprintFilePath != null && fingerprintFilePath.length() > 0) {
            AudioLocalizationAPI.getSamplingRate(fingerprintFilePath, samplinRateResult);
            if (samplinRateResult != null && samplinRateResult.rate > 0) {
                mAudioRecorder.setAudioSamplingRate(samplinRateResult.rate);
            }
        }

        try {
            // Taken before prepare so the offset calculation later includes recorder startup
            // delay.
            recordingStart = System.currentTimeMillis();
            mAudioRecorder.prepare();
            mAudioRecorder.start();
            countDownTimer = new CountDownTimer(timeToSync, 1000) {

                public void onTick(long millisUntilFinished) {
                    // not using
                }

                // Every branch that does not start a match clears the running flag, so the flag
                // cannot stay set after a stopped cycle.
                public void onFinish() {
                    Logger.log(LOG_TAG, "TImer task finishhsssssss", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    try {
                        if (mAudioRecorder != null) {
                            // stop() must finish before the file is matched, since the recorder
                            // only finalizes the file on stop.
                            mAudioRecorder.stop();
                            mAudioRecorder.release();
                            mAudioRecorder = null;

                            if (fingerprintFilePath != null && fingerprintFilePath.length() > 0) {

                                if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                                    SyncAudioTask syncAudioTask = new SyncAudioTask();
                                    syncAudioTask.execute(fingerprintFilePath, recordedAudioFilePath);
                                } else {
                                    Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
                                }
                            } else {
                                Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
                            }
                        } else {
                            Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
                        }
                    } catch (Exception e) {
                        Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
                    }
                }
            }.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(LOG_TAG, "Service is going to distroy", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
    }


    /**
     * Runs the blocking library match off the main thread and decides on the main thread whether
     * to retry, pause or accept.
     */
    private class SyncAudioTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... arg0) {
            // Reset so a match that leaves the result untouched reads as a failure (offset not
            // above zero).
            syncResult.timeOffset = -1;
            syncResult.timeTakenInMillis = 0;
            syncStartTime = System.currentTimeMillis();
            int retValue = AudioLocalizationAPI.sync(arg0[0], arg0[1], syncStartTime, syncStartTime, 95L, syncResult);
            syncResponseTime = System.currentTimeMillis();
            return (long) retValue;
        }

        @Override
        protected void onPostExecute(Long finalValue) {
            // Unless the player is still playing nothing is retried: the clip is deleted and the
            // running flag cleared.
            if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                if (syncResult.timeOffset <= 0) {
                    counter = counter + 1;
                    // Example: with totalCount 6, the sixth consecutive miss pauses playback and
                    // deletes the movie audio.
                    if (counter >= totalCount) {
                        MusicService.pausePlayer("progressiveservicecounter");
                        Logger.log(LOG_TAG, "--------------No record th achieved stoppppppp--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        long moviePostId = Utility.getLongValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:currently_playing_movie");
                        MoviePost moviePost = DBStore.getInstance(ProgressiveServ.this).getDownloadedMovie(moviePostId);
                        if (moviePost != null) {
                            DBStore.getInstance(ProgressiveServ.this).UpdateMoviePausedTimeInDB(System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
                            String audioDir = ProgressiveServ.this.getFilesDir() + "/obk/tex/" + moviePost.getId();
                            File file = new File(audioDir);
                            Utility.deleteAudioFromDevice(file);
                        }
                        Utility.stopGeoFenceCheck(ProgressiveServ.this);
                        Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
                        Intent deletedIntent = new Intent("net.lanlalin.MOVIE_CONTENT_DELETED_PAUSED");
                        ProgressiveServ.this.sendBroadcast(deletedIntent);
                        boolean isAppRunning = Utility.getBooleanValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:is_app_running");
                        if (!isAppRunning) {
                            Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, "lanlalin@showpausedeletecontentmessage", true);
                        }

                        String mytime = Utility.getStringValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:sycn_status_stop_default_log_time");
                        if (mytime != null && mytime.length() > 0) {
                            // getCurrentPosition is read after pausePlayer, so it records where
                            // playback stopped.
                            mytime = mytime + "&is_record_check=1&playback_stop=1&play_current_time_stamp=" + Utility.getIntValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:sync_current_timestamp_key") + "&playback_stoptime=" + (int) MusicService.mediaPlayer.getCurrentPosition();
                            Utility.saveStringValueInSharedPrefrence(ProgressiveServ.this, "@lanlalin:sycn_status_stop_default_log_time", mytime);
                            Utility.startStopLogUpdateService(ProgressiveServ.this, mytime, false);
                        }

                        try {
                            if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                                // The failing clip is uploaded rather than deleted, unlike the
                                // retry and success paths.
                                new UploadFileToServer().execute(new File(recordedAudioFilePath));
                            }
                        } catch (Exception e) {

                        }

                    } else {
                        if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                            Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                        }
                        Logger.log(LOG_TAG, "--------------Counter--------------" + counter, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        startRecording();
                    }
                } else {
                    // The library reports the track timestamp in seconds; the player uses
                    // milliseconds.
                    double audioTrackPos = syncResult.audioTrackTimestamp * 1000.0;
                    Logger.log(LOG_TAG, "--------------SYNC SUCESSSSSSSSS--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    playStartTime = System.currentTimeMillis();
                    // Example: match at 100 s, 400 ms between sync response and now, 15000 ms
                    // between recording start and sync start gives 115400 ms expected position.
                    int totalVal = (int) (audioTrackPos + (playStartTime - syncResponseTime) + (syncStartTime - recordingStart));
                    int currentPos = (int) MusicService.mediaPlayer.getCurrentPosition();
                    int differenceBetweenPositions = totalVal - currentPos;
                    // A drift over one minute either way is treated like a failed check and pauses
                    // playback.
                    if (differenceBetweenPositions < -60000 || differenceBetweenPositions > 60000) {
                        MusicService.pausePlayer("progressservicealreadyrunning");
                        Logger.log(LOG_TAG, "--------------No record th achieved stoppppppp--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        Intent deletedIntent = new Intent("net.lanlalin.MOVIE_CONTENT_DELETED_PAUSED");
                        ProgressiveServ.this.sendBroadcast(deletedIntent);
                        boolean isAppRunning = Utility.getBooleanValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:is_app_running");
                        if (!isAppRunning) {
                            Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, "lanlalin@showpausedeletecontentmessage", true);
                        }

                        long  moviePostId = Utility.getLongValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:currently_playing_movie");
                        MoviePost moviePost = DBStore.getInstance(ProgressiveServ.this).getDownloadedMovie(moviePostId);

                        if (moviePost != null) {
                            DBStore.getInstance(ProgressiveServ.this).UpdateMoviePausedTimeInDB(System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
                            String audioDir = ProgressiveServ.this.getFilesDir() + "/obk/tex/" + moviePost.getId();
                            File file = new File(audioDir);
                            Utility.deleteAudioFromDevice(file);
                        }
                        Utility.stopGeoFenceCheck(ProgressiveServ.this);
                    }
                    Logger.log(LOG_TAG, "Sucesss:: Total Diff ::: " + totalVal, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(LOG_TAG, "Sucesss:: Current Position ::: " + currentPos, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(LOG_TAG, "Sucesss:: differenceBetweenPoisitons::: " + differenceBetweenPositions, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                    // The clip is deleted and the streak reset both after an accepted match and
                    // after a drift pause.
                    if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                        Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                    }
                    counter = 0;
                    Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);

                }
            } else {
                Logger.log(LOG_TAG, "--------------Movie not playing stop--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.stopGeoFenceCheck(ProgressiveServ.this);
                if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                    Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                }
                Utility.saveBooleanValueInSharedPrefrence(ProgressiveServ.this, IS_RECORD_CHECK_SERV_RUNNING, false);
            }

        }
    }

    /**
     * Uploads the failing clip for the current movie and user; returns false when movie or login
     * is missing or the request throws.
     */
    private class UploadFileToServer extends AsyncTask<File, Void, Boolean> {

        protected void onPreExecute() {
            Log.d("TAG", "UPLOAD FILE CALLLLLEDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
        }

        @Override
        protected Boolean doInBackground(File... file) {

            try {
                LoginDetail loginDetail = DBStore.getInstance(ProgressiveServ.this).getUserLogInDetail();
                long moviePostId = Utility.getLongValueFromSharedPrefernce(ProgressiveServ.this, "@lanlalin:currently_playing_movie");
                MoviePost moviePost = DBStore.getInstance(ProgressiveServ.this).getDownloadedMovie(moviePostId);
                if (moviePost != null) {
                    if (loginDetail != null) {
                        return RequestProcessor.getInstance().uploadFileToServer(ProgressiveServ.this, moviePost.getId(), file[0], true, loginDetail.getId(), loginDetail.getEmail());
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {


                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

        }
    }
}
