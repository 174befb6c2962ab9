/*
 * Drives a demo sync screen: when the sliding panel is expanded it records a 16-second microphone
 * clip, hands that clip and a fingerprint file to the native AudioLocalizationAPI on a background
 * task, and on a match seeks the movie-audio player to the located position and starts it. While
 * recording, a quiet localized "sync in progress" clip plays through syncMediaPlayer. A miss
 * triggers another recording until the attempt counter passes 50, and then a resync-or-cancel
 * dialog is shown. Phone calls, headset unplugging and audio focus loss each tear down the timer,
 * recorder and sync clip, then open dialogs whose ids come back through onPositiveClick and
 * onNegativeClick. initializePanelLayout must run before any panel event, because it sets up the
 * views, audioManager and the native result objects, and destroyHelper undoes its registrations.
 */
package net.lanlalin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;
import com.al.libaudiolocalizationapi.AudioLocalizationResult;
import com.al.libaudiolocalizationapi.SamplingRateResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.UriSource;
import net.lanlalin.CustomProgressDialog;
import net.lanlalin.R;
import net.lanlalin.fragment.SyncTunerDialogWindow;
import net.lanlalin.model.CommonUtilDialogParams;

/**
 * Class for demo sync.
 */
public class DemoSyncHelper implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener, CancelSynctListener, CustomUtilDialogListener {

    /**
     * Shows the playback position as formatted text; moveSeekBarThread updates it every second and
     * resetMediaPlayer sets it back to the zero-time string.
     */
    private TextView timeElapsed;
    /**
     * Static, so it is shared by every instance; getCameraInstance assigns it only when the camera
     * preference flag is true.
     */
    public static Camera camera;
    private TextView totalRunTime;
    public ImageButton playPausImageBtn;

    /**
     * Progress display for the movie audio; its touch listener consumes every event, so only code
     * moves it.
     */
    private SeekBar movieAudioSeekBar;
    /**
     * Duration in milliseconds, read right after prepare in initMediaPlayer and shown as the total
     * run time.
     */
    private int mediaMaxMillis;
    private int mediaCurrentPosMillis;
    /**
     * Created lazily in initMediaPlayer and reused; it carries the once-a-second seek bar refresh.
     */
    private Handler mediaHandler;
    /**
     * Non-null only while a capture is running; every teardown path stops, releases and nulls it
     * so that the next startRecording begins with no recorder.
     */
    private MediaRecorder mAudioRecorder;
    /**
     * Times the 16-second capture window; teardown paths cancel it before stopping the recorder so
     * onFinish cannot run against a released recorder.
     */
    private CountDownTimer countDownTimer;

    /**
     * mediaPlayer plays the movie audio, and syncMediaPlayer plays the short clip heard while a
     * sync attempt is recording.
     */
    public MediaPlayer mediaPlayer;
    public MediaPlayer syncMediaPlayer;
    /**
     * Playback states switched on by activatePlayPauseBtn; initMediaPlayer and resetMediaPlayer
     * both return the state to not started.
     */
    private final int stateMP_NotStarter = 0;
    private final int stateMP_Playing = 1;
    private final int stateMP_Pausing = 2;
    private int stateMediaPlayer;

    private SeekBar mediaVolumeSeekBar;
    private View syncLayout;
    private AudioManager audioManager;
    /**
     * Mirrors the STREAM_MUSIC volume index; the plus and minus buttons step it by one and the
     * volume bar listener reads it back after each change.
     */
    private int currentVolume;
    SlidingUpPanelLayout panelLayout;
    private Activity activity;
    private String audioPath;
    /**
     * Counts failed match attempts; 0 marks a fresh sync, which is the only case where
     * startRecording also starts the sync clip and rebuilds the movie player.
     */
    private int noOfAttempts;
    /**
     * Non-null while a recording or match is in progress; the headset receiver uses that to tell
     * an interrupted recording apart from running playback.
     */
    private CustomProgressDialog progressDialog;

    boolean isCanceled = false;
    /**
     * Wall-clock milliseconds: recordingStart is taken just before the recorder starts,
     * playStartTime just before the first seek, and playStartedTime when that seek completes.
     */
    private long playStartTime, playStartedTime, recordingStart;
    private int deviceHeight;
    private String fingerprintFilePath = null;
    private String recordedAudioFilePath = null;
    private MediaCompleteListner listner;
    /**
     * Final seek position in milliseconds after a successful sync, -1 until then; the stop button
     * passes it to SyncTunerDialogWindow.
     */
    private int syncValue = -1;
    /**
     * Wall-clock times taken just before and just after the native sync call; both feed the seek
     * target computed in onPostExecute.
     */
    private long syncStartTime, syncResponseTime;
    /**
     * Set true when playback starts after a match and false on pauses; the headset receiver shows
     * its alert only while it is true.
     */
    private boolean isPlaying = false;
    private MusicIntentReceiver musicReceiver;

    /**
     * Output holders filled by the native calls; they are created once in initializePanelLayout
     * and reused by every attempt.
     */
    protected AudioLocalizationResult audioLocalizationResult;
    protected SamplingRateResult samplinRateResult;

    /**
     * Kept in a field so the focus listener passed to requestAudioFocus stays referenced by this
     * helper.
     */
    AudioManager.OnAudioFocusChangeListener syncChangeListner;

