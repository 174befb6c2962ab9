/*
 * Records a stretch of microphone audio, matches it against a movie's fingerprint index with the
 * native AudioLocalizationAPI, and starts the movie's audio track at the matched position.
 * onStartCommand loads the movie from DBStore, goes foreground and calls startRecording. There a
 * CountDownTimer ends each recording after timeToSync ms and hands the file to SyncAudioTask, and
 * a failed match loops back into startRecording for up to 20 retries. On the first attempt
 * EncryptTask prepares the playable file and builds the shared static ExoPlayer, and SyncAudioTask
 * waits while isFileDecrypted is true before it reads its result. Outcomes reach the UI as
 * SERVICE_CALLBACK broadcasts carrying a numeric service_code, while progress goes into
 * shared-preference log strings sent through TELogsUpdateEngine.
 */
package net.lanlalin.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;
import com.al.libaudiolocalizationapi.AudioLocalizationResult;
import com.al.libaudiolocalizationapi.SamplingRateResult;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.UriSource;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.WrongSyncParams;
import net.lanlalin.request.RequestProcessor;

public class MusicService extends Service {
    /**
     * Recording length in milliseconds for each attempt. onStartCommand and startRecording
     * recompute it, and the value is also written to the logs as record_duration.
     */
    private int timeToSync = 15000;
    /**
     * Consecutive failed matches since the last success. At 0, startRecording also plays the
     * prompt voice and prepares the file; at 20 retrying stops; at 2 or more, updateFileToServer
     * uploads a recording instead of deleting it.
     */
    private int noOfAttempts = 0;
    private MoviePost moviePost;
    private CountDownTimer countDownTimer;
    private MediaRecorder mAudioRecorder;

    /**
     * Output filled by AudioLocalizationAPI.sync. A timeOffset above zero marks a match, and
     * audioTrackTimestamp gives the matched position in seconds.
     */
    protected AudioLocalizationResult audioLocalizationResult;
    /**
     * Filled by AudioLocalizationAPI.getSamplingRate from the index file; a rate above zero
     * becomes the recorder's sampling rate.
     */
    protected SamplingRateResult samplinRateResult;

    /**
     * Wall-clock time taken just before the recorder is prepared; onPostExecute adds syncStartTime
     * minus this value to the seek target.
     */
    private long recordingStart;

    /**
     * Set in EncryptTask.onPreExecute and cleared in its onPostExecute. Volatile because
     * SyncAudioTask polls it from a background thread.
     */
    private volatile boolean isFileDecrypted = false;

    /**
     * Path of the recording in progress; startRecording replaces it on every attempt.
     */
    private String recordedAudioFilePath = null;
    /**
     * The recording before the current one, kept so it can later be deleted or uploaded.
     */
    private String lastRecordingPath = null;

    private EncryptTask decryptTask;

    private SyncAudioTask syncAudioTask;

    /**
     * Created in EncryptTask.onPreExecute; cancelSyncStep calls setCancel on it when a decryption
     * task exists.
     */
    private CustomViewDataHelper helper;

    /**
     * Set to the movie's index path in onStartCommand and passed to the library as the reference
     * to match against.
     */
    private String fingerprintFilePath = null;

    /**
     * Last seek target in milliseconds. It is -1 until the first sync and is saved, logged and
     * broadcast after a match.
     */
    private int syncValue = -1;

    /**
     * Partial wake lock created once by aquireLock and released by stopLock in onDestroy.
     */
    private PowerManager.WakeLock wakeone = null;

    /**
     * Comma-separated breadcrumbs of what the service did. It is created in onCreate and saved to
     * preferences on destroy, on player errors and after a seek.
     */
    public static StringBuilder logsBuilder;

    /**
     * Set in onCreate and returned by getMusicServiceContext, which the nested tasks and listeners
     * use for preferences and logging.
     */
    public static Context context;

    /**
     * Time playback was requested after a match; the buffering listener measures from it.
     */
    private long playStartTime;

    /**
     * Time the library sync call started, passed to the library and used in the offset sum.
     */
    private long syncStartTime;

    /**
     * Time after the library returned and the decryption wait ended, so that wait counts toward
     * the seek target.
     */
    private long syncResponseTime;

    /**
     * Time the player reported buffering after the first seek; saved to preferences with the final
     * seek target.
     */
    private long playStartedTime;

    /**
     * Match threshold passed to the library. It is recomputed in every SyncAudioTask and logged
     * when sync is cancelled.
     */
    private int defaultStrictnessLevel;

    private String musicSyncLogs;

    /**
     * Whether the user recorded a personal prompt for this movie and language; read from
     * preferences on the first attempt.
     */
    private boolean isCustomSyncVoiceAvailable = false;

    private AudioManager audioManager;

    /**
     * Plays the prompt voice during the first recording; released after the seek, on cancel, on
     * errors and when retries run out.
     */
    private MediaPlayer syncMediaPlayer;

    /**
     * Set by the resync command so the next successful match writes the resync form of the log;
     * cleared there.
     */
    private boolean isResync = false;

    /**
     * When the resync command arrived; reported as resync_initiate_time.
     */
    private long resyncTimeInMillis = 0;

    /**
     * Makes the completion log go out only once per service instance, even if STATE_ENDED is
     * reported again.
     */
    private int movieEndedCounter = 0;

    /**
     * The single completion and error listener, created in onCreate. It is removed from the player
     * before each release.
     */
    private MyExoplayerListener myExoplayerListener;

    static {
        // Native libraries are loaded once when the class is initialized, before any
        // AudioLocalizationAPI call. If one is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("audiolocalizationapi");

    }

    /**
     * Static so other components can reach it through isPlaying and pausePlayer. It stays null
     * until EncryptTask builds it, and those methods dereference it, so callers must know it
     * exists.
     */
    public static SimpleExoPlayer mediaPlayer;

