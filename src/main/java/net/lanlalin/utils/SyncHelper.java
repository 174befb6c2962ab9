/*
 * Runs the slide-up sync player panel of an Activity: it wires the panel's views, starts and stops
 * MusicService with intents, and turns the status codes that service broadcasts back into UI
 * updates, dialogs and cleanup. State is shared through the static MusicService.mediaPlayer,
 * SharedPreferences flags such as the wired-headset flag, and fields like moviePost, isPlaying and
 * progressDialog. initializePanelLayout must run before enablePanel, updateMovie or any status
 * broadcast, since they use the views it finds, and destroyHelper undoes its registrations.
 * Headset, Bluetooth, call and volume listeners stop or restart syncing, subtitles advance through
 * a handler loop, and dialogs built with CommonUtilDialogParams carry numeric ids that
 * onPositiveClick and onNegativeClick route on.
 */
package net.lanlalin.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lanlalin.CustomProgressDialog;
import net.lanlalin.R;
import net.lanlalin.TestMicroAcitivity;
import net.lanlalin.adapter.SubtitleAdapter;
import net.lanlalin.fragment.SyncTunerDialogWindow;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.Subtitle;
import net.lanlalin.request.RequestProcessor;

/**
 * One object answers four kinds of callbacks, so all of them read and write the same fields:
 * clicks on the panel's buttons, slide and state changes of the panel, cancelSync through
 * CancelSynctListener (this object is also handed to each CustomProgressDialog it creates), and
 * the buttons of every shared dialog it opens.
 */
public class SyncHelper implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener, CancelSynctListener, CustomUtilDialogListener {

    /**
     * Host Activity; every resource, preference, service and broadcast call goes through it, and
     * destroyHelper unregisters the receivers from it.
     */
    Activity activity;
    private SlidingUpPanelLayout panelLayout;
    private View syncLayout;
    /**
     * Movie being shown or synced, set by enablePanel, updateMovie and updateContent and read for
     * file paths, ids and the geofence decision; several click and dialog paths dereference it, so
     * one of those setters has to run first.
     */
    private MoviePost moviePost;
    /**
     * Intent of the GPSService started after a successful sync, kept so the same service can be
     * stopped before a new one starts and by stopGPService.
     */
    private Intent gpsIntent;
    /**
     * currentVolume mirrors the music-stream volume and is rewritten by the volume bar, the plus
     * and minus buttons and the settings observer; prevRingerModeToSave is the ringer mode
     * captured in updateMovie that saveRingerState stores; noOfAttempts is reset to 0 in
     * enablePanel and startPhoneCall.
     */
    private int currentVolume,prevRingerModeToSave, noOfAttempts;
    /**
     * Static, so the last known playback position and duration in milliseconds are shared by every
     * instance; status code 6 and moveSeekBarThread write them.
     */
    private static int mediaCurrentPosMillis, mediaMaxMillis;
    /**
     * While true, onPanelSlide ignores slide offsets; reaching the hidden state, cancelSync and
     * the cancel-playback dialog set it back to false.
     */
    private boolean isCanceled = false;
    /**
     * Index file of the movie being synced, copied from moviePost in updateMovie;
     * doSyncSucessSteps passes it to the geofence alarm and UpdateMovieStatus deletes it on
     * completion.
     */
    private String fingerprintFilePath = null;
    /**
     * In-memory copy of the description-subtitle preference, reloaded with the subtitles and
     * flipped together with that preference by the switch button.
     */
    private boolean isSrtSwitchCheck = false;
    //Views


    private RelativeLayout bottomView,darkLayout, helpLayout, smallWidgetLayout, subtitleRelativeLayout;
    private  RelativeLayout flipHelper;
    private ImageView curPlayingMovieThumb, backgroundImage, subtitleBackground,miniPlayerPlayPause;
    private TextView totalRunTime, timeElapsed, movieNameText, movieDetailLabel,curPlayingMovieText,curPlayingMovieLanguageText;
    public ImageButton playPausImageBtn;
    private ImageButton flipButton;
    private ViewAnimator viewAnimator;
    private  AudioManager audioManager;
    /**
     * Headset plug receiver; created in initializePanelLayout, so destroyHelper unregisters it
     * only when that method has run.
     */
    private MusicIntentReceiver musicReceiver;
    private TelephonyManager mgr;
    /**
     * mediaHandler reposts moveSeekBarThread every second; viewHandler holds the most recent
     * delayed dark-overlay runnable so the volume observer can cancel it.
     */
    private Handler mediaHandler, viewHandler;
    private VolumeContentObserver mVolumeContentObserver;
    /**
     * The two progress bars show playback in milliseconds and swallow touches; mediaVolumeSeekBar
     * sets the music-stream volume directly.
     */
    private SeekBar mediaVolumeSeekBar,movieAudioSeekBar,miniPlayerSeekBar;
    ListView subtitleListView;
    /**
     * All parsed subtitle cues plus one trailing blank sentinel entry; the adapter starts from a
     * short list and syncSrtWithMediaPlayer feeds slices of this one into it.
     */
    ArrayList<Subtitle> subtitlePosts;
    /**
     * Adapter of the subtitle list; srtTimerThread overwrites its last row with the cue at the
     * playback position.
     */
    SubtitleAdapter adapter;
    /**
     * Non-null from intializeAndShowProgress until dismissProgress, so stopContent can tell a
     * waiting sync attempt from running playback.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Host callbacks for closing the panel, playback completion and call interruptions; it must be
     * non-null for the minimize button and the cancel-playback dialog, which call it directly.
     */
    private MediaCompleteListner listner;
    /**
     * Last dark-overlay runnable built by showDarkViewTimer, kept so VolumeContentObserver can
     * remove it.
     */
    private  Runnable viewVisibleRunnable;

    /**
     * Screen height and mini-player height in pixels, refreshed on each panel state change;
     * onPanelSlide uses both and the subtitle adapter is given deviceHeight / 3.
     */
    private int deviceHeight,smallWidgetHeight;
    /**
     * topIndex is the list position of the current top subtitle row, moved forward by
     * syncSrtWithMediaPlayer.
     */
    int topIndex = 0, animateTime;
    private boolean isPlaying = false;
    /**
     * Default of 15000, replaced per movie in enablePanel from Utility.getTimeToSync.
     */
    private int timeToSync = 15000;
    /**
     * Copy of the sync status log taken in doSyncSucessSteps; UpdateSyncLogStatus appends the
     * service log to it when called with a null argument.
     */
    private String log;
    private boolean updateVal = false;