    static {
        // Loads the native libraries when the class is loaded, with the dependency libraries first
        // and audiolocalizationapi last; a missing library throws UnsatisfiedLinkError on first
        // use of the class.
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("audiolocalizationapi");
    }

    /**
     * Constructor for creating instances of the DemoSyncHelper.
     *
     * @param panelLayout Layout of the sync fragment.
     * @param syncLayout  sync layout.
     * @param activity    Activity holding the fragment.
     * @param listner     Interface to communicating the completion of movie activity to the holding activity.
     * @param audioPath         Path of the movie.
     * @param fingerprintFilePath Custom fingerprint file for demo movie.
     */
    public DemoSyncHelper(SlidingUpPanelLayout panelLayout, View syncLayout, Activity activity, MediaCompleteListner listner, String audioPath, String fingerprintFilePath) {
        // Only stores references and touches no view; initializePanelLayout does the wiring and
        // has to be called before the panel can expand.
        this.activity = activity;
        this.panelLayout = panelLayout;
        this.syncLayout = syncLayout;
        this.listner = listner;
        this.audioPath = audioPath;
        this.fingerprintFilePath = fingerprintFilePath;
        // A zero count means the next startRecording is treated as a fresh sync, not a retry.
        noOfAttempts = 0;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Expanding the panel starts the permission check and sync, and hiding it stops any
        // capture in progress; all other panel states are ignored.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            validateVersionAndStartSync();
        }
        if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            stopSync();
        }
    }

    /**
     * Method to initialize the sliding panel layout.
     */
    public void initializePanelLayout() {

        // The same AudioManager instance is used afterwards by the volume controls, the headphone
        // checks and the focus request.
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null){
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Registering here is what lets onPanelStateChanged start and stop sync as the panel
        // moves.
        panelLayout.addPanelSlideListener(this);
        // Gives the native library the absolute path of the app's private files directory before
        // any sampling-rate or sync call is made.
        AudioLocalizationAPI.setAppDataPath(activity.getFilesDir().getAbsolutePath());
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface mediumTF = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

        // The receiver is created here, and destroyHelper unregisters it only when this field is
        // non-null.
        musicReceiver = new MusicIntentReceiver();
        audioLocalizationResult = null;
        samplinRateResult = null;
        // Fresh result objects for this screen; SyncAudioTask resets their offset and time fields
        // before each native call, so reuse across attempts does not leak old values.
        audioLocalizationResult = new AudioLocalizationResult();
        samplinRateResult = new SamplingRateResult();

        syncLayout.findViewById(R.id.sync_back_btn).setOnClickListener(this);
        ((TextView) syncLayout.findViewById(R.id.SA_sync_btn_helper_text)).setTypeface(mediumTF);
        ((TextView) syncLayout.findViewById(R.id.SA_volume_tuner_btn_helper_text)).setTypeface(mediumTF);
        ((TextView) syncLayout.findViewById(R.id.SA_play_pause_btn_helper_text)).setTypeface(mediumTF);
        ((TextView) syncLayout.findViewById(R.id.SA_sync_tuner_btn_helper_text)).setTypeface(mediumTF);
        ((TextView) syncLayout.findViewById(R.id.SA_sync_cancel_helper_text)).setTypeface(mediumTF);

        ((ImageView) syncLayout.findViewById(R.id.SA_min_volume_btn)).setOnClickListener(this);
        ((ImageView) syncLayout.findViewById(R.id.SA_max_volume_btn)).setOnClickListener(this);

        ((TextView) syncLayout.findViewById(R.id.sync_movie_name)).setTypeface(mediumTF);
        ((TextView) syncLayout.findViewById(R.id.SA_movie_name_label)).setTypeface(mediumTF);
        ((TextView) syncLayout.findViewById(R.id.SA_movie_scoll_label)).setTypeface(mediumTF);
        totalRunTime = (TextView) syncLayout.findViewById(R.id.SA_total_run_time_text);
        totalRunTime.setTypeface(tf);
        timeElapsed = (TextView) syncLayout.findViewById(R.id.SA_run_time_left_text);
        timeElapsed.setTypeface(tf);
        ((ImageButton) syncLayout.findViewById(R.id.SA_sync_btn)).setOnClickListener(this);
        playPausImageBtn = (ImageButton) syncLayout.findViewById(R.id.SA_play_pause_btn);
        playPausImageBtn.setOnClickListener(this);
        syncLayout.findViewById(R.id.SA_stop_btn).setOnClickListener(this);
        movieAudioSeekBar = (SeekBar) syncLayout.findViewById(R.id.SA_movie_audio_progress_bar);
        // Returning true consumes every touch, so the user cannot drag the progress; the bar only
        // reflects playback.
        movieAudioSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mediaVolumeSeekBar = (SeekBar) syncLayout.findViewById(R.id.SA_volume_control_bar);
        // The bar range equals the stream's maximum volume index, so a progress value maps
        // directly onto a volume step.
        mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        mediaVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each bar change writes the volume, then reads it back so currentVolume holds the
                // value the system actually applied.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Call-state events interrupt a sync when the phone rings or goes off hook; destroyHelper
        // stops this listening with LISTEN_NONE.
        TelephonyManager mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Headset plug broadcasts keep the wired-headset preference flag current, and every
        // headphone check here reads that flag; ACTION_HEADSET_PLUG is sticky, so the receiver
        // also gets the last known state right after registering.
        activity.registerReceiver(musicReceiver, filter);

        // Also makes the hardware volume keys act on the music stream and moves the volume bar to
        // the current volume.
        initVolumeControls();
    }

    /**
     * Method which continuously updates the seek bar with the sync play back.
     */
    private Runnable moveSeekBarThread = new Runnable() {

        // Reposts itself every 1000 ms; while the player runs it shows the current position,
        // otherwise it keeps the bar at 0 with the player's duration as the range.
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaCurrentPosMillis = mediaPlayer.getCurrentPosition();
                    timeElapsed.setText(Utility.convertInTimeFormat("" + mediaCurrentPosMillis));
                    // The maximum is refreshed on every tick because the player can be rebuilt
                    // between ticks with a new duration.
                    movieAudioSeekBar.setMax(mediaPlayer.getDuration());
                    movieAudioSeekBar.setProgress(mediaCurrentPosMillis);
                } else {
                    int mediaMaxMilli = mediaPlayer.getDuration();
                    movieAudioSeekBar.setMax(mediaMaxMilli);
                    movieAudioSeekBar.setProgress(0);
                }
            }
            // The repost happens even when mediaPlayer is null, so the loop survives player
            // rebuilds until removeCallbacks stops it.
            mediaHandler.postDelayed(this, 1000);
        }
    };

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(final int state, String incomingNumber) {
            // Both a ringing phone and an active call abort the sync; the idle state falls through
            // with no action.
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                try {
                    // Order: stop the sync clip, cancel the timer so onFinish cannot fire, stop
                    // the recorder, delete the partial recording, close the progress dialog, then
                    // alert the user.
                    releaseSyncMediaplyer();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (mAudioRecorder != null) {
                        mAudioRecorder.stop();
                        mAudioRecorder.release();
                        mAudioRecorder = null;
                    }
                    Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                    dismissProgress();
                    Utility.alertDialog(activity.getString(R.string.call_in_progress_heading), activity.getString(R.string.sync_interruotion_message), activity, DemoSyncHelper.this);

                } catch (Exception exception) {
                }
            }
            // Handed on to the base listener after any teardown.
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Method to destroy helper class.
     */
    public void destroyHelper() {
        // musicReceiver is set only by initializePanelLayout, so a helper that was never
        // initialized skips both unregister steps.
        if (activity != null && musicReceiver != null) {
            // This unregisters the receiver and the phone state listener registered in
            // initializePanelLayout.
            activity.unregisterReceiver(musicReceiver);
            TelephonyManager mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        if (mediaHandler != null) {
            // Stops the once-a-second refresh so it does not keep touching views after the screen
            // is destroyed.
            mediaHandler.removeCallbacks(moveSeekBarThread);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.SA_max_volume_btn:
                // Raises the volume by one step until the stream maximum, then moves the bar,
                // whose listener writes the same value again and re-reads currentVolume.
                if (audioManager != null && currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                    currentVolume++;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mediaVolumeSeekBar.setProgress(currentVolume);
                }
                break;

            case R.id.SA_min_volume_btn:
                // Lowers the volume one step and stops at 0, with the same bar update as the
                // increase button.
                if (currentVolume > 0) {
                    currentVolume--;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mediaVolumeSeekBar.setProgress(currentVolume);
                }
                break;

            case R.id.SA_play_pause_btn: {
                activatePlayPauseBtn();
            }
            break;

            case R.id.SA_sync_btn: {
                // Syncing needs either the wired-headset flag or Bluetooth A2DP output; without
                // them only the headphones alert (id 9002) is shown.
                if (!Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") && !audioManager.isBluetoothA2dpOn()) {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                } else {
                    File audioFile = new File(audioPath);
                    File fingerPrintFile = new File(fingerprintFilePath);
                    // Both the movie audio and its fingerprint must still exist on disk; otherwise
                    // the file-deleted dialog (id 9003) opens.
                    if (audioFile.exists() && fingerPrintFile.exists()) {
                        startRecording();
                    } else {
                        alertForFileDeleted();
                    }

                }
            }
            break;


            // Both buttons pause playback, reset the controls, release the camera, drop the player
            // reference and close the activity.
            case R.id.sync_back_btn:
            case R.id.sync_cancel_from_subtitle: {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                resetMediaPlayer();
                Utility.releaseCamera();
                mediaPlayer = null;
                activity.finish();
            }
            break;
            case R.id.SA_stop_btn:
                // The tuner dialog opens only during playback, and it receives the computed seek
                // position and the time that seek completed.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) { // This can be null or not playing any media.
                    SyncTunerDialogWindow syncTunerDialogWindow2 = new SyncTunerDialogWindow(activity, syncValue, playStartedTime);
                    syncTunerDialogWindow2.show();
                }
                break;
        }
    }

    /**
     * Play/pause button action: a not-started or paused player starts a new sync after the
     * headphone check, and a playing one is paused and rebuilt.
     */
    public void activatePlayPauseBtn() {
        boolean isBlutooth = false;
        if (audioManager != null) {
            isBlutooth = audioManager.isBluetoothA2dpOn();
        }
        switch (stateMediaPlayer) {
            // Takes the camera (only when the preference flag is on) before the headphone check,
            // so the camera is opened even if the alert is shown.
            case stateMP_NotStarter:
                getCameraInstance();
                if (!Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") && !isBlutooth) {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                } else {
                    startRecording();
                }
                break;
            // The state is set to pausing after resetMediaPlayer because that call sets it to not
            // started, but initMediaPlayer then replaces the paused player with a fresh one and
            // sets not started again, so the next tap takes the first branch.
            case stateMP_Playing:
                mediaPlayer.pause();
                playPausImageBtn.setImageResource(R.drawable.ic_pause);
                resetMediaPlayer();

                Utility.releaseCamera();
                Utility.updateDeviceBrightness(activity);
                Utility.restoreRingerState(activity);
                stateMediaPlayer = stateMP_Pausing;
                initMediaPlayer(audioPath);

                // Broadcasts a MEDIA_PAUSE action so other components in the app can react to the
                // pause.
                Intent pauseIntent = new Intent("MEDIA_PAUSE");
                activity.sendBroadcast(pauseIntent);
                break;
            // Same as the not-started branch except that the icon is switched to play first; this
            // is the last case, so no break is needed.
            case stateMP_Pausing:
                getCameraInstance();
                playPausImageBtn.setImageResource(R.drawable.ic_play);
                if (!Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") && !isBlutooth) {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                } else {
                    startRecording();
                }
        }
    }

    @Override
    public void cancelSync() {
        // Stops the capture, then hides the panel; hiding calls onPanelStateChanged, which runs
        // stopSync a second time and finds the timer and recorder already null.
        stopSync();
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * The timer is cancelled first so its onFinish cannot stop a recorder that has just been
     * released; the recorder is then stopped, the sync clip released and the partial recording
     * deleted.
     */
    private void stopSync() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        releaseSyncMediaplyer();
        if (recordedAudioFilePath != null) {
            Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
        }
        dismissProgress();
        isCanceled = false;
    }


    /**
     * Interface callback when clicking on the positive button of the dialog.
     *
     * @param id of the dialog
     */
    @Override
    public void onPositiveClick(int id, String resultText) {
        // Dispatches on the id given to the dialog when it was opened: 9000 from audio focus loss,
        // 9001 from the headset and recording-stopped alerts, 9003 from the missing-file alert and
        // 9019 from the sync-failed alert.
        switch (id) {
            // After focus loss the helper hides the panel and reports completion to the holding
            // activity through the listener.
            case 9000: {
                Utility.dismissCommonUtilDialog(activity);
                Utility.updateDeviceBrightness(activity);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                if (listner != null) {
                    listner.mediaCompleted();
                }
            }
            break;

            // Re-checks headphones: if there are none the panel is hidden, otherwise it is
            // expanded and a new recording starts.
            case 9001: {
                Utility.dismissCommonUtilDialog(activity);
                boolean isBlutooth = audioManager.isBluetoothA2dpOn();
                if (!Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") && !isBlutooth) {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                } else {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    startRecording();
                }
            }
            break;

            // Acknowledging a missing file pauses any playback and hides the panel.
            case 9003: {
                Utility.dismissCommonUtilDialog(activity);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;
                }
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
            }
            // Pauses playback, switches the icon back to play and releases the camera before
            // hiding the panel.
            case 9018:
                Utility.dismissCommonUtilDialog(activity);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;
                    playPausImageBtn.setImageResource(R.drawable.ic_play);
                    Utility.releaseCamera();
                }
                isCanceled = false;
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
            // The sync-failed dialog labels its positive button as cancel, so this only closes it
            // and hides the panel.
            case 9019:
                Utility.dismissCommonUtilDialog(activity);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
        }
    }

    /**
     * Interface callback when clicking on the negative button of the dialog.
     *
     * @param id of the dialog
     */
    @Override
    public void onNegativeClick(int id) {
        // For most ids the negative button only closes the dialog; 9019 is the exception.
        switch (id) {
            case 9001:
            case 9002:
            case 9003:
                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9018:
                Utility.dismissCommonUtilDialog(activity);
                break;
            // The sync-failed dialog labels its negative button as resync, so this re-checks
            // headphones and records again, or shows the headphones alert.
            case 9019: {
                Utility.dismissCommonUtilDialog(activity);
                boolean isBlutooth = audioManager.isBluetoothA2dpOn();
                if (!Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") && !isBlutooth) {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                } else {
                    startRecording();
                }
            }
            break;
        }
    }

    /**
     * Method to alert the user that the recording has been stopped.
     */
    private void alertForRecordingStop() {
        // Like every alert helper here, it opens nothing while another common dialog is showing,
        // so the first alert wins and none are stacked.
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(activity.getResources().getString(R.string.recording_alert_dialog_heading));
            commonUtilDialogParams.setMessage(activity.getResources().getString(R.string.recording_alert_dialog_message));
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            commonUtilDialogParams.setNegativeBtnText(null);
            // Id 9001 sends the OK press to onPositiveClick, which re-checks headphones and may
            // start a new sync.
            commonUtilDialogParams.setId(9001);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * This method is set the listener when the movie is completed.
     */
    private void setCompleteListener() {
        // On completion the controls are reset, the camera and player are released, the panel is
        // hidden, the listener is told, and the activity finishes.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resetMediaPlayer();
                Utility.releaseCamera();
                DemoSyncHelper.this.mediaPlayer.release();
                DemoSyncHelper.this.mediaPlayer = null;
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                if (listner != null) {
                    listner.mediaCompleted();
                }
                activity.finish();
            }
        });
    }

    /**
     * Method to initialize media player with the movie audio.
     *
     * @param songPath Path of the movie.
     */
    private void initMediaPlayer(String songPath) {
        // A null or empty path does nothing at all, not even scheduling the seek bar refresh.
        if (songPath != null && songPath.length() > 0) {
            // No player yet: build one from the parsed URI, prepare it synchronously, then read
            // its duration for the controls.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Uri mp3Uri = Uri.parse(songPath);
                Log.d("[ASD]", "uri val is - " + mp3Uri);
                if (mediaPlayer != null && mp3Uri != null) {
                    try {
                        UriSource dataSource = new UriSource(activity, mp3Uri);
                        mediaPlayer.setDataSource(dataSource);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        // Load failures are reported with the movie-not-found dialog;
                        // Utility.alertDialog receives this helper as the listener.
                        Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading), activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                    }
                } else {
                    Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading), activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                    return;
                }
                if (mediaPlayer == null || mp3Uri == null) {
                    Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading), activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                    return;
                } else {
                    // A freshly prepared player always starts in the not-started state, with the
                    // bar range and total time taken from its duration.
                    stateMediaPlayer = stateMP_NotStarter;
                    mediaMaxMillis = mediaPlayer.getDuration();
                    movieAudioSeekBar.setMax(mediaMaxMillis);
                    totalRunTime.setText(Utility.convertInTimeFormat("" + mediaMaxMillis));
                    setCompleteListener();
                }
            } else {
                // An existing player that is not playing is released and rebuilt by the recursive
                // call; a playing player is left untouched.
                if (!mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = false;
                        initMediaPlayer(songPath);
                    }
                }
            }
            // The Handler is made once and reused, so the removeCallbacks clears any earlier entry.
            if (mediaHandler == null) {
                mediaHandler = new Handler();
            }
            // Because the recursive path runs this block twice, removing before posting keeps
            // exactly one pending refresh.
            mediaHandler.removeCallbacks(moveSeekBarThread);
            mediaHandler.postDelayed(moveSeekBarThread, 1000);
        }
    }

    /**
     * Method to reset the media player.
     */
    private void resetMediaPlayer() {
        // Sets the icon to play and the position to zero and marks the player not started; the bar
        // range is updated as well when a player exists.
        playPausImageBtn.setImageResource(R.drawable.ic_play);
        // The seek bar range is only read from the player when one exists.
        if (mediaPlayer != null) {
            movieAudioSeekBar.setMax(mediaPlayer.getDuration());
        }
        movieAudioSeekBar.setProgress(0);
        stateMediaPlayer = stateMP_NotStarter;
        timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));
    }

    /**
     * Method to validate the version system and activate the sync request.
     */
    private void validateVersionAndStartSync() {
        // From API 23 (M), recording audio and both location permissions must be granted at
        // runtime; if any is missing they are requested with code 91, and recording does not start
        // on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int coaseLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            String[] permissionList = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (result != PackageManager.PERMISSION_GRANTED || coaseLocation != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissionList, 91);
            } else {
                startRecording();
            }
        } else {
            // Below API 23 permissions are granted at install, so recording starts at once.
            startRecording();
        }
    }

    /**
     * Utility method to check whether the head set has been plugged in or not.
     *
     * @return True if headset is plugged in else return false.
     */
    public boolean isHeadsetPlugIn() {
        // Same headphone test used inline throughout: wired-headset preference flag or Bluetooth
        // A2DP output.
        return (Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") || audioManager.isBluetoothA2dpOn());
    }

    /**
     * Method that opens the microphone for sync to work.
     */
    private void startRecording() {

        // Only the first attempt of a sync starts the sync clip and rebuilds the movie player;
        // retries skip this, so the clip keeps playing across attempts.
        if (noOfAttempts == 0) {
            try {

                String syncPlayerFilePath;
                // A stored locale of "es" (case-insensitive, trimmed) selects the Spanish clip;
                // any other value selects the English one.
                if (Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:current_locale_selected").trim().equalsIgnoreCase("es")) {
                    syncPlayerFilePath = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_spanish");
                } else {
                    syncPlayerFilePath = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_english");
                }

                // The clip plays only when its stored path is non-empty, the file exists and
                // headphones are connected; otherwise the attempt continues silently.
                if (syncPlayerFilePath != null && syncPlayerFilePath.length() > 0) {
                    if ((new File(syncPlayerFilePath)).exists()) {
                        if (Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") || audioManager.isBluetoothA2dpOn()) {
                            syncMediaPlayer = null;
                            syncMediaPlayer = new MediaPlayer();
                            Uri songUri = Uri.parse(syncPlayerFilePath);
                            try {
                                UriSource dataSource = new UriSource(activity, songUri);
                                syncMediaPlayer.setDataSource(dataSource);
                                syncMediaPlayer.prepare();
                            } catch (IOException e) {
                                Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading), activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                            }
                            // The clip plays at a tenth of full volume on both channels.
                            syncMediaPlayer.setVolume(0.1f, 0.1f);
                            syncMediaPlayer.start();
                            // Requests transient audio focus and installs the loss handler that
                            // aborts the sync.
                            setAudioFocusListenerForSynMedia();
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure while starting the clip is logged, and the movie player is still
                // prepared afterwards.
                Log.e("Sync MediaPlayer Error",""+e);
            }
            initMediaPlayer(audioPath);
        }
        // The movie and fingerprint files are checked again on every attempt, retries included.
        File mp3File = new File(audioPath);
        File f = new File(fingerprintFilePath);
        if (mp3File.exists() && f.exists()) {
            // A running playback is paused and marked as pausing before a new capture begins.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPlaying = false;
                stateMediaPlayer = stateMP_Pausing;
            }
            playPausImageBtn.setImageResource(R.drawable.ic_play);
            // The recording name is prefixed with the current time in milliseconds, which gives
            // each attempt its own file in the app files directory.
            recordedAudioFilePath = activity.getFilesDir() + "/" + System.currentTimeMillis() + "te_recording.wav";
            File file = new File(recordedAudioFilePath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any recorder left from a previous attempt is stopped and released before a new one
            // is made.
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
            mAudioRecorder = new MediaRecorder();
            mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The encoder bit rate is 96000 bps on API 10 and above, 12200 bps otherwise.
            if (Build.VERSION.SDK_INT >= 10) {
                mAudioRecorder.setAudioEncodingBitRate(96000);
            } else {
                mAudioRecorder.setAudioEncodingBitRate(12200);
            }
            // Mono AAC in an ADTS stream; MediaRecorder needs the audio source set before the
            // output format, and the encoder and output file set after it.
            mAudioRecorder.setAudioChannels(1);
            mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mAudioRecorder.setOutputFile(recordedAudioFilePath);

            File fff = new File(fingerprintFilePath);
            boolean fingerprintExists = fff.exists();
            Log.i("TTTTTT","fff: "+fingerprintExists);
            if (fingerprintFilePath != null && fingerprintFilePath.length() > 0) {
                // The native call reads the fingerprint's sampling rate into samplinRateResult;
                // the recorder uses it only when it is positive and keeps its default rate
                // otherwise.
                AudioLocalizationAPI.getSamplingRate(fingerprintFilePath, samplinRateResult);
                if (samplinRateResult != null && samplinRateResult.rate > 0) {
                    mAudioRecorder.setAudioSamplingRate(samplinRateResult.rate);
                }
            }
            try {
                // The progress dialog opens before capture, and recordingStart is taken just
                // before prepare so the seek math covers the whole capture.
                intializeAndShowProgress(activity.getResources().getString(R.string.sync_message));
                recordingStart = System.currentTimeMillis();
                mAudioRecorder.prepare();
                mAudioRecorder.start();
                // Records for 16000 ms; the 1000 ms ticks do nothing, and onFinish stops and
                // releases the recorder, then runs SyncAudioTask on the fingerprint and recording
                // paths.
                countDownTimer = new CountDownTimer(16000L, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {

                        mAudioRecorder.stop();
                        mAudioRecorder.release();
                        mAudioRecorder = null;

                        try {
                            if (fingerprintFilePath != null && fingerprintFilePath.length() > 0 &&
                                    recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                                new SyncAudioTask().execute(new String[]{fingerprintFilePath, recordedAudioFilePath});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } catch (IllegalStateException | IOException e) {
                // A recorder that fails to prepare or start is released, the attempt counter and
                // sync clip are reset, and the resync-or-cancel dialog (id 9019) opens.
                if (mAudioRecorder != null) {
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                }
                dismissProgress();
                noOfAttempts = 0;
                releaseSyncMediaplyer();
                syncFailAlert(activity.getResources().getString(R.string.sync_fail_heading), activity.getResources().getString(R.string.sync_fail_message));
            }
        } else {
            // A missing movie or fingerprint file ends the attempt with the file-deleted dialog
            // (id 9003).
            alertForFileDeleted();
        }
    }

    /**
     * Method to display an alert with the given heading and message.
     *
     * @param headerText  to display on alert.
     * @param messageText to display on alert.
     */
    private void alertForSyncMovie(String headerText, String messageText) {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(headerText);
            commonUtilDialogParams.setMessage(messageText);
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            commonUtilDialogParams.setNegativeBtnText(null);
            // Id 9002 marks the headphones alert; onNegativeClick only closes it.
            commonUtilDialogParams.setId(9002);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * Method to display an alert button when sync has failed to match the movie.
     *
     * @param headerText  to display on the alert.
     * @param messageText to display on the alert.
     */
    private void syncFailAlert(String headerText, String messageText) {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(headerText);
            commonUtilDialogParams.setMessage(messageText);
            commonUtilDialogParams.setListener(this);
            // Positive is labelled cancel and negative is labelled resync, which is why 9019 hides
            // the panel on positive and retries on negative.
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.cancel_btn_heading));
            commonUtilDialogParams.setNegativeBtnText(activity.getResources().getString(R.string.resync_btn_heading));
            commonUtilDialogParams.setId(9019);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * Method to mute the ringer state.
     */
    private void muteRingerState() {
        // Saves the current ringer mode under a preference key, sets ring volume to 1 and switches
        // to silent, then sets silent again from a background thread 100 ms later.
        Utility.saveIntValueInSharedPrefrence(activity, "@lanlalin_user_previous_ringer_state", audioManager.getRingerMode());
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Get camera instance if the flag is enabled.
     */
    private void getCameraInstance() {
        // The camera is opened only when the stored flag is true; any failure from Camera.open(0)
        // is ignored and the static field keeps its previous value.
        boolean disableCameraValue = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:disable_camera_current_state");
        if (disableCameraValue) {
            try {
                camera = Camera.open(0);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Pauses the sync clip if it is playing, then releases it; any exception is logged, not
     * thrown, so every teardown path can call this.
     */
    private void releaseSyncMediaplyer() {
        try {
            if (syncMediaPlayer != null) {
                if (syncMediaPlayer.isPlaying()) {
                    syncMediaPlayer.pause();
                }
                syncMediaPlayer.release();
            }
        }catch (Exception exp){
            Log.e("Sync Media Exp ",""+exp);
        }

    }

    /**
     * Method to alert the user when the file we are trying to sync in deleted.
     */
    private void alertForFileDeleted() {
        // Id 9003 routes OK to pause playback and hide the panel, while Cancel only closes the
        // dialog.
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(activity.getResources().getString(R.string.movie_deleted_heading));
            commonUtilDialogParams.setMessage(activity.getResources().getString(R.string.movie_deleted_message));
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            commonUtilDialogParams.setNegativeBtnText(activity.getResources().getString(R.string.cancel));
            commonUtilDialogParams.setId(9003);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * AsyncTask class to sync the movie audio.
     */
    private class SyncAudioTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... paths) {
            // Resetting the offset to -1 before each call keeps a previous attempt's positive
            // offset from being read as a new match.
            audioLocalizationResult.timeOffset = -1;
            audioLocalizationResult.timeTakenInMillis = 0;
            syncStartTime = System.currentTimeMillis();
            // Runs the blocking native match on a background thread, with the fingerprint path
            // first and the recording path second; the times taken just before and after bracket
            // the native work.
            long value = AudioLocalizationAPI.sync(paths[0], paths[1], syncStartTime, syncStartTime, 95, audioLocalizationResult);
            syncResponseTime = System.currentTimeMillis();
            return value;
        }

        @Override
        protected void onPostExecute(Long l) {
            // A time offset of zero or less counts as no match; the first capture runs with the
            // counter at 0, so a miss at 50 gives up after 51 captures.
            if (audioLocalizationResult.timeOffset<=0) {

                if (noOfAttempts < 50) {
                    noOfAttempts += 1;
                    changeProgressMessage(activity.getResources().getString(R.string.sync_message_taking_bit_longer));
                    // Each retry records a fresh 16-second clip while the progress dialog stays
                    // open with the longer-wait message.
                    startRecording();
                } else {
                    dismissProgress();
                    noOfAttempts = 0;
                    releaseSyncMediaplyer();
                    syncFailAlert(activity.getResources().getString(R.string.sync_fail_heading), activity.getResources().getString(R.string.sync_fail_message));
                }
            } else {
                // The matched track timestamp is scaled by 1000 to milliseconds.
                double previousOfSet = audioLocalizationResult.audioTrackTimestamp * 1000;
                dismissProgress();
                AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                boolean isBlutooth = am.isBluetoothA2dpOn();
                noOfAttempts = 0;
                // A match while the player is missing or already playing only closes the progress
                // dialog and resets the counter.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    if ((Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") || isBlutooth)) {
                        getCameraInstance();
                        isPlaying = true;
                        playStartTime = System.currentTimeMillis();
                        // Seek target = matched position + delay since the native call returned +
                        // time from recording start to the native call; e.g. 12500 + 40 + 16200 =
                        // 28740 ms.
                        final int totalDiffMillis = (int) ((previousOfSet) + (playStartTime - syncResponseTime) + (syncStartTime - recordingStart));
                        mediaPlayer.seekTo(totalDiffMillis);
                        mediaPlayer.start();
                        // Once the first seek lands, twice its delay is added and the player seeks
                        // again; e.g. a 30 ms delay gives 28740 + 60 = 28800. The listener is then
                        // cleared so this second seek does not trigger it again.
                        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                playStartedTime = System.currentTimeMillis();
                                int playStartDiff = (int) (playStartedTime - playStartTime);
                                syncValue = totalDiffMillis + (playStartDiff * 2);
                                mediaPlayer.seekTo(syncValue);
                                mediaPlayer.setOnSeekCompleteListener(null);
                                // Stores the playback start time, applies the screen brightness,
                                // stops the sync clip, mutes the ringer and deletes the recording.
                                Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:sync_ccurent_time_key", playStartedTime);
                                Utility.updateDeviceBrightness(activity);
                                releaseSyncMediaplyer();
                                muteRingerState();
                                Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                            }
                        });
                        // Marks the player as playing, shows the stop icon and moves the bar to
                        // the first seek target.
                        stateMediaPlayer = stateMP_Playing;
                        playPausImageBtn.setImageResource(R.drawable.ic_stop);
                        movieAudioSeekBar.setMax(mediaPlayer.getDuration());
                        movieAudioSeekBar.setProgress(totalDiffMillis);
                    } else {
                        // Headphones disconnected during matching: playback does not start and the
                        // headphones alert opens.
                        alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading), activity.getResources().getString(R.string.headsphones_plug_message));
                    }
                }
            }
        }
    }

    /**
     * Method to dismiss the progress.
     */
    private void dismissProgress() {
        // Dismissal errors are printed and swallowed; the field is nulled only after a successful
        // dismiss.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to intialize and display the progress.
     *
     * @param message Message about the sync progress.
     */
    private void intializeAndShowProgress(String message) {
        // A new dialog is built only when none is showing; it cannot be cancelled by back or an
        // outside touch, and this helper is passed in as its listener.
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog = new CustomProgressDialog(activity, this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Method to change the message being displayed during progress.
     *
     * @param progressMessage Message to be changed on the progress.
     */
    private void changeProgressMessage(String progressMessage) {
        // Only a visible dialog is updated; with no dialog the new message is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(progressMessage);
        }
    }

    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset broadcast's "state" extra is 0 for unplugged and 1 for plugged; any
                // other value is ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    // Unplugging shows the play icon, marks the player as pausing and stops the
                    // sync clip before deciding which alert applies.
                    case 0:
                        Logger.log("[MUSIC]", "Phone Pluged out", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        playPausImageBtn.setImageResource(R.drawable.ic_play);
                        stateMediaPlayer = stateMP_Pausing;
                        releaseSyncMediaplyer();
                        if (!Utility.isCommonUtilDialogShowing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An open progress dialog means a capture was running, so it
                                    // is torn down and the recording-stopped alert (id 9001)
                                    // opens; otherwise the headset alert opens only if playback
                                    // had started.
                                    if (progressDialog != null) {
                                        Logger.log("[MUSIC]", "Recording was in progress stopping recording", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                        if (mAudioRecorder != null) {
                                            mAudioRecorder.stop();
                                            mAudioRecorder.release();
                                            mAudioRecorder = null;
                                        }
                                        releaseSyncMediaplyer();
                                        Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                                        dismissProgress();
                                        Logger.log("[MUSIC]", "Recording stopped", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                        alertForRecordingStop();
                                        Logger.log("[MUSIC]", "Display alter for recording", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                    } else {
                                        Logger.log("[MUSIC]", "Play back was running after stop showing aler", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                        if (isPlaying) {
                                            Logger.log("[MUSIC]", "isPlaying: " + isPlaying, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                            alertForHeadSet();
                                        }
                                    }
                                }
                            });
                        }
                        // The flag is cleared after the teardown, so later headphone checks see
                        // the unplugged state.
                        Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_wired_headset_plugged", false);
                        break;
                    case 1:
                        Logger.log("[MUSIC]", "Headset plugin", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        // Plugging in sets the flag that the sync and play paths require.
                        Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_wired_headset_plugged", true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initVolumeControls() {
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        // Puts the volume bar on the current stream volume, read again from the system.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mediaVolumeSeekBar.setProgress(currentVolume);
    }

    private void alertForHeadSet() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(activity.getResources().getString(R.string.headset_alert_dialog_heading));
            commonUtilDialogParams.setMessage(activity.getResources().getString(R.string.headset_alert_dialog_message));
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            commonUtilDialogParams.setNegativeBtnText(null);
            // Shares id 9001 with the recording-stopped alert, so OK takes the same
            // re-check-and-resync path.
            commonUtilDialogParams.setId(9001);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * Utility method to listen to the audio focus changes.
     */
    public void setAudioFocusListenerForSynMedia() {
        // Each call builds a new listener, replaces the field with it and requests focus again.
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }

        syncChangeListner = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange){
                    // Only a permanent focus loss acts; transient losses and focus gains are
                    // ignored.
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Stop the playback and release the media player
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // Full teardown: cancel the timer, reset the counter, stop the recorder,
                        // pause the movie, release the sync clip, delete the recording and close
                        // the progress dialog.
                        noOfAttempts = 0;
                        if (mAudioRecorder != null) {
                            mAudioRecorder.stop();
                            mAudioRecorder.release();
                            mAudioRecorder = null;
                        }
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        releaseSyncMediaplyer();
                        if (recordedAudioFilePath != null && recordedAudioFilePath.length() > 0) {
                            Utility.deleteAudioFromDevice(new File(recordedAudioFilePath));
                        }
                        dismissProgress();

                        try {
                            if (!Utility.isCommonUtilDialogShowing()) {
                                CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
                                commonUtilDialogParams.setContext(activity);
                                commonUtilDialogParams.setTitle(activity.getString(R.string.call_in_progress_heading));
                                commonUtilDialogParams.setMessage(activity.getString(R.string.sync_interruotion_message));
                                commonUtilDialogParams.setListener(DemoSyncHelper.this);
                                commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                                commonUtilDialogParams.setNegativeBtnText(null);
                                // Id 9000 makes OK hide the panel and report completion to the
                                // holding activity.
                                commonUtilDialogParams.setId(9000);
                                Utility.openCommonUtilDialog(commonUtilDialogParams);
                            }
                        }catch (WindowManager.BadTokenException e) {
                        }
                        break;
                }

            }
        };

        // Transient focus is requested on the music stream while the sync clip plays.
        audioManager.requestAudioFocus(syncChangeListner, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

    }
}