    public MusicService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    /**
     * Registered not exported in onCreate and unregistered in onDestroy. The action_event extra
     * selects 1 cancel, 2 resync, 3 manual pause; a missing or non-positive value is ignored.
     */
    private BroadcastReceiver musicServiceMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int funactionToPerform = intent.getIntExtra("action_event", -1);
            if (funactionToPerform > 0) {
                switch (funactionToPerform) {
                    // cancel sync button listners
                    case 1:
                        // Appends a cancel record (decryption flag, the four timestamps, attempts,
                        // duration, strictness) to the stored sync log, then saves and sends it.
                        String syncLogStr = Utility.getStringValueFromSharedPrefernce(MusicService.this, "@lanlalin:sycn_status_log_time");
                        syncLogStr += "&is_decypt=" + isFileDecrypted + "&syncStartTime" + syncStartTime + "&syncResponseTime" + syncResponseTime + "&playStartTime" + playStartTime + "&playStartedTime" + playStartedTime + "&sync_cancel=1&no_of_attempt=" + noOfAttempts +
                                "&record_duration=" + timeToSync +
                                "&matching_strictness=" + defaultStrictnessLevel + "&sync_cancel_time="
                                + Utility.timeStamp(System.currentTimeMillis());

                        Utility.saveStringValueInSharedPrefrence(MusicService.this, "@lanlalin:sycn_status_log_time", syncLogStr);
                        TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(syncLogStr);
                        // Runs before cancelSyncStep because it decides from noOfAttempts and both
                        // recording paths whether to upload or delete.
                        updateFileToServer();
                        cancelSyncStep();
                        // stopSelf leads to onDestroy, which runs cancelSyncStep again; every step
                        // there tolerates a second call.
                        stopSelf();
                        break;

                    //resync button lister
                    case 2:
                        // Resync restarts recording. If attempts are at 0 after a success,
                        // startRecording also replays the prompt and prepares the file again when
                        // the prepared copy is gone.
                        isResync = true;
                        resyncTimeInMillis = System.currentTimeMillis();
                        Log.d("MUSICLOGSTOUPDATE", "resync is called");
                        startRecording();
                        break;

                    // manual pause
                    case 3:
                        // Pause log is appended only when a default stop log already exists. It
                        // adds the saved seek target and the player's current position.
                        String defaultUserInfoLogs = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_stop_default_log_time");
                        if (defaultUserInfoLogs != null && defaultUserInfoLogs.length() > 0) {
                            defaultUserInfoLogs += "&playback_stop=1&manual_pause=1" + "&play_current_time_stamp=" + Utility.getIntValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sync_current_timestamp_key") + "&playback_stoptime=" + (int) mediaPlayer.getCurrentPosition();
                            Utility.saveStringValueInSharedPrefrence(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_stop_default_log_time", defaultUserInfoLogs);
                            TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(defaultUserInfoLogs);
                        }
                        // false means no code 7 broadcast; the paused time is still written to the
                        // DB. Deleting the prepared file means the next resync must prepare it
                        // again.
                        resetMediaPlayer(false);
                        deleteDecryptFile();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * This tears down recording, matching, decryption and the prompt voice before an error is
     * reported to the UI. A recorder that fails to stop is dropped without being released.
     */
    private void cancelSyncForAlert() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        try {
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
        } catch (Exception e) {
            mAudioRecorder = null;
        }
        if (syncAudioTask != null) {
            syncAudioTask.cancel(false);
        }
        if (decryptTask != null) {
            decryptTask.cancel(false);
        }
        deleteDecryptFile();
        releaseSyncMediaplyer();
        Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
    }

    /**
     * Replaces the shared player when another movie or language is requested. It pauses, detaches
     * the listener, releases, then builds and prepares a player on filePath. Broadcasts: 4 on a
     * preparation exception, 5 if the player ends up null, 3 if the URI is null, otherwise 6 with
     * duration and position.
     */
    private void reInitializeMediaPlayer(String filePath) {
        if (isPlaying()) {
            pause();
        }
        logsBuilder.append(",reInitMedia");
        if (mediaPlayer != null) {
            if (myExoplayerListener != null) {
                mediaPlayer.removeListener(myExoplayerListener);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Default track selector and load control; exact seek parameters are set after prepare so
        // the later seekTo lands on the requested millisecond rather than a nearby sync point.
        mediaPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        mediaPlayer.setThrowsWhenUsingWrongThread(false); // read from the log thread (TELogsUpdateEngine), as older ExoPlayers allowed
        Uri downloadedFileUri = Uri.parse(filePath);
        if (mediaPlayer != null && downloadedFileUri != null) {
            try {
                // The file source is opened before the media source is built, so getUri returns
                // the opened URI. The factory hands back that same instance each time it is asked.
                // An open failure is only printed.
                DataSpec dataSpec = new DataSpec(downloadedFileUri);
                final  FileDataSource fileDataSource = new FileDataSource();
                try {
                    fileDataSource.open(dataSpec);
                } catch (FileDataSource.FileDataSourceException e) {
                    e.printStackTrace();
                }
                DataSource.Factory factory1 = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return fileDataSource;
                    }
                };
                final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                        factory1, new DefaultExtractorsFactory()).createMediaSource(fileDataSource.getUri());
                mediaPlayer.prepare(mediaSource);
                mediaPlayer.setSeekParameters(SeekParameters.EXACT);
            }catch (Exception e){
                //inform the user
                logsBuilder.append(",reInitMediaException");
                // cancelSyncForAlert stops recording, tasks and the prompt, and deletes the
                // prepared file and current recording before code 4 is sent.
                cancelSyncForAlert();
                Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                intent.putExtra("service_code", 4);
                sendBroadcast(intent);
                stopSelf();
                Log.d("[TAAAGGG]", "Url:::::"+filePath);
                Log.d("[TAAAGGG]", "Url::::: eeexxxxxxx"+e.getMessage());
            }

            if(mediaPlayer == null){
                //inform the user
                cancelSyncForAlert();
                Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                intent.putExtra("service_code", 5);
                sendBroadcast(intent);
                stopSelf();
                Log.d("[TAAAGGG]", "Url:::::"+filePath);
                Log.d("[TAAAGGG]", "Url:sadasdasd::::"+downloadedFileUri);
                return;
            }
            // Attaches MyExoplayerListener so the end of the track and player errors reach this
            // service.
            setCompleteListener();
            int totalDuration = (int) mediaPlayer.getDuration();
            int currentDuration = (int) mediaPlayer.getCurrentPosition();
            Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
            intent.putExtra("service_code", 6);
            intent.putExtra("total_duration", totalDuration);
            intent.putExtra("currentDuration", currentDuration);
            sendBroadcast(intent);

        } else {
            cancelSyncForAlert();
            // show the error!
            Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
            intent.putExtra("service_code", 3);
            sendBroadcast(intent);
            stopSelf();
            Log.d("[TAAAGGG]", "Url:::::"+filePath);
            Log.d("[TAAAGGG]", "Url:::::"+downloadedFileUri);
        }
    }

    /**
     * Pauses with reason "resetmedia" and stores now as the movie's paused time in the DB. The
     * flag only chooses whether code 7 is broadcast, which the ended path uses and manual pause
     * does not.
     */
    private void resetMediaPlayer(boolean isToUpdateLocalDB) {
        pausePlayer("resetmedia");
        // reset the media;
        DBStore.getInstance(this).UpdateMoviePausedTimeInDB(System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
        // reset to ui
        if(isToUpdateLocalDB){
            Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
            intent.putExtra("service_code", 7);
            sendBroadcast(intent);
        }
    }

    /**
     * Removes a one-time-use movie after it ends. It deletes the DB row, broadcasts MOVIE_DELETED,
     * then deletes the subtitle, native, index and sync-track files. Does nothing unless a movie
     * with a positive id is loaded.
     */
    private void deleteAudioContent(){
        Logger.log("GPS", "DELETED CONTENT CALLED: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        if(moviePost != null && moviePost.getId() > 0){
            Logger.log("GPS", "DELETING MOVIEs FROM DB: " + moviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            DBStore.getInstance(this).deleteDownloadedMovie(moviePost.getId());
            Intent intent = new Intent("net.lanlalin.MOVIE_DELETED");
            sendBroadcast(intent);
            String audioBasePath = getFilesDir().getPath();
            Logger.log("GPS", "DELETING CONTENT FOR::::" + moviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // Sync track file per movie and language, e.g. id 42 and "es" gives
            // files/synctrack_42_es.mp3.
            String syncTrackFilePath = audioBasePath + "/synctrack_" + moviePost.getId() +"_"+ moviePost.getMovieDownloadedLanguage()+ ".mp3";
            File fileFromNativeLocation = new File(moviePost.getNativePath());
            File fileFromIndexLocation = new File(moviePost.getIndexPath());
            File fileFromSRTLocation = new File(moviePost.getSrtFilePath());
            File syncTrackFile = new File(syncTrackFilePath);
            // File.length is 0 for a missing file, so missing or empty files are skipped rather
            // than deleted.
            if(fileFromSRTLocation.length() > 0){
                //deleting srt to base app
                Logger.log("GPS", "DELETING SRT FOR::::" + moviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.deleteAudioFromDevice(fileFromSRTLocation);
            }
            if(fileFromNativeLocation.length() > 0){
                //deleting native to base app
                Logger.log("GPS", "DELETING NATIVE FOR::::" + moviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.deleteAudioFromDevice(fileFromNativeLocation);
            }
            if(fileFromIndexLocation.length() >0){
                //deleting index to base app
                Logger.log("GPS", "DELETING INDEX FOR::::" + moviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.deleteAudioFromDevice(fileFromIndexLocation);
            }
            if(syncTrackFile.length() > 0){
                Logger.log("GPS", "DELETING CUSTOM SYNC VOICE::::" + moviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.deleteAudioFromDevice(syncTrackFile);
            }
        }

    }

    private void getAndSaveCurrentLocation() {
        // With no location, 0,0 is stored. UpdateMovieStatus treats 0 as missing, so the next
        // status update tries again. The sync start time is set only while it is still 0.
        Location location = Utility.getBestLocation(this);
        if (location == null) {
            moviePost.setSyncLongitude(0);
            moviePost.setSynLatitude(0);
            if (moviePost.getSyncStartTime() == 0) {
                moviePost.setSyncStartTime(System.currentTimeMillis());
            }
            DBStore.getInstance(this).updateUserCurrentLocationInDB(0, 0, System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
        } else {
            moviePost.setSyncLongitude(location.getLongitude());
            moviePost.setSynLatitude(location.getLatitude());
            if (moviePost.getSyncStartTime() == 0) {
                moviePost.setSyncStartTime(System.currentTimeMillis());
            }
            // The DB call takes latitude before longitude, the reverse of the setter order above.
            DBStore.getInstance(this).updateUserCurrentLocationInDB(location.getLatitude(), location.getLongitude(), System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
        }
    }

    private void setCompleteListener(){
        // Adds the shared listener; callers attach it once per newly built player.
        mediaPlayer.addListener(myExoplayerListener);
    }

    // override some functions
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service. Every exit returns
        // START_NOT_STICKY, so the system does not recreate it with a null intent.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // te_movie_id is required; the default -1 leads to a toast and stop.
        long movieId = -1;
        try {
            movieId = intent.getLongExtra("te_movie_id", -1);
        } catch (Exception e) {

        }
        if (movieId < 0) {
            Toast.makeText(this, "FAIl to loadMovieId", Toast.LENGTH_LONG).show();
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        String syncLogStr = "";
        // Clears the saved breadcrumb log at the start of each session.
        Utility.saveStringValueInSharedPrefrence(this, "@lanlalin:music_service_te_sync_logs", syncLogStr);

        // Records in preferences whether the start came from the background; onDestroy resets it
        // to false.
        boolean isServiceRunningFromBackground = intent.getBooleanExtra("is_background_service", false);
        if(isServiceRunningFromBackground){
            logsBuilder.append(",isFromBackground");
            Utility.saveBooleanValueInSharedPrefrence(this, "@lanlalin:music_running_from_background_keyval", true);
        }else{
            logsBuilder.append(",isNotFromBackground");
            Utility.saveBooleanValueInSharedPrefrence(this, "@lanlalin:music_running_from_background_keyval", false);
        }
        //get the movoe from the databse
        moviePost = DBStore.getInstance(this).getDownloadedMovie(movieId);
        // Only a movie found in the DB with id 1 or more continues; the checks above run before
        // startForeground, so these failures stop without a notification.
        if (moviePost == null || moviePost.getId() < 1) {
            Toast.makeText(this, "FAIl to load Movie", Toast.LENGTH_LONG).show();
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        // Foreground notification on channel "temusicchannelid2" with no sound, so recording and
        // playback keep running while the app is not visible.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "temusicchannelid2");
        builder.setSmallIcon(R.drawable.img_ab_app_icon_normal);
        builder.setContentTitle(moviePost.getTitle());
        builder.setContentText("Sound Track");
        builder.setSound(null);
        builder.setAutoCancel(false);
        startForeground(4957,builder.build());

        // Per-session reset: fresh retry count, index path and empty result objects for the
        // library to fill.
        timeToSync = Utility.getTimeToSync(this, moviePost.getId());
        noOfAttempts = 0;
        fingerprintFilePath = null;
        fingerprintFilePath = moviePost.getIndexPath();
        audioLocalizationResult = null;
        samplinRateResult = null;
        audioLocalizationResult = new AudioLocalizationResult();
        samplinRateResult = new SamplingRateResult();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // startRecording prepares the file only when the prepared copy is missing, so deleting it
        // first forces a fresh copy for this session.
        deleteDecryptFile();
        startRecording();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        // Runs once per instance, before the first onStartCommand. logsBuilder is created before
        // aquireLock because aquireLock appends to it. The library's app data path is set before
        // any sync call.
        super.onCreate();
        context = this;
        myExoplayerListener = new MyExoplayerListener();
        IntentFilter intentFilter = new IntentFilter("lanlalin:music_service_event_listners");
        // RECEIVER_NOT_EXPORTED restricts the commands to broadcasts from this app.
        ContextCompat.registerReceiver(this, musicServiceMessage, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        logsBuilder = new StringBuilder();
        aquireLock();
        AudioLocalizationAPI.setAppDataPath(getFilesDir().getAbsolutePath());
    }

    private void startRecording() {
        // start playing sync audio if it is first time
        if (noOfAttempts == 0) {
            try {
                //check if user has set custommized voive or not
                isCustomSyncVoiceAvailable = Utility.getBooleanValueFromSharedPrefernce(this, "is_sync_voice_available_" + moviePost.getId()+"_"+moviePost.getMovieDownloadedLanguage());
                // A personal prompt is looked up per movie and language. Otherwise the stored
                // prompt for the current locale is used: "en", "es", "pt", "zh" or "ko", with any
                // other value falling back to English.
                String customSyncVoiceFilePath = "";
                if (isCustomSyncVoiceAvailable) {
                    customSyncVoiceFilePath = Utility.getStringValueFromSharedPrefernce(this, "sync_voice_file_uri_" + moviePost.getId()+"_"+moviePost.getMovieDownloadedLanguage());
                    isCustomSyncVoiceAvailable = true;
                } else {
                    // use the locally stored voice file for the selected language
                    String currLnaguageSelected = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:current_locale_selected").trim();
                    switch (currLnaguageSelected) {
                        case "en":
                            //get the saved English VoiceFile
                            customSyncVoiceFilePath = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:sync_in_progress_local_path_english");
                            break;
                        case "es":
                            //get the saved spanish file
                            customSyncVoiceFilePath = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:sync_in_progress_local_path_spanish");
                            break;
                        case "pt":
                            //get the saved Protugese voice file
                            customSyncVoiceFilePath = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:sync_in_progress_local_path_portuguese");
                            break;
                        case "zh":
                            //get the saved Chinese voice file
                            customSyncVoiceFilePath = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:sync_in_progress_local_path_chinese");
                            break;
                        case "ko":
                            //get the saved Korean voice file
                            customSyncVoiceFilePath = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:sync_in_progress_local_path_korean");
                            break;
                        default:
                            //get the saved English file
                            customSyncVoiceFilePath = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:sync_in_progress_local_path_english");
                            break;
                    }
                }
                // The prompt plays only when its file exists and either the wired-headset flag is
                // set or Bluetooth A2DP is on.
                if (customSyncVoiceFilePath != null && customSyncVoiceFilePath.length() > 0 && new File(customSyncVoiceFilePath).exists()) {
                    // check if wired or blut
                    if (Utility.getBooleanValueFromSharedPrefernce(this, "@lanlalin:is_wired_headset_plugged") || audioManager.isBluetoothA2dpOn()) {
                        syncMediaPlayer = null;
                        // MediaPlayer here is the imported library class, fed a UriSource, not the
                        // platform player.
                        syncMediaPlayer = new MediaPlayer();
                        Uri path =  Uri.parse(customSyncVoiceFilePath);
                        try{
                            UriSource uriSource = new UriSource(this, path);
                            syncMediaPlayer.setDataSource(uriSource);
                            syncMediaPlayer.prepare();
                            // Quiet prompt at 0.4 on both channels. An IOException above only
                            // logs, and recording continues without the prompt.
                            syncMediaPlayer.setVolume(0.4f, 0.4f);
                            syncMediaPlayer.start();
                        }catch (IOException e){
                            Log.d("[TAAAGGG]", "Uasdasdasdadsrl::asdasd:::" + e.getMessage());
                        }

                    }
                }
            } catch (Exception e) {
                logsBuilder.append(",SyncPlayerMessageException");
                Log.e("Sync MediaPlayer Error", "" + e);
            }
            // decrypt file
            if (!new File(getFilesDir() + "/obk/tex/" + moviePost.getId()).exists()) {
                decryptTask = new EncryptTask();
                decryptTask.execute();
            } else {
                Log.d("TAG", "file already exiisssstt");
            }
        }
        // check if indexFile and native files are present or not
        File nativeFile = new File(moviePost.getNativePath());
        File indexFile = new File(moviePost.getIndexPath());
        // Native and index files are both required on every attempt. A missing one sends code 10
        // and stops before any recorder is created.
        if (!(nativeFile.exists() && indexFile.exists())) {
            Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
            intent.putExtra("service_code", 10);
            sendBroadcast(intent);
            stopSelf();

            return;
        }

        // stop the playback first if already running
        if (MusicService.mediaPlayer != null && isPlaying()) {
            pause();
        }
        // reset the movie paused time here to zero in database
        DBStore.getInstance(this).UpdateMoviePausedTimeInDB(0, moviePost.getId(), moviePost.getMovieDownloadedLanguage());

        // remember the previous recording so it can be deleted or uploaded later
        if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
            // The old path is kept so a later success, cancel or final failure can clean up or
            // upload it.
            lastRecordingPath = recordedAudioFilePath;
        }
        // New recording name is files/<current millis>te_recording.wav; the file is created up
        // front so a failure surfaces here as code 11.
        recordedAudioFilePath = getFilesDir() + "/" + System.currentTimeMillis() + "te_recording.wav";
        File newPathOfTempFile = new File(recordedAudioFilePath);
        try {
            newPathOfTempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            String syncLogStr = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time");
            syncLogStr += "&recording_error=1&file_exception=1&exception_message=" + e.getMessage();
            Utility.saveStringValueInSharedPrefrence(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time", syncLogStr);
            TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(syncLogStr);
            Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
            intent.putExtra("service_code", 11);
            sendBroadcast(intent);
            stopSelf();
            return;
        }
        // create a new mediaRecorder
        try {
            /// if movie is not played anywhere, we have to get movie strinces form the database
           if(!moviePost.is_anywhere()){
               Log.d("[TEA]", "Post is not anyhwhere checking for intial strictness");
               // For a movie not playable anywhere, the duration is recomputed each attempt.
               // Within the first getInitialDuration seconds after the downloaded showtime, the
               // initial sync time (seconds) replaces it when above 10. Example: duration 600
               // gives 600000 ms; 120000 ms after showtime with initial sync 20, timeToSync
               // becomes 20000, while an initial sync of 8 leaves the default.
               timeToSync = Utility.getTimeToSync(this, moviePost.getId());
               long intialDuration =  DBStore.getInstance(this).getInitialDuration(moviePost.getId());
               if(intialDuration > 0){
                   long initInMilli = 1000 * intialDuration;
                   Log.d("[TEA]", "Intial Duration: " + intialDuration);
                   Log.d("[TEA]", "Intial Duration Milli : " + initInMilli);
                   // check for the initial time
                   long now = System.currentTimeMillis();
                   long diffMillis = now - moviePost.getDownloadedShowTime();
                   Log.d("[TEA]", "Showtime Diff: " + diffMillis);
                   if(diffMillis < initInMilli){
                       // use the initial sync time while the movie is in its start
                       Log.d("[TEA]", "Movie in start");
                       int initialSync = DBStore.getInstance(this).getInitialSyncTime(moviePost.getId());
                       if(initialSync > 10){
                           timeToSync = initialSync * 1000;
                       }
                   }
               }
           }

            // A recorder left from an earlier attempt is stopped and released first; if stop
            // throws, the outer catch reports code 12.
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
            // MediaRecorder requires source, then output format, then encoder and output file in
            // this order, or it throws IllegalStateException.
            mAudioRecorder = new MediaRecorder();
            mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Mono AAC at 96 kbit/s in an ADTS stream.
            mAudioRecorder.setAudioEncodingBitRate(96000);
            mAudioRecorder.setAudioChannels(1);
            mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mAudioRecorder.setOutputFile(recordedAudioFilePath);

            // Device output rate and buffer size are only logged.
            String rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String size = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

            Log.d("[TEA]", "Size :" + size + " & Rate: " + rate);
            // When the library reads a positive sampling rate from the index file, the recorder
            // uses it; otherwise the device default stays.
            if (fingerprintFilePath != null && fingerprintFilePath.length() > 0) {
                AudioLocalizationAPI.getSamplingRate(fingerprintFilePath, samplinRateResult);
                if (samplinRateResult != null && samplinRateResult.rate > 0) {
                    Log.d("[TEA]", "Sample Rate:::"+samplinRateResult.rate);
                    mAudioRecorder.setAudioSamplingRate(samplinRateResult.rate);
                }
            }
            // Taken before prepare, so recorder start-up time is included in the offset added
            // after a match.
            recordingStart = System.currentTimeMillis();
            mAudioRecorder.prepare();
            mAudioRecorder.start();
            Log.d("[TEA]", "Final Time To Sync:::: " + timeToSync);
            // Ticks are ignored. onFinish runs after timeToSync ms on the thread that built the
            // timer, stops the recorder and starts matching with (index path, recording path). If
            // either path is empty, nothing follows.
            countDownTimer = new CountDownTimer(timeToSync, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    try {
                        mAudioRecorder.stop();
                        mAudioRecorder.release();
                        mAudioRecorder = null;
                        // play audio sync function
                        // get the syncAlignment
                        if (fingerprintFilePath != null && fingerprintFilePath.length() > 0 && recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                            syncAudioTask = new SyncAudioTask();
                            syncAudioTask.execute(fingerprintFilePath, recordedAudioFilePath);
                        }
                    } catch (final Exception e) {
                        String syncLogStr = "";
                        syncLogStr = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time");
                        syncLogStr += "&recording_error=1&audio_recorder_exception=1&message=" + e.getMessage();
                        Utility.saveStringValueInSharedPrefrence(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time", syncLogStr);
                        TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(syncLogStr);
                        // send callBack that there is something issued while recording
                        Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                        intent.putExtra("message", e.getMessage());
                        intent.putExtra("service_code", 12);
                        sendBroadcast(intent);
                        stopSelf();
                    }
                }
            }.start();
        } catch (Exception e) {
            String syncLogStr = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time");
            syncLogStr += "&recording_error=1&audio_recorder_exception=1&message=" + e.getMessage();
            Utility.saveStringValueInSharedPrefrence(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time", syncLogStr);
            TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(syncLogStr);
            // send callBack that there is something issued while recording
            Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
            intent.putExtra("message", e.getMessage());
            intent.putExtra("service_code", 12);
            sendBroadcast(intent);
            stopSelf();
        }
    }

    /**
     * Pauses then releases the prompt player. Exceptions are logged and ignored, so teardown paths
     * can call it unconditionally.
     */
    private void releaseSyncMediaplyer() {
        try {
            if (syncMediaPlayer != null) {
                if (syncMediaPlayer.isPlaying()) {
                    syncMediaPlayer.pause();
                }
                syncMediaPlayer.release();
            }
        } catch (Exception e) {
            Log.e("Sync Media Exp ", "" + e);
        }
    }



    private void updateFileToServer() {
        // With 2 or more failed attempts, the previous recording is uploaded, or the current one
        // if there is no previous. The current file may still be open in the recorder here, since
        // cancelSyncStep stops it afterwards.
        if (noOfAttempts >= 2) {
            if (lastRecordingPath != null && lastRecordingPath.length() > 0) {
                new UploadFileToServer(moviePost).execute(new File(lastRecordingPath));
            } else {
                new UploadFileToServer(moviePost).execute(new File(recordedAudioFilePath));
            }
        } else {
            // Fewer attempts: both recordings and their ".fpi" companions are deleted.
            if (lastRecordingPath != null && lastRecordingPath.length() > 0) {
                Utility.deleteAudioFromDevice(new File(lastRecordingPath));
                Utility.deleteAudioFromDevice(new File(lastRecordingPath + ".fpi"));
            }

            if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                Utility.deleteAudioFromDevice(new File(recordedAudioFilePath + ".fpi"));
            }
        }
    }

    /**
     * Stops the timer, the recorder, matching, decryption and the prompt voice. If stop fails,
     * release is still tried. It also runs from onDestroy.
     */
    private void cancelSyncStep() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        try {
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
        } catch (Exception e) {
            try {
                mAudioRecorder.release();
                mAudioRecorder = null;
            } catch (Exception exp) {
            }
        }

        // cancel(false) does not interrupt a running task. It makes isCancelled true, which ends
        // SyncAudioTask's wait loop, and the task's onPostExecute is then skipped.
        if (syncAudioTask != null) {
            syncAudioTask.cancel(false);
        }
        if (decryptTask != null) {
            decryptTask.cancel(false);
            // The helper gets its own stop request because cancelling the task does not interrupt
            // dFileUpdate. helper exists here because execute runs onPreExecute synchronously
            // right after decryptTask is assigned.
            helper.setCancel();
        }
        // delete the former file
        deleteDecryptFile();
        // release the sync mediaPlayer
        releaseSyncMediaplyer();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only logs; no cleanup happens when the task is removed.
        Log.d("MUSICLOGSTOUPDATE", "onTaskRemoved: is called " + rootIntent.getAction());
    }

    @Override
    public void onDestroy() {
        // Teardown order: release the wake lock, stop sync work, save the breadcrumbs, stop and
        // release the shared player, delete the prepared file, clear the background flag, and
        // unregister the receiver last.
        super.onDestroy();
        stopLock();
        cancelSyncStep();
        Log.d("MUSICSERVICEDESTROY", "onDestroy: ");
        Utility.saveStringValueInSharedPrefrence(this, "@lanlalin:music_service_te_sync_logs", logsBuilder.toString());
        // The shared static player is nulled here, so other components see no player after the
        // service ends.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            if (myExoplayerListener != null) {
                mediaPlayer.removeListener(myExoplayerListener);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        deleteDecryptFile();
        Utility.saveBooleanValueInSharedPrefrence(this, "@lanlalin:music_running_from_background_keyval", false);
        unregisterReceiver(musicServiceMessage);
    }

    /**
     * Releases only a held lock. Because the lock is not reference counted, one release undoes any
     * number of acquires. Exceptions are ignored.
     */
    private void stopLock(){
        try {
            if (wakeone != null) {
                logsBuilder.append(",wakeLockReleassingcalled");
                Logger.log("WakeLock", "wl is not null", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                if (wakeone.isHeld()) {
                    logsBuilder.append(",wakeLockReleased");
                    Logger.log("WakeLock", "We have a wake lock....Releasing wake lock...", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    wakeone.release();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The lock is created once and reused. A non-held lock is acquired again with a 100-minute
     * timeout, after which the system releases it even if stopLock never runs.
     */
    private void aquireLock(){
        try {
            // Are we already holding _ANY_ wake locks?
            if (wakeone == null) {
                logsBuilder.append(",aquiringWakeLockInitiated");
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                Logger.log("WakeLock", "Creating and acquiring wake lock...", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                // create a new wake lock with the select level and flags
                wakeone = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lanlalin:authserv");
                wakeone.setReferenceCounted(false);
                if (!wakeone.isHeld()) {
                    logsBuilder.append(",WakeLockAcquirted");
                    wakeone.acquire(100 * 60 * 1000L /*100 minutes*/);
                    Logger.log("WakeLock", "Acquired wake lock!", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                }
            } else if (!wakeone.isHeld()) {
                logsBuilder.append(",WakeLockAcquirted");
                Logger.log("WakeLock", "Wake lock not held...Acquiring wake lock...", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                wakeone.acquire(100 * 60 * 1000L /*100 minutes*/);
            }
        }catch (Exception e){
            logsBuilder.append(",WakeLockException=");
            logsBuilder.append(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles the end of the track and player errors for the shared player.
     */
    private class MyExoplayerListener implements Player.EventListener{

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // STATE_ENDED finishes the session. It logs completion once, pauses and broadcasts
            // code 7, deletes the prepared file, and deletes content for one-time-use movies. It
            // then reports "is_complete", refreshes notification data, broadcasts code 8 and
            // stops.
            if(playbackState == Player.STATE_ENDED){
                // get back to main activy
                if(movieEndedCounter == 0){
                    movieEndedCounter++;
                    String endedLogs = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time");
                    // movie_completed_at is in whole seconds since the epoch.
                    endedLogs += "&movie_id="+moviePost.getId()+"&movie_completed=1&movie_completed_at="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(endedLogs);
                }
                // Pausing comes before deleting the prepared file the player reads from.
                resetMediaPlayer(true);
                deleteDecryptFile();
                Logger.log("[TAG]", "One Time Use Val: "+moviePost.getCustom_fields().isOne_time_use(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                if(moviePost.getCustom_fields().isOne_time_use()){
                    deleteAudioContent();
                }
                // make a request to sever to update the values
                UpdateMovieStatus updateMovieStatus = new UpdateMovieStatus();
                // The "is_complete" status task also deletes the index and native files before
                // calling the server.
                updateMovieStatus.execute("is_complete");
                // reset the notifications
                long moviesToNoitfy = Utility.updateDownloadedMovieForPN(MusicService.this);
                // When updateDownloadedMovieForPN returns more than 1, POSTS_UPDATED is broadcast
                // and the player is released at once; otherwise it stays until onDestroy.
                if(moviesToNoitfy > 1){
                    Intent intent = new Intent("net.lanlalin.POSTS_UPDATED");
                    sendBroadcast(intent);
                    if (mediaPlayer != null) {
                        if (myExoplayerListener != null) {
                            mediaPlayer.removeListener(myExoplayerListener);
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                Utility.saveBooleanValueInSharedPrefrence(MusicService.this, "te@enable_widget_key", false);
                Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                intent.putExtra("service_code", 8);
                sendBroadcast(intent);
                stopSelf();
            }
        }
        @Override
        public void onPlayerError(ExoPlaybackException error){
            // The log string starts with literal fields and current timestamps, then the error
            // details are appended.
            logsBuilder.append(",PlayerExpcetion");
            String logsToSend = "&movie_id=122"+"&language_id=es"+"&show_time="+
                    Utility.showtimeStamp(System.currentTimeMillis())+
                    "&theater_id=444"+
                    "&play_start_time="+ Utility.timeStamp(System.currentTimeMillis())+
                    "&play_start_lat="+122.1111+
                    "&play_start_lng="+122.12222+
                    "&play_start_accuracy="+22+
                    "&build_os=2.30";
            // getSourceException and getUnexpectedException throw when the error has another type.
            // Since the appended text is one expression, a throw leaves none of the details in the
            // string, and finally sends whatever was built.
            try {
             logsToSend += "&error=" + error.type +
              "&error_message_1=" + error.getLocalizedMessage() +
              "&error_message_4=" + error.getSourceException() +
              "&error_message_5=" + error.getUnexpectedException() +
              "&error_message_6=" + error.getMessage() +
              "&error_message_7=" + error.getCause();
             } catch (Exception e) {
              // do nothing
             } finally {
                TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(logsToSend);
            }
            // inform the user that something happpiende with your devices
            cancelSyncStep();
            // cancelSyncForAlert runs after cancelSyncStep and also deletes the current recording.
            // The error log is then saved and sent again, and code 4 is broadcast.
            cancelSyncForAlert();
            Utility.saveStringValueInSharedPrefrence(MusicService.this, "@lanlalin:music_service_te_sync_logs", logsBuilder.toString());
            Utility.saveStringValueInSharedPrefrence(MusicService.this, "@lanlalin:sycn_status_log_time", logsToSend);
            // send logs to server
            TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(logsToSend);
            Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
            intent.putExtra("service_code", 4);
            sendBroadcast(intent);
            stopSelf();
        }
    }

    /**
     * Params are [0] index path and [1] recording path. The returned library status is not read;
     * onPostExecute decides from audioLocalizationResult.
     */
    private class SyncAudioTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(final String... strings) {
            // Clears the result first so a match from an earlier attempt is never read as this
            // attempt's success.
            audioLocalizationResult.timeOffset = -1;
            audioLocalizationResult.timeTakenInMillis = 0;
            // Strictness comes from the DB's max sync peak; anything below 85 becomes 95. Example:
            // 70 gives 95, 90 stays 90.
            defaultStrictnessLevel = DBStore.getInstance(MusicService.this).getMaxSyncPeakTime(moviePost.getId());
            Log.d("[TEA]", "DEfault StricessNess is : "+defaultStrictnessLevel);
            if(defaultStrictnessLevel < 85){
                Log.d("[TEA]", "DEfault No receviced updating defualt value");
                defaultStrictnessLevel = 95;
            }
            Log.d("[TEA]", "DEfault StricessNess is : "+defaultStrictnessLevel);
            // Within the initial period after the showtime, the initial strictness replaces the
            // value above with no floor applied.
            if(!moviePost.is_anywhere()){
                Log.d("[TEA]", "Post is not anyhwhere checking for intial strictness");
                long intialDuration =  DBStore.getInstance(MusicService.this).getInitialDuration(moviePost.getId());
                if(intialDuration > 0){
                    long initInMilli = 1000 * intialDuration;
                    Log.d("[TEA]", "Intial Duration: " + intialDuration);
                    Log.d("[TEA]", "Intial Duration Milli : " + initInMilli);
                    // check for the initial time
                    long now = System.currentTimeMillis();
                    long diffMillis = now - moviePost.getDownloadedShowTime();
                    Log.d("[TEA]", "Showtime Diff: " + diffMillis);
                    if(diffMillis < initInMilli){
                        // use the initial strictness while the movie is in its start
                        Log.d("[TEA]", "Movie in start");
                        defaultStrictnessLevel = DBStore.getInstance(MusicService.this).getInitialStricness(moviePost.getId());;
                    }
                }
            }

            // The same start time is passed as both time arguments of the sync call.
            syncStartTime = System.currentTimeMillis();
            int isSycnDone = AudioLocalizationAPI.sync(strings[0], strings[1], syncStartTime, syncStartTime, defaultStrictnessLevel, audioLocalizationResult);
            Logger.log("[TES]", "[TES] Time taken in libg: " + (System.currentTimeMillis() - syncStartTime), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // wait till decryption is finished
            while (isFileDecrypted && !isCancelled()) {
                Log.d("[TEA]", "decryptiing");
            }
            syncResponseTime = System.currentTimeMillis();
            // A match whose position falls inside a stored wrong-sync range is rejected. The
            // timestamp plus 15 is truncated to seconds and compared exclusively. Example: 100.7
            // gives 115; a 110-120 range rejects it, a 115-130 range does not.
            if (audioLocalizationResult.timeOffset > 0) {
                ArrayList<WrongSyncParams> wrongSyncParams = DBStore.getInstance(MusicService.this).getWrongSyncParamsDB(moviePost.getId());
                if (wrongSyncParams != null && wrongSyncParams.size() > 0) {
                    Log.d("[TEA]", "We got wrong Params ");
                    double wrongSyncTimeStamp = audioLocalizationResult.audioTrackTimestamp;
                    Log.d("[TEA]", "Timestamp " + wrongSyncTimeStamp);
                    int currentSyncTimeStamp = (int) (wrongSyncTimeStamp + 15);
                    Log.d("[TEA]", "Total Difff II " + currentSyncTimeStamp);
                    for (WrongSyncParams param : wrongSyncParams) {
                        Log.d("[TEA]", "Start Value::" + param.getStartValue());
                        long endVal = param.getEndValue();
                        if (currentSyncTimeStamp > param.getStartValue() && currentSyncTimeStamp < endVal) {
                            String syncLogStr = Utility.getStringValueFromSharedPrefernce(MusicService.this, "@lanlalin:sycn_status_log_time");
                            if (syncLogStr != null && syncLogStr.length() > 0) {
                                syncLogStr += "&wrong_sync=1" + "&library_time=" + currentSyncTimeStamp + "&wrong_sync_time=" + System.currentTimeMillis();
                                Utility.saveStringValueInSharedPrefrence(MusicService.this, "@lanlalin:sycn_status_log_time", syncLogStr);
                            }

                            // Clearing the result makes onPostExecute treat this attempt as a
                            // failure and retry.
                            audioLocalizationResult.timeOffset = -1;
                            audioLocalizationResult.timeTakenInMillis = 0;
                            break;
                        }
                    }
                }
            }
            return (long)isSycnDone;
        }

        @Override
        protected void onPostExecute(Long isSycnDone) {
            // Runs on the main thread. A positive timeOffset is a match; anything else goes to the
            // retry branch.
            if (audioLocalizationResult.timeOffset > 0) {

                // Matched position converted from seconds to milliseconds.
                double timeOfsett = audioLocalizationResult.audioTrackTimestamp*1000;
                logsBuilder.append(",Playbacksuccess,isBluetoothHappens=");
                boolean isBluetoothHappens = audioManager.isBluetoothA2dpOn();
                logsBuilder.append(isBluetoothHappens);
                // A success restarts the attempt count, so a later resync is treated as a first
                // attempt.
                noOfAttempts = 0;
                // Lets reset the number of attempts here after a successfull playback
                if (MusicService.mediaPlayer != null && !isPlaying()) {
                    // without a wired or bluetooth headset, report it and stop
                    if (Utility.getBooleanValueFromSharedPrefernce(MusicService.this, "@lanlalin:is_wired_headset_plugged") || isBluetoothHappens) {
                        //start playing from the offsetTime call a callback
                        mediaPlayer.setPlayWhenReady(true);
                        // Success needs an existing, non-playing player (else code 18) and a wired
                        // headset or Bluetooth A2DP (else code 17).
                        playStartTime = System.currentTimeMillis();
                        // Seek target = matched position + delay from sync response to play
                        // request + delay from recording start to sync start. Example: 100.5 s
                        // gives 100500, plus 50 ms, plus 15200 ms, for 115750 ms.
                        int totalDiffI = (int) (timeOfsett + (playStartTime - syncResponseTime) + (syncStartTime - recordingStart));
                        mediaPlayer.setSeekParameters(SeekParameters.EXACT);
                        // A new listener is added on every successful sync; it removes itself
                        // after its seek (as DemoSyncHelper's does), so later buffering, such as
                        // the fine-tuner's seeks, leaves the position alone.
                        mediaPlayer.addListener(new Player.EventListener(){
                            @Override
                            public void onPlayerStateChanged(boolean playWhenReady, int playbackState){
                                logsBuilder.append(",playbackstate=");
                                logsBuilder.append(playbackState);
                                // Only the first buffering state after the request is handled.
                                // Elapsed time since the play request is added twice: 120 ms turns
                                // 115750 into 115990.
                                if(playbackState == Player.STATE_BUFFERING){
                                    mediaPlayer.setSeekParameters(SeekParameters.EXACT);
                                    // new playback postion will playStarted now
                                    playStartedTime = System.currentTimeMillis();
                                    int playbackStartTimeMillis = (int) (playStartedTime - playStartTime);
                                    int playValue = totalDiffI + (playbackStartTimeMillis * 2);
                                    syncValue = playValue;
                                    mediaPlayer.seekTo(syncValue);
                                    mediaPlayer.removeListener(this);
                                    // The saved seek target is what the manual-pause log reads
                                    // back as play_current_time_stamp.
                                    Utility.saveLongValueInSharedPrefrence(MusicService.this, "@lanlalin:sync_ccurent_time_key", playStartedTime);
                                    Utility.saveIntValueInSharedPrefrence(MusicService.this, "@lanlalin:sync_current_timestamp_key", syncValue);
                                    Utility.saveStringValueInSharedPrefrence(MusicService.this, "@lanlalin:music_service_te_sync_logs", logsBuilder.toString());
                                    // The prompt voice stops once playback has been positioned.
                                    releaseSyncMediaplyer();
                                    Logger.log("[TES]", "[TES] value: " + playbackStartTimeMillis, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                    Logger.log("[TES]", "[TES] time to seek: " + playbackStartTimeMillis, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                }
                            }
                        });
                        // This seeks to the value kept from the previous sync, which is -1 before
                        // any sync. The listener above computes the new target and seeks again
                        // once buffering starts (ExoPlayer reports the seek's buffering at once,
                        // so the listener is added first).
                        mediaPlayer.seekTo(syncValue);
                        // sent log to server
                        String logsToSend = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time");
                        // First syncs write the normal success log; after a resync command, or
                        // with no stored log, the resync form is written and the flag cleared.
                        if(logsToSend != null && logsToSend.length() > 0 && !isResync){
                            logsToSend += "&record_duration="+timeToSync+
                                    "&matching_strictness=95"+
                                    "&no_of_attempt="+
                                    noOfAttempts+
                                    "&sync_success=1&play_current_time_stamp="+
                                    syncValue+
                                    "&sync_success_time="+
                                    Utility.timeStamp(System.currentTimeMillis())+
                                    "&sync_lib_time="+syncValue+
                                    "&media_time="+
                                    mediaPlayer.getCurrentPosition()+
                                    "&is_playing="+
                                    isPlaying()+
                                    "&current_vol="+
                                    mediaPlayer.getVolume();
                        }else{
                            isResync = false;
                            logsToSend += "&playback_stop=1&is_resync_clicked=1&resync_initiate_time="+resyncTimeInMillis+
                                    "&record_duration="+timeToSync+
                                    "&matching_strictness=95"+
                                    "&no_of_attempt="+
                                    noOfAttempts+
                                    "&sync_success=1&play_current_time_stamp="+
                                    syncValue+
                                    "&sync_success_time="+
                                    Utility.timeStamp(System.currentTimeMillis())+
                                    "&sync_lib_time="+syncValue+
                                    "&media_time="+
                                    mediaPlayer.getCurrentPosition()+
                                    "&is_playing="+
                                    isPlaying()+
                                    "&current_vol="+
                                    mediaPlayer.getVolume();

                        }
                        // Success logs go through their own sender rather than sendLogs.
                        TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendSyncSuccessLogs(logsToSend);
                        // update UI about sync success
                        Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                        // Code 2 carries syncValue as it stands when this line runs.
                        intent.putExtra("value", syncValue);
                        intent.putExtra("service_code", 2);
                        sendBroadcast(intent);
                        // Stores the playing movie id; EncryptTask.initMediaPlayer compares it to
                        // decide whether the existing player can be kept.
                        Utility.saveBooleanValueInSharedPrefrence(MusicService.this, "@lanlalin:is_alert_for_movie_playback", true);
                        Utility.saveBooleanValueInSharedPrefrence(MusicService.this, "te@enable_widget_key", true);
                        Utility.saveLongValueInSharedPrefrence(MusicService.this, "@lanlalin:currently_playing_movie", moviePost.getId());
                        Utility.addMovieInSyncList(MusicService.this, moviePost.getId());
                        // on success delete the files
                        if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                            // After a match, both recordings and their ".fpi" companions are
                            // deleted.
                            Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                            Utility.deleteAudioFromDevice(new File(recordedAudioFilePath + ".fpi"));
                        }

                        if (lastRecordingPath != null && lastRecordingPath.length() > 0) {
                            Utility.deleteAudioFromDevice(new File(lastRecordingPath));
                            Utility.deleteAudioFromDevice(new File(lastRecordingPath + ".fpi"));
                        }

                        // make a request to make the sync sucecss with the server
                        try{
                            UpdateMovieStatus updateMovieStatus = new UpdateMovieStatus();
                            // Reports "is_watched"; failures are ignored and do not affect
                            // playback.
                            updateMovieStatus.execute("is_watched");
                        }catch (Exception e){
                            // do nothing
                        }
                        // reset the paused time in the DB to zero
                        DBStore.getInstance(MusicService.this).UpdateMoviePausedTimeInDB(0, moviePost.getId(), moviePost.getMovieDownloadedLanguage());
                    } else {
                        Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                        intent.putExtra("service_code", 17);
                        sendBroadcast(intent);
                        stopSelf();
                    }
                } else {
                    // return to UI
                    Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                    intent.putExtra("service_code", 18);
                    sendBroadcast(intent);
                    stopSelf();
                }
            } else {
                // Failed match. A recording under 100 bytes is reported as code 14 and deleted,
                // and the service stops without retrying.
                File recordedFile = null;
                if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                    recordedFile = new File(recordedAudioFilePath);
                    Log.d("[TEA]", "*********FILE LENGHT***********:::: " + recordedFile.length());
                    // an almost empty recording means the recorder did not capture anything
                    if (recordedFile.length() < 100) {
                        String recordingErrorLogs = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time");
                        recordingErrorLogs += "&recording_error=1&filesizeerror=1";
                        Utility.saveStringValueInSharedPrefrence(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time", recordingErrorLogs);
                        TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(recordingErrorLogs);
                        Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                        intent.putExtra("service_code", 14);
                        sendBroadcast(intent);
                        Utility.deleteAudioFromDevice(recordedFile);
                        stopSelf();
                        return;
                    }
                }
                // check if count less then 20
                if (noOfAttempts < 20) {
                    // start a new recording
                    if (lastRecordingPath != null && lastRecordingPath.length() > 0) {
                        // no need to save that file, just delete that
                        Utility.deleteAudioFromDevice(new File(lastRecordingPath));
                        Utility.deleteAudioFromDevice(new File(lastRecordingPath + ".fpi"));
                    }
                    // The older recording is deleted and the current one becomes the previous.
                    lastRecordingPath = recordedAudioFilePath;
                    // Counts run 0 to 19 before the increment, so at most 20 retries follow the
                    // first attempt; the 13th failure adds a warning flag to code 15.
                    noOfAttempts++;
                    Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                    intent.putExtra("service_code", 15);
                    if (noOfAttempts == 13) {
                        // warn the user that sync keeps failing
                        intent.putExtra("showwarningmessage", true);
                    }
                    // Retries skip the prompt and file preparation because noOfAttempts is now
                    // above zero; the new recording starts before code 15 is broadcast.
                    startRecording();
                    sendBroadcast(intent);
                } else {
                    // Out of retries: the count resets, sync_fail is logged and code 16 sent. The
                    // current recording is uploaded, then the service stops and the prompt is
                    // released.
                    noOfAttempts = 0;
                    // inform the user that sync has been failed again and again due to some issues
                    String syncLogStr = Utility.getStringValueFromSharedPrefernce(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time");
                    syncLogStr += "&record_duration="+timeToSync+"&matching_strictness=95&sync_fail=1&sync_fail_time="+
                            Utility.timeStamp(System.currentTimeMillis());
                    Utility.saveStringValueInSharedPrefrence(MusicService.getMusicServiceContext(), "@lanlalin:sycn_status_log_time", syncLogStr);
                    TELogsUpdateEngine.getInstance(MusicService.getMusicServiceContext()).sendLogs(syncLogStr);
                    Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                    intent.putExtra("service_code", 16);
                    sendBroadcast(intent);
                    // lets upload the recorded file to the server
                    new UploadFileToServer(moviePost).execute(recordedFile);
                    stopSelf();
                    releaseSyncMediaplyer();
                }
            }
        }
    }

    /**
     * Pause and start only change playWhenReady; the player keeps its position and buffer.
     */
    public void pause() {
        mediaPlayer.setPlayWhenReady(false);
    }

    public void start() {
        mediaPlayer.setPlayWhenReady(true);
    }

    /**
     * Removes files/obk/tex/<movie id>. Does nothing until a movie is loaded, which onStartCommand
     * relies on.
     */
    private void deleteDecryptFile() {
        if (moviePost != null) {
            logsBuilder.append(",DeletetingDecFile=");
            // delete old file if exist
            Log.d("TAG", "File deleted called");
            File file = new File(getFilesDir() + "/obk/tex/" + moviePost.getId());
            Utility.deleteAudioFromDevice(file);
        }
    }


    // whether playback has been requested on the player
    public static boolean isPlaying() {
        // Also true while buffering or after the end with playWhenReady set.
        return mediaPlayer.getPlayWhenReady();
    }

    /**
     * Writes the playable copy of the native file to files/obk/tex/<movie id> through
     * CustomViewDataHelper, then builds or reuses the shared player on it.
     */
    private class EncryptTask extends AsyncTask<Void, Void, Boolean> {

        String descryptFile;

        long startTime, endTime;

        EncryptTask() {
            // Path is fixed at construction from the movie loaded at that time.
            descryptFile = getFilesDir() + "/obk/tex/" + moviePost.getId();
        }

        @Override
        protected void onPreExecute() {
            logsBuilder.append(",encBegains");
            // onPreExecute runs synchronously inside execute on the caller's thread, so the busy
            // flag and helper are set before any later SyncAudioTask or cancelSyncStep reads them.
            isFileDecrypted = true;
            helper = new CustomViewDataHelper();
            Log.e("[TEA]", "Encryption begins");
            startTime = System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // True only if dFileUpdate returns without throwing; any exception yields false
                // and code 9.
                helper.dFileUpdate(moviePost.getNativePath(), descryptFile);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * With no player, it builds one and sends code 6. For another movie or language than the
         * one saved in preferences, it rebuilds through reInitializeMediaPlayer. The same movie
         * not playing is released and rebuilt; the same movie playing is kept. An empty path
         * returns before the preferences are updated.
         */
        private void initMediaPlayer(String filePath) {
            if(filePath == null || filePath.length() <= 0){
                return;
            }
            if (MusicService.mediaPlayer == null) {
                logsBuilder.append(",initMedia");
                mediaPlayer = new SimpleExoPlayer.Builder(MusicService.this).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
                mediaPlayer.setThrowsWhenUsingWrongThread(false);
                Uri fileUri = Uri.parse(filePath);
                Log.d("[ASD]", "uri val is - " + fileUri);
                // The null check follows the build, before the file source is opened; a failure
                // sends code 3 and stops.
                if (MusicService.mediaPlayer == null || fileUri == null) {
                    cancelSyncForAlert();
                    Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                    intent.putExtra("service_code", 3);
                    sendBroadcast(intent);
                    stopSelf();
                    Log.d("[TAAAGGG]", "Url:::::"+filePath);
                    Log.d("[TAAAGGG]", "Url:::::"+fileUri);
                    return;
                }
                try {
                    DataSpec dataSpec = new DataSpec(fileUri);
                    final  FileDataSource fileDataSource = new FileDataSource();
                    try {
                        fileDataSource.open(dataSpec);
                    } catch (FileDataSource.FileDataSourceException e) {
                        e.printStackTrace();
                    }
                    DataSource.Factory factory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return fileDataSource;
                        }
                    };
                    final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                            factory, new DefaultExtractorsFactory()).createMediaSource(fileDataSource.getUri());
                    // Same preparation as reInitializeMediaPlayer; a thrown exception sends code 4
                    // and stops.
                    mediaPlayer.prepare(mediaSource);
                    mediaPlayer.setSeekParameters(SeekParameters.EXACT);
                }catch (Exception e){
                    //inform the user
                    logsBuilder.append(",initMediaException");
                    cancelSyncForAlert();
                    Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                    intent.putExtra("service_code", 4);
                    sendBroadcast(intent);
                    Log.d("[TAAAGGG]", "Url:::::"+filePath);
                    Log.d("[TAAAGGG]", "Urleeeeeee:::::"+e.getMessage());
                    Log.d("[TAAAGGG]", "Fiel checn"+new File(filePath).exists());
                    stopSelf();
                    return;
                }

                if(mediaPlayer == null){
                    //inform the user
                    cancelSyncForAlert();
                    Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                    intent.putExtra("service_code", 5);
                    sendBroadcast(intent);
                    stopSelf();
                    Log.d("[TAAAGGG]", "Url:::::"+filePath);
                    Log.d("[TAAAGGG]", "Urasdaaaal:::::"+fileUri);
                    return;
                }
                int totalDuration = (int) mediaPlayer.getDuration();
                // send callBack to getDuration
                Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                intent.putExtra("service_code", 6);
                intent.putExtra("total_duration", totalDuration);
                sendBroadcast(intent);
                // The listener is attached after code 6 is broadcast.
                setCompleteListener();

            } else {
                // new movie has been clicked, lets delete the lastOne
                if (moviePost.getId() != Utility.getLongValueFromSharedPrefernce(MusicService.this, "@lanlalin:currently_playing_movie")) {
                    // intiatilize the play again for new movie
                    reInitializeMediaPlayer(filePath);
                } else if (!moviePost.getMovieDownloadedLanguage().equalsIgnoreCase(Utility.getStringValueFromSharedPrefernce(MusicService.this, "@lanlalin:currently_playing_movie_language"))) {
                    // A language change for the same movie also needs a new player, since the
                    // prepared file differs.
                    reInitializeMediaPlayer(filePath);
                } else if (!isPlaying() && MusicService.mediaPlayer != null) {
                    // release the idle player and initialize it again
                    if (myExoplayerListener != null) {
                        mediaPlayer.removeListener(myExoplayerListener);
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    // Recursion re-enters with a null player, so it takes the build branch exactly
                    // once.
                    initMediaPlayer(filePath);
                }
            }
            // The saved id and language are what the next call compares against.
            Utility.saveLongValueInSharedPrefrence(MusicService.this, "@lanlalin:currently_playing_movie", moviePost.getId());
            Utility.saveStringValueInSharedPrefrence(MusicService.this, "@lanlalin:currently_playing_movie_language", moviePost.getMovieDownloadedLanguage());
        }

        @Override
        protected void onPostExecute(Boolean status) {
            logsBuilder.append(",encEnds");
            // Either way the busy flag is cleared. On failure, code 9 is sent and the service stops.
            isFileDecrypted = false;
            // Success builds or reuses the player on the prepared file; the flag was cleared first
            // either way.
            if (status) {
                endTime = System.currentTimeMillis();
                Log.e("[TEA]", "Encryption Ends");
                Log.e("[TEA]", "Time taken: " + (endTime - startTime));
                initMediaPlayer(descryptFile);
            } else {
                Log.e("[TEA]", "Encryption Error");
                Intent intent = new Intent("net.lanlalin.SERVICE_CALLBACK");
                intent.putExtra("service_code", 9);
                sendBroadcast(intent);
                stopSelf();
            }
        }
    }

    /**
     * strings[0] is "is_complete" or "is_watched" and is sent as the status. The response is
     * ignored.
     */
    private class UpdateMovieStatus extends AsyncTask<String, Void, MovieStatusResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected MovieStatusResponse doInBackground(String... strings) {
            // check if getSync Time and lat long values are available
            if (moviePost.getSyncLongitude() == 0 || moviePost.getSynLatitude() == 0) {
                // A zero latitude or longitude counts as missing, so the location is read and
                // stored before the request.
                getAndSaveCurrentLocation();
            }
            // Completion deletes the index and native files before the request is made.
            if ("is_complete".equalsIgnoreCase(strings[0])) {
                // delete the fingerprint file and native file related to this movie
                Utility.deleteAudioFromDevice(new File(fingerprintFilePath));
                Utility.deleteAudioFromDevice(new File(moviePost.getNativePath()));
            }
            MovieStatusResponse movieStatusResponse = RequestProcessor.getInstance().updateMovieStatusRequest(MusicService.this, moviePost.getId(), moviePost.getMovieDownloadedLanguage(), strings[0]);
            return movieStatusResponse;
        }

        @Override
        protected void onPostExecute(MovieStatusResponse result) {

        }
    }

    /**
     * Uploads files[0] for the given movie with the logged-in user's id and email; without a
     * stored login it returns false, and the result is ignored.
     */
    public class UploadFileToServer extends AsyncTask<File, Void, Boolean>{

        MoviePost post;
        UploadFileToServer(MoviePost post){
            this.post = post;
        }

        @Override
        protected void onPreExecute(){
            Log.d("TAG", "UPLOAD FILE CALLLLLEDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
        }

        @Override
        protected Boolean doInBackground(File... files) {
            LoginDetail loginDetail = DBStore.getInstance(MusicService.this).getUserLogInDetail();
            if(loginDetail != null){
                return RequestProcessor.getInstance().uploadFileToServer(MusicService.this, post.getId(), files[0], true, loginDetail.getId(), loginDetail.getEmail());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success){

        }
    }

    /**
     * Static so other components can pause the shared player; the reason is appended to the
     * breadcrumbs when they exist.
     */
    public static void pausePlayer(String ps){
        if(logsBuilder !=null){
            logsBuilder.append(",reason=");
            logsBuilder.append(ps);
        }
        mediaPlayer.setPlayWhenReady(false);
        mediaPlayer.getPlaybackState();
    }

    private void startPlayer(){
        mediaPlayer.setPlayWhenReady(true);
        mediaPlayer.getPlaybackState();
    }

    /**
     * Null until the first onCreate has run.
     */
    public static Context getMusicServiceContext(){
        return context;
    }
}