    /**
     * Receives the service's status codes on the "net.lanlalin.SERVICE_CALLBACK" action. It is
     * registered in the constructor and unregistered in destroyHelper.
     */
    private BroadcastReceiver musicServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, but the check also drops a null intent or action
            // before any extra is read.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("net.lanlalin.SERVICE_CALLBACK")) {
                // A missing code extra yields -1, and codes of 0 or below are ignored, so only
                // positive codes reach the switch.
                int code = intent.getIntExtra("service_code", -1);
                if (code > 0) {
                    switch (code) {
                        case 2:
                            //Movie sync play back started successfully.
                            int resultVal = intent.getIntExtra("value", 1);
                            // Success hands the value extra, 1 when absent, to doSyncSucessSteps,
                            // which closes the progress dialog and sets up the playing state.
                            doSyncSucessSteps(resultVal);
                            break;

                        // Codes 3 and 5 run the same steps: restore brightness, release audio
                        // focus, close the progress dialog, then show the movie-not-found alert.
                        case 3:
                            Utility.updateDeviceBrightness(activity);
                            Utility.releaseAudioFocusListner(activity);
                            dismissProgress();
                            Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading), activity.getResources().getString(R.string.movie_not_found_message), activity, SyncHelper.this);
                            break;
                        // Code 4 does the same cleanup but shows a fixed internal-error alert.
                        case 4:
                            Utility.updateDeviceBrightness(activity);
                            Utility.releaseAudioFocusListner(activity);
                            dismissProgress();
                            Utility.alertDialog("Internal Error", "Something went wrong. Please try later", activity, SyncHelper.this);
                            break;
                        case 5:
                            Utility.updateDeviceBrightness(activity);
                            Utility.releaseAudioFocusListner(activity);
                            dismissProgress();
                            Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading), activity.getResources().getString(R.string.movie_not_found_message), activity, SyncHelper.this);
                            break;
                        case 6:
                            // Code 6 carries the total length and current position in
                            // milliseconds, each -1 when its extra is missing.
                            mediaMaxMillis = intent.getIntExtra("total_duration", -1);
                            mediaCurrentPosMillis = intent.getIntExtra("currentDuration", -1);

                            if (mediaMaxMillis > 0) {
                                totalRunTime.setText(Utility.convertInTimeFormat(""+mediaMaxMillis));
                            }
                            movieAudioSeekBar.setProgress(mediaCurrentPosMillis);
                            miniPlayerSeekBar.setProgress(mediaCurrentPosMillis);
                            timeElapsed.setText(Utility.convertInTimeFormat(""+mediaCurrentPosMillis));
                            totalRunTime.setText(Utility.convertInTimeFormat(""+mediaMaxMillis));
                            // The handler is created lazily, and the pending update is removed
                            // before reposting so only one seek bar loop runs, restarting one
                            // second from now.
                            if (mediaHandler == null) {
                                mediaHandler = new Handler();
                            }
                            mediaHandler.removeCallbacks(moveSeekBarThread);
                            mediaHandler.postDelayed(moveSeekBarThread, 1000);
                            break;
                        // Code 7 means playback stopped: the ringer state is stored and restored,
                        // both seek bars go back to 0 against the current duration when a player
                        // exists, MEDIA_PAUSE is broadcast, and the GPS service, camera, ringer,
                        // brightness, audio focus and geofence check are released.
                        case 7:
                            saveRingerState(true);
                            playPausImageBtn.setImageResource(R.drawable.ic_play);

                            if(miniPlayerPlayPause!=null){
                                miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                            }

                            if (MusicService.mediaPlayer != null) {
                                movieAudioSeekBar.setMax((int) MusicService.mediaPlayer.getDuration());
                                movieAudioSeekBar.setProgress(0);

                                miniPlayerSeekBar.setMax((int) MusicService.mediaPlayer.getDuration());
                                miniPlayerSeekBar.setProgress(0);
                            }
                            timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));
                            Intent broad = new Intent("MEDIA_PAUSE");
                            activity.sendBroadcast(broad);
                            stopGPService();
                            Utility.releaseCamera();
                            Utility.restoreRingerState(activity);
                            Utility.updateDeviceBrightness(activity);
                            Utility.releaseAudioFocusListner(activity);
                            Utility.stopGeoFenceCheck(activity);
                            break;
                        case 8:
                            //Playback completed
                            panelLayout.setTouchEnabled(false);
                            // Touch was just disabled, so after collapsing, the finished movie's
                            // mini player cannot be dragged open again; isPlaying is cleared for
                            // stopContent.
                            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            if (listner != null) {
                                listner.mediaCompleted();
                            }
                            isPlaying = false;
                            break;
                        case 9:
                            //Decryption Error.
                            CommonUtilDialogParams params = new CommonUtilDialogParams();
                            // Code 9 opens a single-button dialog with id 9037; its OK deletes the
                            // cached track file, closes the progress dialog and calls the
                            // listener's syncClosed.
                            params.setContext(activity);
                            params.setTitle(activity.getResources().getString(R.string.decryption_error_heading));
                            params.setMessage(activity.getResources().getString(R.string.decryption_error_message));
                            params.setListener(SyncHelper.this);
                            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                            params.setNegativeBtnText(null);
                            params.setId(9037);
                            Utility.openCommonUtilDialog(params);
                            break;
                        case 10:
                            // Code 10 shows the movie-deleted dialog, id 9003.
                            alertForFileDeleted();
                            //Audio file not found
                            break;
                        // Codes 11 and 12 are sync failures that only close the progress dialog
                        // and show a fixed alert; no other cleanup is done here.
                        case 11:
                            //Fail to sync
                            dismissProgress();
                            Utility.alertDialog("Sync Fail", "Fail to sync audio please try later", activity, SyncHelper.this);
                            break;

                        case 12:
                            //Fail to sync
                            dismissProgress();
                            Utility.alertDialog("Sync Fail", "Something went wrong to listen. Please restart device and try again", activity, SyncHelper.this);
                            break;
                        case 13:
                            String message = intent.getStringExtra("message");
                            String newlog = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sycn_status_log_time");
                            // The stored status log gets two flags and the exception text
                            // appended, e.g. a stored "a=1" becomes
                            // "a=1&recording_error=1&recording_exception=1&exception=" followed by
                            // the message; it is saved back and sent to the log update service
                            // before the microphone alert.
                            newlog = newlog + "&recording_error=1"+"&recording_exception=1"+"&exception="+message;
                            Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:sycn_status_log_time", newlog);
                            Utility.startLogUpdateService(activity, newlog, false);

                            dismissProgress();
                            Utility.alertDialog(activity.getString(R.string.microphone_issue_heading), activity.getString(R.string.microphone_issue_message), activity, SyncHelper.this);
                            break;
                        // Code 14 shows the same microphone alert without logging.
                        case 14:
                            dismissProgress();
                            Utility.alertDialog(activity.getString(R.string.microphone_issue_heading), activity.getString(R.string.microphone_issue_message), activity, SyncHelper.this);
                            break;
                        case 15:
                            // Code 15 only rewrites the progress text; when the warning extra is
                            // true it also opens the microphone check dialog, id 9052, whose OK
                            // stops the service and opens TestMicroAcitivity.
                            final boolean showmessage = intent.getBooleanExtra("showwarningmessage", false);
                            changeProgressMessage(activity.getResources().getString(R.string.sync_message_taking_bit_longer));
                            if(showmessage)
                            {
                                checkMircophoneAlert();
                            }
                            break;
                        case 16:
                            dismissProgress();
                            // Code 16: the grace window comes from preferences and falls back to
                            // 900000 ms, 15 minutes, when unset or not positive.
                            long failMessageTime = Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:sync_fail_message_the_key_lanlalin");
                            if (failMessageTime <= 0) {
                                failMessageTime = 900000L;
                            }

                            String title, message1;
                            if (moviePost != null) {
                                if (moviePost.is_anywhere()) {
                                    title = activity.getResources().getString(R.string.sync_fail_heading);
                                    message1 = activity.getResources().getString(R.string.sync_fail_message);
                                } else {
                                    // For a movie tied to a show time, the generic failure text is
                                    // used only once the window has passed: with the 900000 ms
                                    // default and show time T, a failure at T + 10 minutes gives
                                    // the before-time message and one at T + 20 minutes the
                                    // generic text; anywhere movies get the generic text.
                                    if (moviePost.getDownloadedShowTime() + failMessageTime < System.currentTimeMillis()) {
                                        title = activity.getResources().getString(R.string.sync_fail_heading);
                                        message1 = activity.getResources().getString(R.string.sync_fail_message);
                                    } else {
                                        title = activity.getString(R.string.sync_fail_message_before_th_heading);
                                        message1 = activity.getString(R.string.sync_fail_message_before_th_message);
                                    }
                                }
                                // The failure dialog, id 9019, offers cancel and resync, and
                                // UpdateMovieStatus reports is_sync_fail in the background; with
                                // no moviePost only the progress dialog is closed.
                                syncFailAlert(title, message1);

                                UpdateMovieStatus movieStatus = new UpdateMovieStatus();
                                movieStatus.execute("is_sync_fail");
                            }
                            break;
                        // Code 17 reuses the headphones prompt, id 9002, which startContent closes
                        // and follows by starting the service once a headset connects.
                        case 17:
                            //Headphones not plugged in
                            alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                            break;
                        case 18:
                            Utility.alertDialog("ALERT ALERT ALERT", "media player is nulllll", activity, SyncHelper.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Call-state listener registered in initializePanelLayout; a call stops syncing, and for an
     * expanded panel a return to idle starts it again.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Set only when a call stopped an expanded-panel sync, so the idle state restarts just
        // those syncs.
        private boolean isIncoming = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            String TAG1 = "[CALL]";
            Log.d(TAG1, "Sate: " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Expanded panel: stop through stopPhoneCall. Collapsed panel: stop running
                    // playback the same way, or, when only AutServ is running, stop it, zero the
                    // movie-in-sync preference, tell the host and show the call dialog, id 9044.
                    if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        isIncoming = true;
                        stopPhoneCall();
                    } else if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {

                        if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                            stopPhoneCall();
                        } else if(Utility.isMyServiceRunning(activity, AutServ.class)){
                            activity.stopService(new Intent(activity, AutServ.class));
                            Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:movie_in_sync", 0);
                            if (listner != null) {
                                listner.updateContentOnIntrupt();
                            }
                            // Handle interruption
                            if(!Utility.isCommonUtilDialogShowing()) {
                                CommonUtilDialogParams params = new CommonUtilDialogParams();
                                params.setContext(activity);
                                params.setTitle(activity.getResources().getString(R.string.call_in_progress_heading));
                                params.setMessage(activity.getResources().getString(R.string.sync_interruotion_message));
                                params.setListener(SyncHelper.this);
                                params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                                params.setNegativeBtnText(null);
                                params.setId(9044);
                                Utility.openCommonUtilDialog(params);
                                // The interrupt flag is reset only when this dialog is actually
                                // shown.
                                Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:is_interrupt_occur", false);
                            }
                        }

                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Phone idle. Start playing.
                    if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        // The call dialog is closed first so it does not block startPhoneCall's
                        // headphones prompt; isIncoming is consumed so a second idle event does
                        // not restart again.
                        Utility.dismissCommonUtilDialog(activity);
                        if (isIncoming) {
                            isIncoming = false;
                            startPhoneCall();
                        }
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };


    /**
     * Keeps the references and registers the status receiver at once with RECEIVER_NOT_EXPORTED,
     * so other apps cannot send to it; the MediaMetadata builder exists only on API 21 and above
     * and is filled by BlurMovieTask.
     */
    public SyncHelper(SlidingUpPanelLayout panelLayout, View syncLayout, Activity activity, MediaCompleteListner listner) {

        this.activity = activity;
        this.panelLayout = panelLayout;
        this.syncLayout = syncLayout;
        this.listner = listner;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new MediaMetadata.Builder();
        }
        IntentFilter intentFilter = new IntentFilter("net.lanlalin.SERVICE_CALLBACK");
        ContextCompat.registerReceiver(activity, musicServiceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Fills an ActivityManager.MemoryInfo snapshot with the device's current memory figures and
     * returns it.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Runs on status code 2 once the service reports playback started; it reads the duration of
     * MusicService.mediaPlayer directly, so the player must exist by then.
     */
    private void doSyncSucessSteps(int resultVal){
        Log.d("MusicService","Sync step called::::::: + "+System.currentTimeMillis());
        dismissProgress();
        isPlaying = true;

        totalRunTime.setText(Utility.convertInTimeFormat(""+MusicService.mediaPlayer.getDuration()));
        Utility.updateDeviceBrightness(activity);

        panelLayout.setTouchEnabled(true);

        // The dark overlay appears after five seconds if playback is still running with the panel
        // expanded.
        showDarkViewTimer();

        // The subtitle flip button is offered only when the subtitle preference is on.
        boolean result = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:subtitle_switch_key");
        if (result) {
            flipButton.setVisibility(View.VISIBLE);
        } else {
            flipButton.setVisibility(View.GONE);
        }
        Log.d("MusicService","Stting volume");
        int audioLevel = Utility.getIntValueFromSharedPrefernce(activity,"@lanlalin:audio_sound_level");
        // Volume is raised to the saved level but not lowered here: saved 10 with current 6 sets
        // 10, current 12 is left alone, and a saved value of 0 or below skips this step.
        if (audioLevel > 0) {
            if (currentVolume < audioLevel) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioLevel, 0);
            }
        }

        // Any GPS service from an earlier sync is stopped before a new one may start.
        if(gpsIntent!=null)
        {
            activity.stopService(gpsIntent);
        }

        // Only movies tied to a place start the geofence service with the movie attached and
        // broadcast SYNC_SUCCESS; anywhere movies do neither, and startup errors are swallowed.
        if(moviePost!=null && !moviePost.is_anywhere()) {
            Log.d("MusicService","Starting GPS");
            Logger.log("[AutoSync]","--------------Start GEO FENCEEEE--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            try {
                gpsIntent = new Intent(activity, GPSService.class);
                gpsIntent.putExtra("TE_MOVIE_TO_FENCE", moviePost);
                activity.startService(gpsIntent);
                Intent intent = new Intent("net.lanlalin.SYNC_SUCCESS");
                activity.sendBroadcast(intent);
            }catch (Exception e){
            }
        }else{
            Logger.log("[AutoSync]","--------------No Geo Fence startedddd--------------", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        }

        // The geofence alarm is scheduled in both cases with the index file path.
        Utility.scheduleGeoFenceCheckAlarm(activity, fingerprintFilePath);

        // Snapshot read later by UpdateSyncLogStatus.
        log = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sycn_status_log_time");
        updateVal= false;

        // Exceptions from the controls below are swallowed, so the earlier steps stand even if a
        // view is missing.
        try{
            playPausImageBtn.setImageResource(R.drawable.ic_stop);
            if(miniPlayerPlayPause!=null){
                miniPlayerPlayPause.setVisibility(View.VISIBLE);
                miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
            }
            movieAudioSeekBar.setMax((int)MusicService.mediaPlayer.getDuration());
            miniPlayerSeekBar.setMax((int)MusicService.mediaPlayer.getDuration());
        }catch (Exception e){}
    }

    /**
     * Shows a movie in the panel without starting a sync, unlike updateMovie; does nothing when
     * there is no panel.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void enablePanel(MoviePost post) {
        if(panelLayout!=null) {
            moviePost = post;

            // Any state other than expanded, including hidden, becomes collapsed so the mini
            // player shows.
            if(panelLayout.getPanelState()!=SlidingUpPanelLayout.PanelState.EXPANDED) {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            String title = Html.fromHtml(post.getTitle()).toString();
            movieNameText.setText(title);
            curPlayingMovieText.setText(title);
            // The per-movie sync time replaces the 15000 default.
            timeToSync = Utility.getTimeToSync(activity,post.getId());
            String recommendedLanguage = post.getMovieDownloadedLanguageLabel() + " "  + activity.getResources().getString(R.string.translation_text);
            movieDetailLabel.setText(recommendedLanguage);
            curPlayingMovieLanguageText.setText(recommendedLanguage);
            movieDetailLabel.setEnabled(true);
            initVolumeControls();

            // If playback is already running, the total time and the one-second seek bar loop
            // resume and the overlay timer is rescheduled when expanded; otherwise the overlay
            // stays hidden.
            if (MusicService.mediaPlayer!=null && MusicService.isPlaying()) {
                mediaMaxMillis = (int)MusicService.mediaPlayer.getDuration();
                totalRunTime.setText(Utility.convertInTimeFormat(""+mediaMaxMillis));
                if (mediaHandler == null) {
                    mediaHandler = new Handler();
                }
                mediaHandler.removeCallbacks(moveSeekBarThread);
                mediaHandler.postDelayed(moveSeekBarThread, 1000);
                isPlaying = true;
                if(panelLayout!=null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    darkLayout.setVisibility(View.GONE);
                    showDarkViewTimer();
                }else{
                    darkLayout.setVisibility(View.GONE);
                }
            } else {
                darkLayout.setVisibility(View.GONE);
            }

            // Button icons follow the player's current state; with no player they are left as they
            // were.
            if(MusicService.mediaPlayer!=null) {
                if (MusicService.isPlaying()) {
                    playPausImageBtn.setImageResource(R.drawable.ic_pause);
                    if (miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                    }
                    isPlaying = true;
                } else {
                    playPausImageBtn.setImageResource(R.drawable.ic_play);
                    if (miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                    }
                    isPlaying = false;
                }
            }

            // The subtitle table is rebuilt from the movie's subtitle file and read back before
            // the list is set up.
            addSubtitleInDB(post);
            subtitlePosts = DBStore.getInstance(activity).getMovieSubtitleFromDb();
            isSrtSwitchCheck = Utility.getBooleanValueFromSharedPrefernce(activity, IS_DESC_SRT_SWITCH_ON);

            if (subtitlePosts != null && subtitlePosts.size() > 0) {

                // A blank sentinel is appended after the last cue, numbered one higher, e.g. a
                // last cue index 120 gives a sentinel 121; it counts toward the two entries
                // syncSrtWithMediaPlayer requires.
                int lastIndex = subtitlePosts.size();
                Subtitle dummySubtitlePost = getEmptySrtObject();
                dummySubtitlePost.setIndex(subtitlePosts.get(lastIndex - 1).getIndex() + 1);
                subtitlePosts.add(lastIndex, dummySubtitlePost);
                // The adapter starts from two blank rows and the first cue, and is given
                // deviceHeight / 3, which stays 0 until a panel state change or BlurMovieTask sets
                // deviceHeight.
                ArrayList<Subtitle> array = initialArrayList();
                if (array != null && array.size() > 0) {
                    adapter = new SubtitleAdapter(activity, array, deviceHeight / 3,activity);
                    subtitleListView.setAdapter(adapter);
                }

                noOfAttempts = 0;
            }
        }
    }

    /**
     * Caches the mini-player and screen heights for onPanelSlide and hides the overlay while
     * dragging; on collapse touch is allowed only while playing, so an idle mini player cannot be
     * dragged open; reaching hidden clears isCanceled and an expanded panel reschedules the
     * overlay.
     */
    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (smallWidgetLayout != null) {
            smallWidgetHeight = smallWidgetLayout.getHeight();
        } else {
            smallWidgetHeight = 0;
        }
        if(newState == SlidingUpPanelLayout.PanelState.DRAGGING){
            darkLayout.setVisibility(View.GONE);
        }
        deviceHeight = activity.getResources().getDisplayMetrics().heightPixels;
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                panelLayout.setTouchEnabled(true);
                if(miniPlayerPlayPause!=null){
                    miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                }
                darkLayout.setVisibility(View.GONE);
            } else {
                panelLayout.setTouchEnabled(false);
                if(miniPlayerPlayPause!=null){
                    miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                }
            }
        }

        if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            isCanceled = false;
        }
        if(panelLayout.getPanelState()==SlidingUpPanelLayout.PanelState.EXPANDED) {
            showDarkViewTimer();
        }
    }
    /**
     * Hides the overlay now and schedules it to reappear after five seconds; used by the overlay
     * tap and the volume observer.
     */
    public void hideDarkView(){
        darkLayout.setVisibility(View.GONE);
        showDarkViewTimer();
    }
    /**
     * Each call makes a new Handler and runnable and overwrites viewHandler and
     * viewVisibleRunnable; the runnable rechecks the playing and expanded state when it fires five
     * seconds later.
     */
    private void showDarkViewTimer(){
        Log.d("MusicService", "Dark view called");
        try{
            viewVisibleRunnable = () -> {
                if (darkLayout != null) {
                    if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                        if (panelLayout != null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            darkLayout.setVisibility(View.VISIBLE);
                        } else {
                            darkLayout.setVisibility(View.GONE);
                        }
                    } else {
                        darkLayout.setVisibility(View.GONE);
                    }
                }
            };
            viewHandler = new Handler();
            viewHandler.postDelayed(viewVisibleRunnable, 5000);
        }catch (Exception e){
            if(darkLayout!=null) {
                darkLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offset v runs from 0 when collapsed to 1 when expanded; negative values are ignored.
     */
    @Override
    public void onPanelSlide(View view, float v) {
        if (v < 0) {
            return;
        }
        if(isCanceled){
            return;
        }
        if (bottomView != null) {
            // bottom shrinks to 0 as the panel opens: with a 2000 px screen and v = 0.97 it is
            // 2000 - 1940 = 60, and with a 150 px mini player the top padding becomes -90, pulling
            // the content up; at v = 0.5 bottom is 1000 and the padding is 0.
            int bottom = deviceHeight - (int) (deviceHeight * v);
            if (bottom <= smallWidgetHeight) {
                bottomView.setPadding(0, bottom - smallWidgetHeight, 0, 0);
            } else {
                bottomView.setPadding(0, 0, 0, 0);
            }
        }
        // The mini player and its bar fade out as the panel opens and are fully transparent at v =
        // 1.
        smallWidgetLayout.setAlpha(1-v);
        miniPlayerSeekBar.setAlpha(1-v);
    }

    /**
     * Must run once before the other public methods: it finds the panel's views, makes this object
     * their click listener, and registers the call listener, the settings observer and the headset
     * and Bluetooth receivers that destroyHelper later unregisters.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initializePanelLayout() {

        audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        bottomView = (RelativeLayout) panelLayout.findViewById(R.id.home_sync_layout);
        darkLayout = (RelativeLayout) panelLayout.findViewById(R.id.dark_layout);
        darkLayout.setVisibility(View.GONE);

        darkLayout.setOnClickListener(this);

        // The starting volume is read before the volume bar is built; initVolumeControls reads it
        // again for each movie.
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        panelLayout.addPanelSlideListener(this);
        smallWidgetLayout = (RelativeLayout) syncLayout.findViewById(R.id.black_layout);
        smallWidgetLayout.setOnClickListener(this);

        //Flipper View
        viewAnimator = (ViewAnimator) syncLayout.findViewById(R.id.viewFlipper);

        //Top view
        ImageButton hideSyncBtn = (ImageButton) syncLayout.findViewById(R.id.sync_minimize_btn);
        hideSyncBtn.setOnClickListener(this);

        // Both typefaces are loaded from the app's assets and applied to the labels below.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface fontMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

        curPlayingMovieText = (TextView)syncLayout.findViewById(R.id.HS_cur_playing_movie_text);
        curPlayingMovieText.setTypeface(fontMedium);
        curPlayingMovieText.setOnClickListener(this);

        curPlayingMovieLanguageText = (TextView)syncLayout.findViewById(R.id.HS_cur_playing_language);
        curPlayingMovieLanguageText.setTypeface(fontMedium);
        curPlayingMovieLanguageText.setOnClickListener(this);

        //Audio Unplug listner
        musicReceiver = new MusicIntentReceiver();

        //Subtitle View
        subtitleRelativeLayout = (RelativeLayout) syncLayout.findViewById(R.id.subtitle_layout);

        syncLayout.findViewById(R.id.sync_back_btn).setOnClickListener(this);

        syncLayout.findViewById(R.id.flip_btn).setOnClickListener(this);
        ImageButton helperButton = (ImageButton) syncLayout.findViewById(R.id.sync_help_cancel_btn);
        helperButton.setOnClickListener(this);

        //Sync helper views
        helpLayout = (RelativeLayout) syncLayout.findViewById(R.id.sync_helper_parent_layout);
        helpLayout.setOnClickListener(this);
        helpLayout.setVisibility(View.GONE);

        flipHelper = (RelativeLayout)syncLayout.findViewById(R.id.SA_sync_cc_helper);

        TextView helperText1 = (TextView) syncLayout.findViewById(R.id.SA_sync_btn_helper_text);
        helperText1.setTypeface(fontMedium);

        TextView helperText2 = (TextView) syncLayout.findViewById(R.id.SA_volume_tuner_btn_helper_text);
        helperText2.setTypeface(fontMedium);

        TextView helperText3 = (TextView) syncLayout.findViewById(R.id.SA_play_pause_btn_helper_text);
        helperText3.setTypeface(fontMedium);

        TextView helperText4 = (TextView) syncLayout.findViewById(R.id.SA_sync_tuner_btn_helper_text);
        helperText4.setTypeface(fontMedium);

        TextView helperText5 = (TextView) syncLayout.findViewById(R.id.SA_sync_cancel_helper_text);
        helperText5.setTypeface(fontMedium);

        ImageView volumeMinusBtn = (ImageView) syncLayout.findViewById(R.id.SA_min_volume_btn);
        volumeMinusBtn.setOnClickListener(this);

        ImageView volumeMaxBtn = (ImageView) syncLayout.findViewById(R.id.SA_max_volume_btn);
        volumeMaxBtn.setOnClickListener(this);

        //Tweak View

        TextView syncMovieName = (TextView) syncLayout.findViewById(R.id.sync_movie_name);
        syncMovieName.setTypeface(fontMedium);

        movieNameText = (TextView) syncLayout.findViewById(R.id.SA_movie_name_label);
        movieNameText.setTypeface(fontMedium);

        movieDetailLabel = (TextView) syncLayout.findViewById(R.id.SA_movie_scoll_label);
        movieDetailLabel.setTypeface(fontMedium);
        totalRunTime = (TextView) syncLayout.findViewById(R.id.SA_total_run_time_text);
        totalRunTime.setTypeface(font);

        timeElapsed = (TextView) syncLayout.findViewById(R.id.SA_run_time_left_text);
        timeElapsed.setTypeface(font);

        ImageButton syncBtn = (ImageButton) syncLayout.findViewById(R.id.SA_sync_btn);
        syncBtn.setOnClickListener(this);
        playPausImageBtn = (ImageButton) syncLayout.findViewById(R.id.SA_play_pause_btn);
        playPausImageBtn.setOnClickListener(this);
        syncLayout.findViewById(R.id.SA_stop_btn).setOnClickListener(this);
        flipButton = (ImageButton) syncLayout.findViewById(R.id.sync_flip_btn);
        flipButton.setOnClickListener(this);

        movieAudioSeekBar = (SeekBar) syncLayout.findViewById(R.id.SA_movie_audio_progress_bar);
        // Returning true consumes every touch, so the bar only displays progress.
        movieAudioSeekBar.setOnTouchListener((next, motion) -> true);

        miniPlayerSeekBar = (SeekBar) syncLayout.findViewById(R.id.mini_player_seek_layout);
        miniPlayerSeekBar.setOnTouchListener((miniPlayer, motion) -> true);

        mediaVolumeSeekBar = (SeekBar) syncLayout.findViewById(R.id.SA_volume_control_bar);

        // The bar's range is the stream's own 0 to maximum steps, so a progress value maps one to
        // one onto a volume index.
        mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mediaVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires for user drags and for setProgress calls alike because the fromUser flag is
            // ignored, so programmatic updates re-apply the same volume and refresh currentVolume.
            public void onProgressChanged(SeekBar seekBar, int val, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, val, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        subtitleListView = (ListView) syncLayout.findViewById(R.id.srt_listview);
        subtitleListView.setDivider(null);

        syncLayout.findViewById(R.id.flip_btn).setOnClickListener(this);
        syncLayout.findViewById(R.id.sync_cancel_from_subtitle).setOnClickListener(this);

        ImageButton isAudioDescriptionSwitch = (ImageButton) syncLayout.findViewById(R.id.srt_desc_switch);
        isAudioDescriptionSwitch.setOnClickListener(this);

        // Subtitle list consumes all touch events so the user cannot scroll it
        subtitleListView.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            else {
                return true;
            }
        });

        // Call state changes reach mPhoneStateListener from here on; destroyHelper passes
        // LISTEN_NONE to stop them.
        mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        mVolumeContentObserver = new VolumeContentObserver(new Handler());
        // Any change under Settings.System, descendants included, calls VolumeContentObserver on
        // the handler of the calling thread.
        activity.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mVolumeContentObserver);
        IntentFilter afilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        activity.registerReceiver(musicReceiver, afilter);

        // Bluetooth connection state changes go to mReceiver, which stops or restarts syncing like
        // the wired headset receiver.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        activity.registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Undoes the registrations of the constructor and initializePanelLayout and stops the seek bar
     * and subtitle loops; mReceiver is unregistered without a check, so initializePanelLayout must
     * have run, and dismissDialog decides whether the progress dialog closes too.
     */
    public void destroyHelper(boolean dismissDialog) {
        if (activity != null && musicReceiver != null) {
            activity.unregisterReceiver(musicReceiver);
        }
        if (activity != null && musicServiceReceiver != null) {
            activity.unregisterReceiver(musicServiceReceiver);
        }
        activity.unregisterReceiver(mReceiver);
        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mVolumeContentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(mVolumeContentObserver);
        }
        if (mediaHandler != null) {
            mediaHandler.removeCallbacks(moveSeekBarThread);
        }
        // Nulling srtHandler also ends a subtitle thread already in flight, since it reposts only
        // while srtHandler is non-null.
        if (srtHandler != null) {
            srtHandler.removeCallbacks(srtTimerThread);
            srtHandler = null;
        }
        if (dismissDialog) {
            dismissProgress();
        }
    }

    /**
     * Toggles between stopping a running sync and starting a new one; the state comes from
     * MusicService, not from isPlaying.
     */
    void activatePlayPauseBtn() {

        if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
            // Stopping: the player is paused, listeners get event 3, the service is stopped, the
            // controls are reset and the paused time for this movie is stored as now.
            MusicService.pausePlayer("synchelperpauseclick");
            Intent intent = new Intent("lanlalin:music_service_event_listners");
            intent.putExtra("action_event", 3);
            activity.sendBroadcast(intent);
            isPlaying = false;
            saveRingerState(true);

            playPausImageBtn.setImageResource(R.drawable.ic_pause);
            if (miniPlayerPlayPause != null) {
                miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
            }
            stopMusicService();
            resetMediaPlayer();
            Utility.releaseCamera();
            Utility.restoreRingerState(activity);
            Utility.releaseAudioFocusListner(activity);
            DBStore.getInstance(activity).UpdateMoviePausedTimeInDB(System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
            Intent broad = new Intent("MEDIA_PAUSE");
            activity.sendBroadcast(broad);
            Utility.updateDeviceBrightness(activity);
            movieAudioSeekBar.setMax(0);
        } else {

            // Starting: the stored paused time is cleared to 0, and the service starts only with
            // the wired-headset flag set in preferences or Bluetooth A2DP audio on; otherwise the
            // headphones prompt, id 9002, appears.
            boolean isBluetoothA2dpOn = false;
            if (audioManager != null)
                isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
            playPausImageBtn.setImageResource(R.drawable.ic_play);

            if (miniPlayerPlayPause != null) {
                miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
            }

            if (moviePost != null) {

                DBStore.getInstance(activity).UpdateMoviePausedTimeInDB(0, moviePost.getId(), moviePost.getMovieDownloadedLanguage());
            }

            if (Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") || isBluetoothA2dpOn) {
                intializeAndShowProgress(activity.getResources().getString(R.string.sync_message));
                startMusicService();
            } else {
                alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; each case is one button or tappable area of the panel.
        switch (view.getId()) {
            case R.id.SA_play_pause_btn:
                activatePlayPauseBtn();
                break;
            case R.id.sync_minimize_btn:
                listner.syncClosed();
                break;
            case R.id.SA_sync_btn:
                // Resync requires headphones; the progress dialog then opens before the decrypted
                // track and index files are checked.
                if (!Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") && !audioManager.isBluetoothA2dpOn()) {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                    return;
                }
                intializeAndShowProgress(activity.getResources().getString(R.string.sync_message));
                File decryptFile = new File(moviePost.getNativePath());
                File indexFile = new File(moviePost.getIndexPath());
                if (decryptFile.exists() && indexFile.exists()) {
                    // With playback running, the player is paused and listeners get event 2;
                    // otherwise a leftover track file for this movie under obk/tex in the app
                    // files directory is deleted before the service starts, and any failure just
                    // closes the progress dialog.
                    if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                        MusicService.pausePlayer("synchelpersyncbutton");
                        Intent intent = new Intent("lanlalin:music_service_event_listners");
                        intent.putExtra("action_event", 2);
                        activity.sendBroadcast(intent);

                    } else {
                        try {
                            String TAG1 = "TAG";
                            Log.d(TAG1, "file exiissstss need to be delete first");
                            File syncFileF = new File(activity.getFilesDir() + "/obk/tex/" + moviePost.getId());
                            if (syncFileF.exists()) {
                                syncFileF.delete();
                            }

                            startMusicService();
                        } catch (Exception e) {
                            dismissProgress();
                        }
                    }
                    // Either way the stored paused time is cleared; missing files show the
                    // movie-deleted dialog, id 9003.
                    DBStore.getInstance(activity).UpdateMoviePausedTimeInDB(0, moviePost.getId(), moviePost.getMovieDownloadedLanguage());
                } else {
                    alertForFileDeleted();
                }
                break;
            case R.id.SA_stop_btn:
                // The fine-tuning button, as in TryTESyncHelper: the tuner seeks from the sync result MusicService saved.
                if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                    // The tuner receives the stored sync timestamp and sync time from preferences
                    // and opens only while playback runs.
                    new SyncTunerDialogWindow(activity, Utility.getIntValueFromSharedPrefernce(activity, "@lanlalin:sync_current_timestamp_key"), Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:sync_ccurent_time_key")).show();
                }
                break;
            case R.id.sync_back_btn:
            case R.id.sync_cancel_from_subtitle:
                // Asks to confirm cancelling, id 9018 with OK and Cancel; nothing opens while
                // another shared dialog is showing.
                if (!Utility.isCommonUtilDialogShowing()) {
                    CommonUtilDialogParams params = new CommonUtilDialogParams();
                    params.setContext(activity);
                    params.setTitle(activity.getString(R.string.movie_playback_cancel_heading));
                    params.setMessage(activity.getString(R.string.movie_playback_cancel_text));
                    params.setListener(this);
                    params.setPositiveBtnText(activity.getString(R.string.ok));
                    params.setNegativeBtnText(activity.getString(R.string.cancel));
                    params.setId(9018);
                    Utility.openCommonUtilDialog(params);
                }
                break;
            case R.id.SA_min_volume_btn:
                // Steps the volume down one index at a time, e.g. from 5 to 4, and keeps the bar
                // in step; at 0 the button does nothing.
                if (currentVolume > 0) {
                    currentVolume--;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mediaVolumeSeekBar.setProgress(currentVolume);
                }
                break;
            case R.id.SA_max_volume_btn:
                if (audioManager != null) {
                    // Steps up by one until the stream maximum, after which the button does
                    // nothing.
                    if (currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        currentVolume++;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        mediaVolumeSeekBar.setProgress(currentVolume);
                    }
                }
                break;
            case R.id.flip_btn:
                // Flips back to the player face and ends the subtitle loop.
                AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
                if(srtHandler!=null) {
                    srtHandler.removeCallbacks(srtTimerThread);
                    srtHandler = null;
                }
                break;
            case R.id.sync_flip_btn:
                // The subtitle face opens only when the subtitle preference is on, playback runs
                // and cues were loaded, and the list is aligned to the current position at once;
                // otherwise an explanatory alert shows.
                boolean result = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:subtitle_switch_key");
                if (result) {
                    if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                        if (subtitlePosts != null && subtitlePosts.size() > 0) {
                            AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
                            syncSrtWithMediaPlayer(MusicService.mediaPlayer.getCurrentPosition());
                        } else {
                            Utility.alertDialog(activity.getString(R.string.subtitles_dialog_heading), activity.getString(R.string.subtitles_dialog_message), activity, this);
                        }
                    }
                } else {
                    Utility.alertDialog(activity.getString(R.string.subtitles_disable_dialog_heading), activity.getString(R.string.subtitles_disable_dialog_message), activity, this);
                }
                break;
            case R.id.sync_help_btn:
                // The help overlay shows the flip-button hint only when that button is visible;
                // otherwise the hint is invisible but keeps its space.
                helpLayout.setVisibility(View.VISIBLE);
                if (flipButton.getVisibility() == View.VISIBLE) {
                    flipHelper.setVisibility(View.VISIBLE);
                } else {
                    flipHelper.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.HS_cur_playing_movie_text:
            case R.id.HS_cur_playing_language:
            case R.id.HS_cur_playing_movie_thumb:
            case R.id.black_layout:
                // Tapping the mini player opens the full panel only while the panel is collapsed
                // and playing.
                if(panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
                break;
            case R.id.dark_layout:
                // Tapping the overlay hides it and restarts its five-second timer.
                darkLayout.setVisibility(View.GONE);
                showDarkViewTimer();
                break;
            case R.id.srt_desc_switch:
                // The in-memory flag and the stored preference are flipped together, then the list
                // redraws.
                if (isSrtSwitchCheck) {
                    isSrtSwitchCheck = false;
                    Utility.saveBooleanValueInSharedPrefrence(activity,IS_DESC_SRT_SWITCH_ON, false);
                } else {
                    isSrtSwitchCheck = true;
                    Utility.saveBooleanValueInSharedPrefrence(activity,IS_DESC_SRT_SWITCH_ON, true);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the mini-player button before the null check, so it is kept even without a URL; with
     * a URL it finds the image views, loads the poster with Universal Image Loader and, once
     * loaded, sets the thumbnail and starts BlurMovieTask for the backgrounds.
     */
    public void updateMovieImage(String url, DisplayImageOptions options, ImageView miniPlayerPlayPause) {
        this.miniPlayerPlayPause = miniPlayerPlayPause;
        if (url==null) {
            return;
        }
        curPlayingMovieThumb = (ImageView) syncLayout.findViewById(R.id.HS_cur_playing_movie_thumb);
        curPlayingMovieThumb.setOnClickListener(this);
        backgroundImage = (ImageView) syncLayout.findViewById(R.id.background_image);
        subtitleBackground = (ImageView) syncLayout.findViewById(R.id.subtitle_background_image);
        ImageView movieImage = (ImageView) syncLayout.findViewById(R.id.SA_movie_img);
        curPlayingMovieThumb.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(url, movieImage, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.log("TAG", "LOADING STARTED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap leaves the thumbnail and backgrounds unchanged; load failures and
                // cancellations do nothing.
                if (bitmap != null) {
                    curPlayingMovieThumb.setImageBitmap(bitmap);
                    new BlurMovieTask().execute(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * CancelSynctListener callback: listeners get event 1, the service stops, brightness and audio
     * focus are restored, the progress dialog closes, the panel collapses and the widget
     * preference is cleared.
     */
    @Override
    public void cancelSync() {
        Intent pauseIntent = new Intent("lanlalin:music_service_event_listners");
        pauseIntent.putExtra("action_event", 1);
        activity.sendBroadcast(pauseIntent);
        stopMusicService();
        Utility.updateDeviceBrightness(activity);
        Utility.releaseAudioFocusListner(activity);
        dismissProgress();
        isCanceled = false;
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        Utility.saveBooleanValueInSharedPrefrence(activity,"te@enable_widget_key",false);
    }

    /**
     * Routes the OK button of each shared dialog by its id; every case dismisses the dialog first,
     * and unknown ids do nothing.
     */
    @Override
    public void onPositiveClick(int id, String editable) {
        switch (id) {

            case 9018:
                // Movie playback exit dialog
                Utility.dismissCommonUtilDialog(activity);

                // Cancelling while playing: the stop log is extended only when it already has
                // content, e.g. "x=1" becomes "x=1&playback_stop=1&play_current_time_stamp=" plus
                // the stored timestamp, then "&playback_stoptime=" plus the position in ms; it is
                // saved and sent before the player pauses.
                if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                    String syncFinalCallLog = Utility.getStringValueFromSharedPrefernce(activity,"@lanlalin:sycn_status_stop_default_log_time");
                    if(syncFinalCallLog!=null && syncFinalCallLog.length()>0){

                        syncFinalCallLog = syncFinalCallLog+"&playback_stop=1&play_current_time_stamp="+Utility.getIntValueFromSharedPrefernce(activity,"@lanlalin:sync_current_timestamp_key")+"&playback_stoptime="+(int)MusicService.mediaPlayer.getCurrentPosition();
                        Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:sycn_status_stop_default_log_time", syncFinalCallLog);
                        Utility.startStopLogUpdateService(activity,syncFinalCallLog, false);
                    }

                    MusicService.pausePlayer("synchelperminimuizeclose");
                    isPlaying = false;
                    playPausImageBtn.setImageResource(R.drawable.ic_play);
                    if (miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                    }

                    Utility.updateDownloadedMovieForPN(activity);
                    // The cached track file is found by the currently playing movie id stored in
                    // preferences, not by moviePost.
                    long movieId = Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:currently_playing_movie");
                    DBStore.getInstance(activity).getDownloadedMovie(movieId);
                    Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:currently_playing_movie_language");

                    File file = new File(activity.getFilesDir() + "/obk/tex/" + movieId);
                    Utility.deleteAudioFromDevice(file);
                    Utility.releaseCamera();
                    Utility.updateDeviceBrightness(activity);
                    Utility.releaseAudioFocusListner(activity);
                    Utility.restoreRingerState(activity);
                }
                // The listener's syncClosed is called whether or not anything was playing.
                isCanceled = false;
                listner.syncClosed();
                Utility.saveBooleanValueInSharedPrefrence(activity, "te@enable_widget_key", false);
                break;

            case 9037:
                // Decryption error dialog
                Utility.dismissCommonUtilDialog(activity);
                // Decryption error: remove the cached track, close the progress dialog and call
                // syncClosed.
                deleteDecryptFile();
                dismissProgress();
                if (listner != null) {
                    listner.syncClosed();
                }
                break;

            // Restore brightness and audio focus, collapse the panel and tell the host playback
            // completed.
            case 9000:
                Utility.dismissCommonUtilDialog(activity);
                Utility.updateDeviceBrightness(activity);
                Utility.releaseAudioFocusListner(activity);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                if (listner != null) {
                    listner.mediaCompleted();
                }
                break;

            // Headset and recording dialogs: leave the subtitle face and stop its loop, then
            // restart syncing with the panel expanded if headphones are present, or collapse with
            // the idle mini-player icon; no progress dialog is opened on this path.
            case 9001:
            case 9002:
                // Recording stopped / headset alert and headset not plugged dialogs
                Utility.dismissCommonUtilDialog(activity);
                Utility.updateDeviceBrightness(activity);
                Utility.releaseAudioFocusListner(activity);
                if (viewAnimator.getCurrentView() == subtitleRelativeLayout) {
                    AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
                    if(srtHandler!=null) {
                        srtHandler.removeCallbacks(srtTimerThread);
                        srtHandler = null;
                    }
                }
                boolean isHeadsetPlugged = audioManager.isBluetoothA2dpOn();
                if (Utility.getBooleanValueFromSharedPrefernce(activity,"@lanlalin:is_wired_headset_plugged") || isHeadsetPlugged) {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    startMusicService();
                } else {
                    if (miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                    }
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;

            // Call dialogs only close.
            case 9044:
            case 9047:
                // Call in progress dialog
                Utility.dismissCommonUtilDialog(activity);
                break;

            // Movie deleted: stop the service, store the ringer mode without restoring it, and
            // hide the panel completely.
            case 9003:
                // Movie file deleted dialog
                Utility.dismissCommonUtilDialog(activity);
                stopMusicService();
                isPlaying = false;
                saveRingerState(false);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;

            // Sync fail, whose OK button is labelled cancel: remove the cached track, store the
            // ringer mode and collapse.
            case 9019:
                // Sync fail dialog
                Utility.dismissCommonUtilDialog(activity);
                deleteDecryptFile();
                saveRingerState(false);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;

            // Microphone check: stop the service and open TestMicroAcitivity.
            case 9052:
                // Check microphone dialog
                Utility.dismissCommonUtilDialog(activity);
                stopMusicService();
                Intent intent = new Intent(activity, TestMicroAcitivity.class);
                activity.startActivity(intent);
                break;
        }

    }

    /**
     * Routes the second button; for most ids it only closes the dialog, but for the sync-fail
     * dialog, 9019, it is the resync button.
     */
    @Override
    public void onNegativeClick(int id) {
        switch (id) {
            case 9001:
            case 9002:
            case 9003:
            case 9018:
            case 9052:
                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9019:
                // Sync fail dialog: resync
                Utility.dismissCommonUtilDialog(activity);
                // Resync needs headphones like the other start paths; otherwise the headphones
                // prompt shows.
                boolean isHeadsetPlugged = audioManager.isBluetoothA2dpOn();
                if (Utility.getBooleanValueFromSharedPrefernce(activity,"@lanlalin:is_wired_headset_plugged") || isHeadsetPlugged) {
                    startMusicService();
                } else {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shown when a headset is removed during a sync attempt; id 9001 is shared with the headset
     * alert, so both get the same OK handling and startContent recognises both. Like the other
     * alert helpers here, it is skipped while another shared dialog is showing, so the first one
     * wins.
     */
    private void alertForRecordingStop() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getResources().getString(R.string.recording_alert_dialog_heading));
            params.setMessage(activity.getResources().getString(R.string.recording_alert_dialog_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(null);
            params.setId(9001);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Stops syncing because of a call: stop the service, delete the cached track, close the
     * progress dialog, release the camera and show the call dialog, id 9044.
     */
    public void stopPhoneCall() {
        stopMusicService();
        playPausImageBtn.setImageResource(R.drawable.ic_play);
        deleteDecryptFile();
        dismissProgress();
        Utility.releaseCamera();
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getResources().getString(R.string.call_in_progress_heading));
            params.setMessage(activity.getResources().getString(R.string.sync_interruotion_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(null);
            params.setId(9044);
            Utility.openCommonUtilDialog(params);
            Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:is_interrupt_occur", false);
        }
    }

    /**
     * Restarts a sync after a call ends; returns for a missing movie or one with an id below 1,
     * then checks headphones and the track and index files before showing progress and starting
     * the service.
     */
    public void startPhoneCall() {
        if(moviePost == null || moviePost.getId()<1) {
            return;
        }
        noOfAttempts = 0;
        darkLayout.setVisibility(View.GONE);
        if (!Utility.getBooleanValueFromSharedPrefernce(activity,"@lanlalin:is_wired_headset_plugged") && !audioManager.isBluetoothA2dpOn()) {
            alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
        } else {
            File decryptFile = new File(moviePost.getNativePath());
            File indexFile = new File(moviePost.getIndexPath());
            if(decryptFile.exists() && indexFile.exists()){
                intializeAndShowProgress(activity.getResources().getString(R.string.sync_message));
                startMusicService();
            } else {
                alertForFileDeleted();
            }
        }
    }

    //--------------------------Subtitle code started-------------------------------------//

    public static String IS_DESC_SRT_SWITCH_ON = "@lanlalin:is_dexc_srt_on";
    /**
     * Null means the subtitle loop is stopped; syncSrtWithMediaPlayer creates it and the flip and
     * cleanup paths null it.
     */
    Handler srtHandler;
    /**
     * Each run starts a background thread that looks up the cue at the player's position in the
     * database, writes it into the adapter's last row, redraws on the UI thread, and reposts this
     * runnable after 1 ms while playback runs and srtHandler is non-null.
     */
    Runnable srtTimerThread = new Runnable() {
        public void run() {
            try {
                new Thread() {
                    public void run() {
                        try{
                            if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                                if (adapter != null) {
                                    int cursor = 0;
                                    cursor = DBStore.getInstance(activity).getCurrentSrtCursor(MusicService.mediaPlayer.getCurrentPosition());
                                    // A cursor of 0 or below leaves the row unchanged; a null cue
                                    // returns before the repost below, which ends the loop.
                                    if(cursor>0) {
                                        Subtitle srtObject = DBStore.getInstance(activity).getSubtitleFromCursor(cursor);
                                        if (srtObject == null)
                                            return;
                                        adapter.subtitlePosts.set(adapter.subtitlePosts.size() - 1, srtObject);
                                        activity.runOnUiThread(() -> adapter.notifyDataSetChanged());
                                    }
                                }
                                // Reposting stops once playback stops or srtHandler is nulled;
                                // restarting takes another syncSrtWithMediaPlayer call.
                                if (srtHandler != null)
                                    srtHandler.postDelayed(srtTimerThread, 1);
                            }
                        }catch (Exception e){

                        }
                    }
                }.start();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs on the UI thread: reuses the adapter or builds one from the starting rows, then aligns
     * it with playback, or collapses the panel when nothing plays; exceptions are printed.
     */
    final void initListView() {
        try {
            activity.runOnUiThread(() -> {
                if (adapter != null) {
                    subtitleListView.setAdapter(adapter);
                } else {
                    int height = activity.getResources().getDisplayMetrics().heightPixels;
                    ArrayList<Subtitle> array = initialArrayList();
                    if (array != null && array.size() > 0) {
                        adapter = new SubtitleAdapter(activity, array, height / 3, activity);
                        subtitleListView.setAdapter(adapter);
                    }
                }
                if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                    syncSrtWithMediaPlayer(MusicService.mediaPlayer.getCurrentPosition());
                } else {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the subtitle list to the cue for currentTime in ms and starts the update loop if it is
     * not running; it needs at least one cue plus the sentinel and a time within the track's
     * length.
     */
    private void syncSrtWithMediaPlayer(long currentTime) {

        if(subtitlePosts==null || subtitlePosts.size()<2)
            return;

        if (MusicService.mediaPlayer!=null && currentTime>=0 && currentTime<=MusicService.mediaPlayer.getDuration()) {
            int index;

            int topIndex2 = topIndex;
            // Before the third entry's start, or when there is no third entry, the first cue row
            // is used directly instead of querying the database.
            if(subtitlePosts.size() < 3 || currentTime < subtitlePosts.get(2).getmFromTime()){
                index =1;
            }else {
                // From the third entry's start on, the database gives the 1-based row of the cue.
                index = DBStore.getInstance(activity).getSrtIndexFromList(currentTime);
            }

            // topIndex becomes index - 1, and only forward moves refresh rows: with an old top of
            // 4 and index 8 the new top is 7, subList(3, 8) passes five entries and refreshList
            // gets 6; moving back only reselects.
            if (index >0 && adapter != null) {
                topIndex = index-1;
                List<Subtitle> list = null;
                if (topIndex2 < topIndex) {
                    if (topIndex2 == 0) {
                        list = subtitlePosts.subList(0, topIndex+1);
                    } else {
                        list = subtitlePosts.subList(topIndex2 - 1, topIndex+1);
                    }
                    if (list.size() > 0) {
                        adapter.refreshList(topIndex - 1, list);
                    }
                }
                // Selection goes one past topIndex; on the first call, with index 1, topIndex
                // stays 0 and row 1 is selected.
                subtitleListView.setSelection(topIndex + 1);
                // The loop starts only when none is running, so repeated calls do not stack
                // timers.
                if (srtHandler == null) {
                    srtHandler = new Handler();
                    srtHandler.removeCallbacks(srtTimerThread);
                    srtHandler.postDelayed(srtTimerThread, 1);
                }
            }
        }
    }

    /**
     * Blank cue with times -1 and one empty text line, used for the padding rows and the end
     * sentinel.
     */
    private Subtitle getEmptySrtObject() {
        Subtitle emptySubtitle = new Subtitle();
        ArrayList<String> line = new ArrayList<>();
        line.add("");
        emptySubtitle.setmFromTime(-1);
        emptySubtitle.setmToTime(-1);
        emptySubtitle.setmTextLines(line);
        return emptySubtitle;
    }

    /**
     * Starting adapter rows: two blank padding rows, then the first cue when one exists, so with
     * no cues the list has two rows.
     */
    private ArrayList<Subtitle> initialArrayList() {
        ArrayList<Subtitle> subtitleArrayList = new ArrayList<>();
        Subtitle emptySubtitle = getEmptySrtObject();
        for (int i = 0; i <= 2; i++) {
            switch (i) {
                case 0:
                    emptySubtitle.setIndex(-2);
                    subtitleArrayList.add(emptySubtitle);
                    break;
                case 1:
                    emptySubtitle.setIndex(-1);
                    subtitleArrayList.add(emptySubtitle);
                    break;
                case 2:
                    if (subtitlePosts != null && subtitlePosts.size() > 0) {
                        subtitleArrayList.add(subtitlePosts.get(0));
                    }
                    break;
            }
        }
        return subtitleArrayList;
    }

    //--------------------------Subtitle code ended-------------------------------------//

    private void deleteDecryptFile() {
        // Deletes this movie's cached track, the file named by the movie id under obk/tex in the
        // app files directory; without a movie nothing happens.
        if (moviePost != null) {
            String TAG1 = "TAG";
            Log.d(TAG1, "File deleted called");
            File deleteFile = new File(activity.getFilesDir() + "/obk/tex/" + moviePost.getId());
            Utility.deleteAudioFromDevice(deleteFile);
        }
    }

    /**
     * Wired headset receiver: state 0 is unplugged, 1 plugged, and other values are ignored.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    // On unplug, syncing stops and the flag is cleared; start paths check this
                    // flag together with Bluetooth A2DP.
                    case 0:
                        Logger.log("[MUSIC]", "Headset plugin out calllleddddddddd", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        stopContent();
                        Utility.saveBooleanValueInSharedPrefrence(ctx,"@lanlalin:is_wired_headset_plugged",false);
                        break;
                    case 1:
                        Logger.log("[MUSIC]", "Headset plugin", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        // On plug the flag is set; an expanded panel lets startContent close a
                        // waiting headset dialog and restart, while any other state just closes
                        // the shared dialog.
                        Utility.saveBooleanValueInSharedPrefrence(ctx,"@lanlalin:is_wired_headset_plugged",true);
                        if (panelLayout != null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            startContent();
                        } else {
                            Logger.log("[MUSIC]", "disconnnnneedddddddddddddddd", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                            Utility.dismissCommonUtilDialog(activity);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Blurs the poster off the main thread, refreshing deviceHeight on the way, then on the main
     * thread puts the blurred and original images into the metadata builder on API 21 and above
     * and shows the blurred one behind the player and the subtitles.
     */
    @SuppressLint("StaticFieldLeak")
    private class BlurMovieTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private Bitmap oldBitmap;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            oldBitmap = bitmaps[0];
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            deviceHeight = displayMetrics.heightPixels;
            return Utility.createHomeBlur(activity, bitmaps[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                builder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, oldBitmap);
            }
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
                subtitleBackground.setImageBitmap(bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Created only on API 21 and above, matching the version check in BlurMovieTask.
     */
    MediaMetadata.Builder builder;

    /**
     * Returns the play controls to their idle look: stores and restores the ringer mode, shows
     * play icons, zeroes both bars and the elapsed time, and broadcasts MEDIA_PAUSE.
     */
    private void resetMediaPlayer() {
        saveRingerState(true);
        playPausImageBtn.setImageResource(R.drawable.ic_play);
        if (miniPlayerPlayPause != null) {
            miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
        }

        if (MusicService.mediaPlayer != null) {
            movieAudioSeekBar.setMax((int) MusicService.mediaPlayer.getDuration());
            miniPlayerSeekBar.setMax((int) MusicService.mediaPlayer.getDuration());
        }
        movieAudioSeekBar.setProgress(0);
        miniPlayerSeekBar.setProgress(0);
        timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));
        Intent broad = new Intent("MEDIA_PAUSE");
        activity.sendBroadcast(broad);
    }

    /**
     * Headphones prompt with any title and message, always id 9002, which startContent watches
     * for.
     */
    private void alertForSyncMovie(String title, String message) {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(title);
            params.setMessage(message);
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(null);
            params.setId(9002);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * A new dialog is made only when none is showing; it cannot be dismissed by back or an outside
     * touch and receives this object as its listener.
     */
    private void intializeAndShowProgress(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new CustomProgressDialog(activity,this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Only changes the text of a dialog that is showing.
     */
    private void changeProgressMessage(String message){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.setMessage(message);
        }
    }

    /**
     * Nulling the field marks that no sync attempt is waiting; dismiss errors are printed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts MusicService as a foreground service with the movie id extra; without a movie an
     * error alert shows instead.
     */
    private void startMusicService() {
        if (moviePost != null) {
            Intent intent = new Intent(activity, MusicService.class);
            intent.putExtra("te_movie_id", moviePost.getId());
            ContextCompat.startForegroundService(activity,intent);
        } else {
            Utility.alertDialog("LanlaLin Error", "Something went wrong to start playback. Please restart the device and try again", activity, SyncHelper.this);
        }
    }

    /**
     * Clears the background-playback preference flag, then stops the service.
     */
    public void stopMusicService() {
        Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:music_running_from_background_keyval", false);
        Intent intent = new Intent(activity, MusicService.class);
        activity.stopService(intent);
    }

    /**
     * Swaps the movie only; no views change.
     */
    public void updateContent(MoviePost moviePost) {
        this.moviePost = moviePost;
    }

    /**
     * Opens the panel for a movie and starts syncing it, unless it is already playing in the same
     * language, in which case the panel only expands.
     */
    public void updateMovie(MoviePost post) {

        this.moviePost = post;

        boolean shouldSyncMedia = true;
        long movieId = Utility.getLongValueFromSharedPrefernce(activity,"@lanlalin:currently_playing_movie");
        String language = Utility.getStringValueFromSharedPrefernce(activity,"@lanlalin:currently_playing_movie_language");

        // The language is compared with the stored one ignoring case.
        if(post.getId() == movieId && post.getMovieDownloadedLanguage().equalsIgnoreCase(language)){
            if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                shouldSyncMedia = false;
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                isPlaying = true;
            }
        }

        if (shouldSyncMedia) {
            isPlaying = false;

            // The start waits 500 ms and happens only if the panel is still expanded then; the 1
            // ms ticks do nothing.
            new CountDownTimer(500, 1) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));
                        intializeAndShowProgress(activity.getResources().getString(R.string.sync_message));
                        isPlaying = false;
                        saveRingerState(true);
                        playPausImageBtn.setImageResource(R.drawable.ic_play);
                        if (miniPlayerPlayPause != null) {
                            miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                        }

                        startMusicService();
                    }

                }
            }.start();

            // Meanwhile the panel is reset at once: no flip button, expanded panel, ringer mode
            // captured for saveRingerState, zero times and the new titles.
            flipButton.setVisibility(View.GONE);
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            prevRingerModeToSave = audioManager.getRingerMode();
            fingerprintFilePath = null;
            fingerprintFilePath = moviePost.getIndexPath();

            String title = Html.fromHtml(moviePost.getTitle()).toString();
            movieNameText.setText(title);
            curPlayingMovieText.setText(title);
            String recommendedLanguage = moviePost.getMovieDownloadedLanguageLabel() + " " + activity.getResources().getString(R.string.translation_text);
            movieDetailLabel.setText(recommendedLanguage);
            curPlayingMovieLanguageText.setText(recommendedLanguage);
            movieDetailLabel.setEnabled(true);

            totalRunTime.setText(activity.getResources().getString(R.string.zero_time_text));
            timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));

            if(MusicService.mediaPlayer!=null) {
                if (MusicService.isPlaying()) {
                    playPausImageBtn.setImageResource(R.drawable.ic_pause);
                    if (miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                    }
                    isPlaying = true;
                } else {
                    playPausImageBtn.setImageResource(R.drawable.ic_play);
                    if (miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                    }
                    isPlaying = false;
                }
            }

            initVolumeControls();
            // Subtitles are rebuilt as in enablePanel, sentinel included, before the service
            // reports success.
            addSubtitleInDB(post);
            subtitlePosts = DBStore.getInstance(activity).getMovieSubtitleFromDb();
            isSrtSwitchCheck = Utility.getBooleanValueFromSharedPrefernce(activity, IS_DESC_SRT_SWITCH_ON);

            if (subtitlePosts != null && subtitlePosts.size() > 0) {

                int lastIndex = subtitlePosts.size();
                Subtitle dummySubtitlePost = getEmptySrtObject();
                dummySubtitlePost.setIndex(subtitlePosts.get(lastIndex - 1).getIndex() + 1);
                subtitlePosts.add(lastIndex, dummySubtitlePost);

                ArrayList<Subtitle> array = initialArrayList();
                if (array != null && array.size() > 0) {
                    adapter = new SubtitleAdapter(activity, array, deviceHeight / 3,activity);
                    subtitleListView.setAdapter(adapter);
                }
            }
        } else {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Clears the subtitle table first, so a movie without a readable subtitle file leaves it
     * empty; otherwise the file is parsed and any cues are stored.
     */
    private void addSubtitleInDB(MoviePost moviePost) {
        SrtFileParser srtFileParser = new SrtFileParser();
        DBStore.getInstance(activity).clearSrtTable();
        String srtPath = moviePost.getSrtFilePath();
        FileInputStream fIn = null;
        if (srtPath != null && srtPath.length() > 0) {
            File srtFile = new File(srtPath);
            if (srtFile.exists()) {
                try {
                    fIn = new FileInputStream(srtPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (fIn != null) {
            ArrayList<Subtitle> srtList = srtFileParser.readFile(fIn);
            if (srtList != null && srtList.size() > 0) {
                DBStore.getInstance(activity).addMovieSubtitleInDB(srtList);
            }
        }
    }

    /**
     * Hardware volume keys adjust the music stream while this activity is in front, and the bar
     * shows the current level.
     */
    private void initVolumeControls() {

        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaVolumeSeekBar.setProgress(currentVolume);
    }

    /**
     * Stores the ringer mode captured in updateMovie, and also restores it when asked.
     */
    private void saveRingerState(boolean isRestoreRinger) {
        Utility.saveIntValueInSharedPrefrence(activity, "@lanlalin_user_previous_ringer_state", prevRingerModeToSave);
        if (isRestoreRinger) {
            Utility.restoreRingerState(activity);
        }
    }

    /**
     * Sends a status log: a non-null argument is put in front of the stored service log, e.g.
     * "a=1" plus "&b=2" gives "a=1&b=2"; null instead appends the stored service log to the log
     * field. Errors are swallowed.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateSyncLogStatus extends AsyncTask<String,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String logToUpdate = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:music_service_te_sync_logs");
                if(strings[0]!=null) {
                    logToUpdate = strings[0] + logToUpdate;
                    RequestProcessor.getInstance().updateMovieStatusRequest(activity, logToUpdate);
                }else {
                    log = log + logToUpdate;
                    RequestProcessor.getInstance().updateMovieStatusRequest(activity, log);
                }
            }catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Reports a status word for the movie in the background, first fetching a location when either
     * stored sync coordinate is 0; "is_complete" also deletes the index file, the decrypted track
     * and the synctrack mp3.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateMovieStatus extends AsyncTask<String, Void, MovieStatusResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected MovieStatusResponse doInBackground(String... params) {
            if (moviePost.getSyncLongitude() == 0 || moviePost.getSynLatitude() == 0) {
                getAndSaveCurrentLocation();
            }
            if ("is_complete".equalsIgnoreCase(params[0])) {
                Utility.deleteAudioFromDevice(new File(fingerprintFilePath));
                Utility.deleteAudioFromDevice(new File(moviePost.getNativePath()));
                // For example, movie 42 in language en gives synctrack_42_en.mp3 in the files
                // directory.
                String fileName = activity.getFilesDir().getPath() + "/synctrack_" + moviePost.getId() + "_" + moviePost.getMovieDownloadedLanguage() + ".mp3";
                File file = new File(fileName);
                Utility.deleteAudioFromDevice(file);
            }
            return RequestProcessor.getInstance().updateMovieStatusRequest(activity, moviePost.getId(), moviePost.getMovieDownloadedLanguage(), params[0]);
        }

        @Override
        protected void onPostExecute(MovieStatusResponse response) {
        }
    }

    /**
     * Stores the best known location on the movie and in the database, or 0, 0 when there is none;
     * the sync start time is set only when it is still 0.
     */
    private void getAndSaveCurrentLocation() {
        Location location = Utility.getBestLocation(activity);
        if (location == null) {
            moviePost.setSyncLongitude(0);
            moviePost.setSynLatitude(0);
            if (moviePost.getSyncStartTime() == 0) {
                moviePost.setSyncStartTime(System.currentTimeMillis());
            }
            DBStore.getInstance(activity).updateUserCurrentLocationInDB(0, 0, System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
        } else {
            moviePost.setSyncLongitude(location.getLongitude());
            moviePost.setSynLatitude(location.getLatitude());
            if (moviePost.getSyncStartTime() == 0) {
                moviePost.setSyncStartTime(System.currentTimeMillis());
            }
            DBStore.getInstance(activity).updateUserCurrentLocationInDB(location.getLatitude(), location.getLongitude(), System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
        }
    }

    /**
     * Movie deleted dialog, id 9003; OK hides the panel and Cancel only closes.
     */
    private void alertForFileDeleted() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getResources().getString(R.string.movie_deleted_heading));
            params.setMessage(activity.getResources().getString(R.string.movie_deleted_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(activity.getResources().getString(R.string.cancel));
            params.setId(9003);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Microphone check dialog, id 9052; OK opens TestMicroAcitivity and the second button only
     * closes.
     */
    private void checkMircophoneAlert()
    {
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getString(R.string.check_microphone_at_sync_heading));
            params.setMessage(activity.getString(R.string.check_microphone_at_sync_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getString(R.string.check_microphone_btn_positive));
            params.setNegativeBtnText(activity.getString(R.string.check_microphone_btn_negative));
            params.setId(9052);
            Utility.openCommonUtilDialog(params);

        }
    }

    /**
     * Sync failed dialog, id 9019; the positive button is labelled cancel and the negative one
     * resync, matching the two click handlers.
     */
    private void syncFailAlert(String title, String message) {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(title);
            params.setMessage(message);
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.cancel_btn_heading));
            params.setNegativeBtnText(activity.getResources().getString(R.string.resync_btn_heading));
            params.setId(9019);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Stops GPSService through the saved intent or a new one for the class; both name the same
     * service, and errors are ignored.
     */
    public void stopGPService(){
        try {
            if (gpsIntent != null) {
                activity.stopService(gpsIntent);
            } else {
                Intent intent = new Intent(activity, GPSService.class);
                activity.stopService(intent);
            }
        }catch (Exception e){
            // Failures while stopping the service are ignored
        }
    }

    /**
     * Reacts to headphones going away, wired or Bluetooth: resets the play icon and the widget
     * flag, and only when no shared dialog is showing stops the service on the UI thread.
     */
    private  void stopContent() {

        Logger.log("[MUSIC]", "Phone Pluged out", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        playPausImageBtn.setImageResource(R.drawable.ic_play);
        Utility.saveBooleanValueInSharedPrefrence(activity,"te@enable_widget_key",false);
        if (!Utility.isCommonUtilDialogShowing()) {
            activity.runOnUiThread(() -> {
                stopMusicService();
                // A non-null progress dialog means a sync attempt was under way: delete its track,
                // close the dialog and show the recording alert.
                if (progressDialog != null) {
                    Logger.log("[MUSIC]", "Recording was in progress stopping recording", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    //Recording
                    deleteDecryptFile();
                    dismissProgress();
                    Logger.log("[MUSIC]", "Recording stopped", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    alertForRecordingStop();
                    Logger.log("[MUSIC]", "Display alter for recording", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                } else {
                    //Playback
                    Logger.log("[MUSIC]", "Play back was running after stop showing aler", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    // During playback the headset alert shows only if the one-shot preference is
                    // set, and that preference is cleared before showing.
                    if (isPlaying) {
                        if (Utility.getBooleanValueFromSharedPrefernce(activity,"@lanlalin:is_alert_for_movie_playback")) {
                            Utility.saveBooleanValueInSharedPrefrence(activity,"@lanlalin:is_alert_for_movie_playback", false);
                            alertForHeadSet();
                        }
                    }
                }
            });
        }
    }

    /**
     * Headset removed during playback, id 9001, so startContent can close it when headphones
     * return.
     */
    private void alertForHeadSet() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getResources().getString(R.string.headset_alert_dialog_heading));
            params.setMessage(activity.getResources().getString(R.string.headset_alert_dialog_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(null);
            params.setId(9001);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Acts only while a shared dialog is showing: the headphones prompt, 9002, is closed and
     * syncing starts; the headset or recording alert, 9001, is closed and, unless the panel is
     * collapsed and with a movie set, syncing restarts after the same headphone and file checks as
     * the resync button.
     */
    private void startContent(){

        if (Utility.isCommonUtilDialogShowing()) {
            if (Utility.getDialogId() == 9002) {
                Utility.enablePositiveBtn(activity);
                Utility.dismissCommonUtilDialog(activity);
                startMusicService();
            } else if (Utility.getDialogId() == 9001) {
                Utility.dismissCommonUtilDialog(activity);
                if (panelLayout != null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    return;
                }
                if(moviePost==null)
                {
                    Toast.makeText(activity,"Internal Error, Something went wrong. Please restart and try again",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (viewAnimator.getCurrentView() == subtitleRelativeLayout) {
                    AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);
                }
                boolean isHeadsetPlugged = audioManager.isBluetoothA2dpOn();
                if (Utility.getBooleanValueFromSharedPrefernce(activity,"@lanlalin:is_wired_headset_plugged") || isHeadsetPlugged) {
                    File decryptFile = new File(moviePost.getNativePath());
                    File indexFile = new File(moviePost.getIndexPath());
                    if (decryptFile.exists() && indexFile.exists()) {
                        intializeAndShowProgress(activity.getResources().getString(R.string.sync_message));
                        startMusicService();
                        DBStore.getInstance(activity).UpdateMoviePausedTimeInDB(0, moviePost.getId(), moviePost.getMovieDownloadedLanguage());
                    } else {
                        alertForFileDeleted();
                    }
                } else {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                }
            }
        }
    }

    /**
     * Bluetooth adapter connection state receiver; a missing state gives ERROR, which matches no
     * case.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                switch (state){
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        stopContent();
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        startContent();
                        break;
                }
            }
        }
    };

    /**
     * Runs on any system setting change: syncs the volume bar and currentVolume with the stream,
     * cancels the pending overlay and reschedules it through hideDarkView, so a volume change
     * postpones the overlay by five seconds.
     */
    private class VolumeContentObserver extends ContentObserver {

        VolumeContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d("[ASD]","Settings change detected");
            if (audioManager != null) {
                mediaVolumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            if(viewVisibleRunnable!=null) {
                Log.d("[ASD]","View Visible runnable not null");
                if (viewHandler != null) {
                    Log.d("[ASD]","View handler not null");
                    viewHandler.removeCallbacks(viewVisibleRunnable);
                    viewHandler.removeCallbacksAndMessages(null);
                    viewHandler = null;
                }
                viewVisibleRunnable = null;
            }
            hideDarkView();
        }
    }

    /**
     * Seek bar loop: every second, while a player exists, it shows the position against the
     * duration in ms, e.g. progress 125000 with the track length as max, or zero progress when
     * paused; it reposts itself in every case, so only removeCallbacks ends it.
     */
    private Runnable moveSeekBarThread = new Runnable() {
        public void run() {
            if (MusicService.mediaPlayer != null) {
                if (MusicService.isPlaying()) {
                    mediaCurrentPosMillis = (int) MusicService.mediaPlayer.getCurrentPosition();
                    timeElapsed.setText(Utility.convertInTimeFormat(""+mediaCurrentPosMillis));
                    movieAudioSeekBar.setMax((int) MusicService.mediaPlayer.getDuration());
                    movieAudioSeekBar.setProgress(mediaCurrentPosMillis);
                    miniPlayerSeekBar.setMax((int) MusicService.mediaPlayer.getDuration());
                    miniPlayerSeekBar.setProgress(mediaCurrentPosMillis);
                } else {
                    int duration = (int) MusicService.mediaPlayer.getDuration();
                    movieAudioSeekBar.setMax(duration);
                    movieAudioSeekBar.setProgress(0);
                    miniPlayerSeekBar.setMax(duration);
                    miniPlayerSeekBar.setProgress(0);
                }
            }
            mediaHandler.postDelayed(this, 1000);
        }
    };
}
