/*
 * Plays a downloaded movie audio track in a sliding-up panel, but only after a timed sync step and
 * only while wired headphones or Bluetooth A2DP audio is present. After construction,
 * initializePanelLayout binds the views and registers the headset, Bluetooth, call-state and
 * settings listeners. enablePanel or updateMovie then fill in the labels and either resume the
 * running player or call startRecording. startRecording plays a language-specific sync file,
 * prepares `track_<id>.mp3` from the app's files directory and waits 15 s behind a progress
 * dialog. It then seeks to a random point and starts. Headset, Bluetooth and call events stop and
 * restart that flow, and the dialog ids route button presses back to onPositiveClick and
 * onNegativeClick.
 */
package net.lanlalin.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaRecorder;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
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
import android.widget.ViewAnimator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.UriSource;
import net.lanlalin.CustomProgressDialog;
import net.lanlalin.R;
import net.lanlalin.adapter.SubtitleAdapter;
import net.lanlalin.fragment.SyncTunerDialogWindow;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.Subtitle;

/**
 * Expected call order: the constructor, then initializePanelLayout (which most other methods need
 * for their views and audioManager), then updateMovieImage and enablePanel or updateMovie, and
 * destroyHelper last to undo the registrations. The player, play button and duration fields are
 * static, so every instance of this class shares them.
 */
public class TryTESyncHelper implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener, CancelSynctListener, CustomUtilDialogListener {
    private ViewAnimator viewAnimator;
    private TextView curPlayingMovieLanguageText;
    private TextView curPlayingMovieText;
    /**
     * Static, so it holds whichever button the most recent initializePanelLayout call looked up.
     */
    public static ImageButton playPausImageBtn;
    private TextView totalRunTime;
    private MoviePost moviePost;
    private TextView timeElapsed;
    private Handler mediaHandler;
    private ListView subtitleListView;
    private ArrayList<Subtitle> subtitlePosts;
    /**
     * The movie-track player, shared by every instance because it is static; a null value means no
     * prepared track. It is created in initMediaPlayer and released in releaseMediaPlayer or on
     * completion.
     */
    public static MediaPlayer mediaPlayer;
    private TextView movieNameText;
    private RelativeLayout subtitleRelativeLayout;
    private int smallWidgetHeight;
    private int currentVolume;
    private SeekBar mediaVolumeSeekBar;
    private SeekBar movieAudioSeekBar;
    /**
     * Duration in milliseconds, set from getDuration in initMediaPlayer and enablePanel and used
     * for the total-run-time label and the seek bar maxima.
     */
    private static int mediaMaxMillis;
    private int animateTime;
    private static int mediaCurrentPosMillis;
    private RelativeLayout smallWidgetLayout;
    private RelativeLayout bottomView;
    private Activity activity;
    private View syncLayout;
    private AudioManager audioManager;
    private String audioPath;
    private RelativeLayout helpLayout;
    private RelativeLayout flipHelper;
    private RelativeLayout darkLayout;
    private TextView movieDetailLabel;
    private ImageButton flipButton;
    private boolean isSrtSwitchCheck;
    private MediaSession mSession;
    private MediaCompleteListner listner;
    private SubtitleAdapter adapter;
    private SlidingUpPanelLayout panelLayout;
    private SeekBar miniPlayerSeekBar;
    private ImageView miniPlayerPlayPause;
    private ImageView curPlayingMovieThumb;
    private ImageView backgroundImage;
    private long playStartTime;
    private MusicIntentReceiver musicReceiver;
    private ImageView subtitleBackground;
    private int topIndex;
    private TextView logsView;
    /**
     * Stays null below API 21 because the constructor only creates it there, so every use of it is
     * behind the same SDK check.
     */
    MediaMetadata.Builder builder;
    private boolean isFileDecrypted;
    private long syncStartTime;
    private long syncResponseTime;
    public static Camera camera;
    /**
     * Stays at its initial -1 here, so the stop button always falls into the syncValue < 1 branch
     * and reloads playStartedTime from preferences.
     */
    private int syncValue = -1;
    private int off;
    public static String IS_DESC_SRT_SWITCH_ON = "@lanlalin:is_dexc_srt_on";
    /**
     * Values for stateMediaPlayer, which activatePlayPauseBtn switches on to decide whether a
     * press pauses or restarts the sync.
     */
    private final int stateMP_NotStarter = 0;
    private final int stateMP_Playing = 1;
    private final int stateMP_Pausing = 2;
    /**
     * As an int field it starts at 0, which is stateMP_NotStarter, so a play press before any
     * player exists takes the headphone-check-then-sync path.
     */
    private int stateMediaPlayer;
    /**
     * While true, onPanelSlide skips its padding and alpha updates; cancelSync, the cancel dialog
     * and the HIDDEN panel state all reset it to false.
     */
    private boolean isCanceled = false;
    private String fingerprintFilePath = null;
    /**
     * Ringer mode taken just before a sync starts in updateMovie; saveRingerState writes it to
     * preferences so Utility.restoreRingerState can put it back.
     */
    private int prevRingerModeToSave;
    /**
     * Tracks whether movie playback is meant to be running; stopContent reads it after the player
     * has been released to decide whether to show the headset alert.
     */
    private boolean isPlaying = false;
    private long playStartedTime;
    private long recordingStart;
    private MediaRecorder mAudioRecorder;
    private String recordedAudioFilePath = null;
    private int deviceHeight;
    private View darkOverlayScreen;
    private ImageButton closeButton;
    private TelephonyManager mgr;
    /**
     * The 15 s sync countdown from startRecording; each cancel path calls cancel() and nulls it so
     * onFinish never starts playback after a cancel.
     */
    private CountDownTimer countDownTimer;
    private VolumeContentObserver mVolumeContentObserver;
    TryTECompleteListener completeListener;
    /**
     * Non-null only between intializeAndShowProgress and dismissProgress, which is the sync
     * countdown window; stopContent uses that to tell an interrupted sync from interrupted
     * playback.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Plays the locale-specific sync file during the countdown; it is released once the movie's
     * seek completes or when any cancel or restart path runs.
     */
    private MediaPlayer syncMediaPlayer;
    /**
     * Only stores references here; no view is looked up and nothing is registered until
     * initializePanelLayout runs.
     */
    public TryTESyncHelper(SlidingUpPanelLayout panelLayout, View syncLayout, Activity activity,
                           MediaCompleteListner listner, View darkOverlayScreen,
                           ImageButton closeButton, TryTECompleteListener completeListener) {
        this.activity = activity;
        this.panelLayout = panelLayout;
        this.syncLayout = syncLayout;
        this.listner = listner;
        this.darkOverlayScreen = darkOverlayScreen;
        this.closeButton = closeButton;
        this.completeListener = completeListener;
        // MediaMetadata exists only from API 21, so older devices keep builder null and skip all
        // session metadata.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new MediaMetadata.Builder();
        }

    }

    /**
     * Refreshes the panel for a movie without starting a sync, for example when the screen is
     * shown again while the shared player may still be running. movieNameText,
     * curPlayingMovieText, darkLayout and playPausImageBtn must already be bound by
     * initializePanelLayout.
     */
    public void enablePanel(MoviePost moviePost) {
        if(panelLayout != null) {
            this.moviePost = moviePost;
            // Only a panel that is not already expanded is forced to COLLAPSED; a HIDDEN or
            // ANCHORED panel becomes the mini-player, and an expanded one stays open.
            if (panelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            String name = Html.fromHtml(moviePost.getTitle()).toString();
            movieNameText.setText(name);
            curPlayingMovieText.setText(name);
            // Both labels receive the default track's language, as updateMovie sets them.
            MovieAudioTrack defaultTrack = moviePost.getCustom_fields().getAudio_tracks().get(0);
            String audioTxt = defaultTrack.getLanguage() + " " + activity.getResources().getString(R.string.translation_text);
            movieDetailLabel.setText(audioTxt);
            curPlayingMovieLanguageText.setText(audioTxt);
            movieDetailLabel.setEnabled(true);
            initVolumeControls();
            // When the shared player is already running, this restores the duration label and
            // restarts the once-a-second seek bar loop so the panel shows live progress.
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaMaxMillis = mediaPlayer.getDuration();
                totalRunTime.setText(Utility.convertInTimeFormat("" + mediaMaxMillis));
                // The Handler is created once and reused, so removeCallbacks clears any loop
                // already queued on it.
                if (mediaHandler == null) {
                    mediaHandler = new Handler();
                }
                mediaHandler.removeCallbacks(moveSeekBarThread);
                mediaHandler.postDelayed(moveSeekBarThread, 1000);
                isPlaying = true;
                if(panelLayout != null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    darkLayout.setVisibility(View.GONE);
                } else {
                    darkLayout.setVisibility(View.GONE);
                }
            } else {
                darkLayout.setVisibility(View.GONE);
            }
            // Brings the icons and stateMediaPlayer in line with the actual player so the next
            // play press takes the matching branch; with no player both are left as they were.
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    playPausImageBtn.setImageResource(R.drawable.ic_pause);
                    if(miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                    }
                    stateMediaPlayer = stateMP_Playing;
                    isPlaying = true;
                } else {
                    playPausImageBtn.setImageResource(R.drawable.ic_play);
                    if(miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                    }
                    isPlaying = false;
                    stateMediaPlayer = stateMP_Pausing;
                }
            }
        }
    }

    /**
     * Binds every view from panelLayout and syncLayout and registers the call listener, settings
     * observer and the two broadcast receivers. Each of these must be undone by destroyHelper.
     */
    public void initializePanelLayout() {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        bottomView = (RelativeLayout) panelLayout.findViewById(R.id.home_sync_layout);
        darkLayout = (RelativeLayout) panelLayout.findViewById(R.id.dark_layout);
        darkLayout.setVisibility(View.GONE);
        darkLayout.setOnClickListener(this);
        // Seeds currentVolume so the min and max volume buttons step from the real music-stream
        // level and not from 0.
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        panelLayout.addPanelSlideListener(this);

        smallWidgetLayout = (RelativeLayout)syncLayout.findViewById(R.id.black_layout);
        smallWidgetLayout.setOnClickListener(this);
        viewAnimator = (ViewAnimator) syncLayout.findViewById(R.id.viewFlipper);
        ImageButton syncMini = (ImageButton) syncLayout.findViewById(R.id.sync_minimize_btn);
        syncMini.setOnClickListener(this);
        syncMini.setVisibility(View.GONE);
        // Both typefaces are loaded from the app's assets on every call; a missing font file makes
        // createFromAsset throw and ends the binding here.
        Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface robotoMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        curPlayingMovieText = (TextView) syncLayout.findViewById(R.id.HS_cur_playing_movie_text);
        curPlayingMovieText.setTypeface(robotoMedium);
        curPlayingMovieText.setOnClickListener(this);
        curPlayingMovieLanguageText = (TextView) syncLayout.findViewById(R.id.HS_cur_playing_language);
        curPlayingMovieLanguageText.setTypeface(robotoMedium);
        curPlayingMovieLanguageText.setOnClickListener(this);
        musicReceiver = new MusicIntentReceiver();
        subtitleRelativeLayout = (RelativeLayout) syncLayout.findViewById(R.id.subtitle_layout);
        View syncBack = syncLayout.findViewById(R.id.sync_back_btn);
        syncBack.setOnClickListener(this);
        View flip = syncLayout.findViewById(R.id.flip_btn);
        flip.setOnClickListener(this);
        ImageButton helpCancel = (ImageButton) syncLayout.findViewById(R.id.sync_help_cancel_btn);
        helpCancel.setOnClickListener(this);
        helpLayout = (RelativeLayout) syncLayout.findViewById(R.id.sync_helper_parent_layout);
        helpLayout.setOnClickListener(this);
        helpLayout.setVisibility(View.GONE);
        flipHelper = (RelativeLayout) syncLayout.findViewById(R.id.SA_sync_cc_helper);
        TextView helpSyncText = (TextView) syncLayout.findViewById(R.id.SA_sync_btn_helper_text);
        helpSyncText.setTypeface(robotoMedium);
        TextView helpPlayPauseText = (TextView) syncLayout.findViewById(R.id.SA_volume_tuner_btn_helper_text);
        helpPlayPauseText.setTypeface(robotoMedium);
        TextView helpSyncPlayPause = (TextView) syncLayout.findViewById(R.id.SA_play_pause_btn_helper_text);
        helpSyncPlayPause.setTypeface(robotoMedium);
        TextView helpSyncTunner = (TextView) syncLayout.findViewById(R.id.SA_sync_tuner_btn_helper_text);
        helpSyncTunner.setTypeface(robotoMedium);
        TextView helpSyncCancel = (TextView) syncLayout.findViewById(R.id.SA_sync_cancel_helper_text);
        helpSyncCancel.setTypeface(robotoMedium);

        ImageView volumeBtn = (ImageView) syncLayout.findViewById(R.id.SA_min_volume_btn);
        volumeBtn.setOnClickListener(this);
        ImageView maxVolumeBtn = (ImageView) syncLayout.findViewById(R.id.SA_max_volume_btn);
        maxVolumeBtn.setOnClickListener(this);
        TextView movieHead = (TextView) syncLayout.findViewById(R.id.sync_movie_name);
        movieHead.setTypeface(robotoMedium);
        movieNameText = (TextView) syncLayout.findViewById(R.id.SA_movie_name_label);
        movieNameText.setTypeface(robotoMedium);
        movieDetailLabel = (TextView) syncLayout.findViewById(R.id.SA_movie_scoll_label);
        movieDetailLabel.setTypeface(robotoMedium);
        logsView = (TextView) syncLayout.findViewById(R.id.logs);
        logsView.setVisibility(View.GONE);
        totalRunTime = (TextView) syncLayout.findViewById(R.id.SA_total_run_time_text);
        totalRunTime.setTypeface(robotoRegular);
        timeElapsed = (TextView) syncLayout.findViewById(R.id.SA_run_time_left_text);
        timeElapsed.setTypeface(robotoRegular);
        ImageButton syncBtn = (ImageButton) syncLayout.findViewById(R.id.SA_sync_btn);
        syncBtn.setOnClickListener(this);
        playPausImageBtn = (ImageButton) syncLayout.findViewById(R.id.SA_play_pause_btn);
        playPausImageBtn.setOnClickListener(this);
        View stopBtn = syncLayout.findViewById(R.id.SA_stop_btn);
        stopBtn.setOnClickListener(this);
        flipButton = (ImageButton) syncLayout.findViewById(R.id.sync_flip_btn);
        flipButton.setOnClickListener(this);
        movieAudioSeekBar = (SeekBar) syncLayout.findViewById(R.id.SA_movie_audio_progress_bar);
        // Returning true consumes every touch, so this bar only shows playback position and the
        // user cannot scrub with it; the mini-player bar below works the same way.
        movieAudioSeekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        miniPlayerSeekBar = (SeekBar) syncLayout.findViewById(R.id.mini_player_seek_layout);
        miniPlayerSeekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The bar's range matches the device's music-stream steps, so progress maps one to one
        // onto volume indexes.
        mediaVolumeSeekBar = (SeekBar) syncLayout.findViewById(R.id.SA_volume_control_bar);
        mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mediaVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so setProgress calls from initVolumeControls, the
                // volume buttons and VolumeContentObserver also write the stream volume;
                // re-reading it keeps currentVolume equal to what the system accepted.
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
        subtitleListView = (ListView)syncLayout.findViewById(R.id.srt_listview);
        subtitleListView.setDivider(null);
        View backBtn = syncLayout.findViewById(R.id.flip_btn);
        backBtn.setOnClickListener(this);
        View syncBack1 = syncLayout.findViewById(R.id.sync_cancel_from_subtitle);
        syncBack1.setOnClickListener(this);
        ImageButton srtDescSwitch = (ImageButton) syncLayout.findViewById(R.id.srt_desc_switch);
        srtDescSwitch.setOnClickListener(this);
        /* Detect call state changes */
        mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        /* Registering  phone state listener */
        if(mgr != null) { mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); }
        /* Register Listener */
        mVolumeContentObserver = new VolumeContentObserver(new Handler());
        // With notifyForDescendants true, a change to any system setting calls
        // VolumeContentObserver.onChange, which re-reads the music volume whatever actually
        // changed.
        activity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mVolumeContentObserver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once and MusicIntentReceiver seeds the "@lanlalin:is_wired_headset_plugged"
        // preference from it.
        activity.registerReceiver(musicReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Bluetooth connect and disconnect go to mReceiver, which maps them to startContent and
        // stopContent.
        activity.registerReceiver(mReceiver, filter);

    }

    /**
     * Undoes the registrations made in initializePanelLayout and stops the seek bar loop; the
     * player itself is not released here.
     */
    public void destroyHelper() {
        if (activity != null && musicReceiver != null) {
            activity.unregisterReceiver(musicReceiver);
        }
        // mReceiver is unregistered without a guard, so calling this before initializePanelLayout
        // has registered it makes unregisterReceiver throw IllegalArgumentException.
        activity.unregisterReceiver(mReceiver);

        if(mgr != null) { mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE); }
        /* Unregister Listener */
        if(mVolumeContentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(mVolumeContentObserver);
        }
        if (mediaHandler != null) {
            // moveSeekBarThread reposts itself every second, so this is the only way it stops;
            // without it the loop keeps touching the views after the screen is gone.
            mediaHandler.removeCallbacks(moveSeekBarThread);
        }
    }

    /**
     * Handles the large play/pause button through the three-state stateMediaPlayer machine. A
     * press while playing stops playback and resets progress. A press in either other state starts
     * a fresh sync when headphones are present, or shows the 9002 alert when they are not.
     */
    public void activatePlayPauseBtn() {
        boolean isonA2dp = false;
        if (audioManager != null) {
            // A2DP output counts as headphones here, as does the wired-headset preference that
            // MusicIntentReceiver keeps up to date.
            isonA2dp = audioManager.isBluetoothA2dpOn();
        }
        switch (stateMediaPlayer) {
            // No player has started yet, so a press begins the sync or asks for headphones.
            case stateMP_NotStarter:
                Logger.log("[TESYNCPLAYER]", "STATE==> stateMP_NotStarter", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                if(Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") ||  isonA2dp) {
                    startRecording();
                } else {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading),
                            activity.getResources().getString(R.string.headsphones_plug_message));
                }
                break;
            // Stops playback but keeps the prepared player; the ic_pause set below is replaced
            // with ic_play by resetMediaPlayer a few lines later.
            case stateMP_Playing:
                Logger.log("[TESYNCPLAYER]", "STATE==> stateMP_Playing", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                mediaPlayer.pause();
                saveRingerState(true);
                playPausImageBtn.setImageResource(R.drawable.ic_pause);
                if(miniPlayerPlayPause != null) {
                    miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                }
                // resetMediaPlayer pauses again, zeroes both seek bars, sets state to NotStarter
                // and sends its own MEDIA_PAUSE broadcast, so two such broadcasts go out on this
                // path.
                resetMediaPlayer();
                Utility.releaseCamera();
                Utility.updateDeviceBrightness(activity);
                Utility.restoreRingerState(activity);
                Utility.releaseAudioFocusListner(activity);
                // Overrides the NotStarter value left by resetMediaPlayer; the next press then
                // takes the Pausing branch, which also restarts through startRecording.
                stateMediaPlayer = stateMP_Pausing;
                Intent intent = new Intent("MEDIA_PAUSE");
                activity.sendBroadcast(intent);
                break;

            // Resuming means a full re-sync through startRecording, not mediaPlayer.start(), so
            // playback always restarts at a new random offset.
            case stateMP_Pausing:
                Logger.log("[TESYNCPLAYER]", "STATE==> stateMP_Pausing", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                playPausImageBtn.setImageResource(R.drawable.ic_play);
                if(miniPlayerPlayPause != null) {
                    miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                }
                if(Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") ||  isonA2dp) {
                    startRecording();
                } else {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading),
                            activity.getResources().getString(R.string.headsphones_plug_message));
                }
                break;
        }

    }
    /**
     * Routes every click registered in initializePanelLayout and updateMovieImage by view id; ids
     * with no case, such as flip_btn and sync_minimize_btn, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Home Screen Layout
            case R.id.HS_cur_playing_movie_text:
            case R.id.HS_cur_playing_language:
            case R.id.black_layout:
            case R.id.HS_cur_playing_movie_thumb:
                // Taps on the mini-player open the full panel only from COLLAPSED and only while
                // audio is playing; otherwise the tap is ignored.
                if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
                break;
            // Flips the flag and stores it under IS_DESC_SRT_SWITCH_ON. The flag starts false in
            // each new instance and is not read back from preferences here, so the first tap
            // always stores true.
            case R.id.srt_desc_switch:
                if(isSrtSwitchCheck) {
                    isSrtSwitchCheck = false;
                    Utility.saveBooleanValueInSharedPrefrence(activity, IS_DESC_SRT_SWITCH_ON, isSrtSwitchCheck);
                } else {
                    isSrtSwitchCheck = true;
                    Utility.saveBooleanValueInSharedPrefrence(activity, IS_DESC_SRT_SWITCH_ON, isSrtSwitchCheck);
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.sync_back_btn:
            case R.id.sync_cancel_from_subtitle:
                // Asks for confirmation with dialog id 9018; OK is handled in onPositiveClick's
                // 9018 case and Cancel only dismisses it. The isCommonUtilDialogShowing guard
                // keeps a second tap from stacking another dialog.
                if(!Utility.isCommonUtilDialogShowing()) {
                    CommonUtilDialogParams dParams = new CommonUtilDialogParams();
                    dParams.setContext(activity);
                    dParams.setTitle(activity.getString(R.string.movie_playback_cancel_heading));
                    dParams.setMessage(activity.getString(R.string.movie_playback_cancel_text));
                    dParams.setListener(this);
                    dParams.setPositiveBtnText(activity.getString(R.string.ok));
                    dParams.setNegativeBtnText(activity.getString(R.string.cancel));
                    dParams.setId(9018);
                    Utility.openCommonUtilDialog(dParams);
                }
                break;
            case R.id.sync_help_btn:
                helpLayout.setVisibility(View.VISIBLE);
                // The flip hint is shown only when the flip button itself is visible, and
                // INVISIBLE keeps its space in the layout.
                if(flipButton.getVisibility() == View.VISIBLE) {
                    flipHelper.setVisibility(View.VISIBLE);
                } else {
                    flipHelper.setVisibility(View.INVISIBLE);
                }
                break;
            // Closing the help overlay starts the first sync only once: after
            // "lanlalin:is_sync_launched" is saved true, later closes just hide the overlay.
            case R.id.sync_help_cancel_btn:
                helpLayout.setVisibility(View.GONE);
                if(!Utility.getBooleanValueFromSharedPrefernce(activity, "lanlalin:is_sync_launched")) {
                    Utility.saveBooleanValueInSharedPrefrence(activity, "lanlalin:is_sync_launched", true);
                    startRecording();
                }
                break;
            case R.id.sync_helper_parent_layout:
                helpLayout.setVisibility(View.GONE);
                if(!Utility.getBooleanValueFromSharedPrefernce(activity, "lanlalin:is_sync_launched")) {
                    Utility.saveBooleanValueInSharedPrefrence(activity, "lanlalin:is_sync_launched", true);
                    startRecording();
                }
                break;
            // Steps the cached level down by one and mirrors it on the bar, for example 7 becomes
            // 6; at 0 nothing happens. The setProgress call also reaches the bar listener, which
            // writes the same level again.
            case R.id.SA_min_volume_btn:
                if(currentVolume > 0) {
                    currentVolume--;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mediaVolumeSeekBar.setProgress(currentVolume);
                }
                break;
            case R.id.SA_max_volume_btn:
                // Upper bound is the stream maximum, for example with a maximum of 15 a level of
                // 15 stays at 15.
                if(audioManager != null && (currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))) {
                    currentVolume++;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    mediaVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mediaVolumeSeekBar.setProgress(currentVolume);
                }
                break;
            case R.id.SA_play_pause_btn:
                activatePlayPauseBtn();
                break;
            case R.id.SA_stop_btn:
                // The sync tuner dialog opens only during playback; it receives syncValue and the
                // time the last sync finished seeking.
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if(syncValue < 1) {
                        playStartedTime = Utility.getLongValueFromSharedPrefernce(activity,
                                "@lanlalin:sync_ccurent_time_key");
                    }
                    SyncTunerDialogWindow syncTunerDialogWindow = new SyncTunerDialogWindow(activity, syncValue, playStartedTime);
                    syncTunerDialogWindow.show();
                }
                break;
            case R.id.SA_sync_btn:
                // Drops any pending success popup from the previous sync so it cannot appear over
                // the new one; only messages on the most recent popUpHandler are removed.
                if (popUpHandler != null) {
                    popUpHandler.removeCallbacksAndMessages(null);
                }
                if(Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") ||  audioManager.isBluetoothA2dpOn()) {
                    // Movie tracks live in the app's private files directory named by post id, for
                    // example id 42 gives "<filesDir>/track_42.mp3"; startRecording looks for the
                    // same name.
                    String fileName = "track_" + moviePost.getId() + ".mp3";
                    String filePath = activity.getFilesDir().getAbsolutePath() + "/" + fileName;
                    File filename = new File(filePath);
                    if(filename.exists()) {
                        // Both players are released before a new sync, because startRecording
                        // builds fresh ones and replaces the references.
                        releaseSyncMediaplyer();
                        releaseMediaPlayer();
                        startRecording();
                    } else {
                        alertForFileDeleted();
                    }
                } else {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading),
                            activity.getResources().getString(R.string.headsphones_plug_message));
                }
                break;
            case R.id.dark_layout:
                darkLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Blurs the loaded poster off the UI thread and shows the result as the panel and subtitle
     * backgrounds; on API 21+ it also stores both bitmaps in the shared metadata builder.
     */
    private class BlurMovieTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private Bitmap oldBitmap;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap bitmap = null;
            oldBitmap = params[0];

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int deviceWidth = metrics.widthPixels;
            // Refreshes the shared deviceHeight from the current metrics; onPanelStateChanged
            // overwrites it again on the next state change.
            deviceHeight = metrics.heightPixels;
            bitmap = Utility.createHomeBlur(activity, params[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The next builder.build() in initMediaPlayer publishes this art with the session
                // metadata, so it only reaches the session if the blur finishes before that call.
                builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, result);
                builder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, oldBitmap);
            }
            // A null blur result leaves the previous backgrounds in place.
            if(result != null) {
                backgroundImage.setImageBitmap(result);
                subtitleBackground.setImageBitmap(result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the mini-player play/pause view even when url is null, so the icon updates elsewhere
     * work without a poster; the image views are looked up only when there is a url.
     */
    public void updateMovieImage(String url, DisplayImageOptions options, ImageView miniPlayerPlayPause) {
        this.miniPlayerPlayPause = miniPlayerPlayPause;
        if (url == null) {
            return;
        }
        curPlayingMovieThumb = (ImageView) syncLayout.findViewById(R.id.HS_cur_playing_movie_thumb);
        curPlayingMovieThumb.setOnClickListener(this);
        backgroundImage = (ImageView) syncLayout.findViewById(R.id.background_image);
        subtitleBackground = (ImageView) syncLayout.findViewById(R.id.subtitle_background_image);
        ImageView img = (ImageView) syncLayout.findViewById(R.id.SA_movie_img);
        curPlayingMovieThumb.setOnClickListener(this);
        // Universal Image Loader fills SA_movie_img itself; the listener only copies a successful
        // bitmap to the mini-player thumb and starts the blur. Failures and cancellations are
        // ignored.
        ImageLoader.getInstance().displayImage(url,
                img, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.log("[TESYNCPLAYER]", "LOADING STARTED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(loadedImage != null) {
                            curPlayingMovieThumb.setImageBitmap(loadedImage);
                            BlurMovieTask task = new BlurMovieTask();
                            task.execute(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * Caches smallWidgetHeight and deviceHeight for onPanelSlide, and on COLLAPSED allows dragging
     * the panel open only while audio plays.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (smallWidgetLayout != null) {
            // getHeight is 0 until the view has been laid out, so an early state change leaves
            // onPanelSlide with no padding zone.
            smallWidgetHeight = smallWidgetLayout.getHeight();
        } else {
            smallWidgetHeight = 0;
        }
        if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            darkLayout.setVisibility(View.GONE);
        }
        deviceHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // A collapsed panel with nothing playing cannot be dragged up and shows the play icon; the
        // onClick handler uses the same playing-only rule for taps.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                panelLayout.setTouchEnabled(true);
                if(miniPlayerPlayPause != null) {
                    miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                }
                darkLayout.setVisibility(View.GONE);
            } else {
                panelLayout.setTouchEnabled(false);
                if(miniPlayerPlayPause != null) {
                    miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                }
            }
        }
        // Reaching HIDDEN clears isCanceled so the next slide updates the layout again.
        if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            isCanceled = false;
        }

    }

    /**
     * Slides the full player into place and fades the mini-player: bottomView gets a negative top
     * padding only in the last smallWidgetHeight pixels of travel.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Offsets below 0 are skipped, so no padding or alpha outside the 0 to 1 range is ever
        // applied.
        if (slideOffset < 0) {
            return;
        }
        if (isCanceled) {
            return;
        }
        if (bottomView != null) {
            // With deviceHeight 2000, offset 0.95 and smallWidgetHeight 150: y = 1900 and diff =
            // 100, so the top padding is 100 - 150 = -50. At offset 0.5, diff = 1000 exceeds 150
            // and the padding goes back to 0.
            int y = (int)(deviceHeight * slideOffset);
            int diff = deviceHeight - y;

            if (diff <= smallWidgetHeight) {
                bottomView.setPadding(0, diff - smallWidgetHeight, 0, 0);
            } else {
                bottomView.setPadding(0, 0, 0, 0);
            }
        }
        // At offset 0 the mini-player is fully opaque and at 1 fully transparent; at 0.95, for
        // example, alpha is 0.05.
        smallWidgetLayout.setAlpha(1 - slideOffset);
        miniPlayerSeekBar.setAlpha(1 - slideOffset);
    }

    /**
     * Abandons a sync in progress: it stops the countdown before it can start the movie, releases
     * the sync player, restores brightness and audio focus, closes the progress dialog, clears the
     * widget flag and finishes the screen. The movie player is left as it is.
     */
    @Override
    public void cancelSync() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        releaseSyncMediaplyer();
        Utility.updateDeviceBrightness(activity);
        Utility.releaseAudioFocusListner(activity);
        dismissProgress();
        isCanceled = false;
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        Utility.saveBooleanValueInSharedPrefrence(activity, "te@enable_widget_key", false);
        completeListener.finishScreen();
    }

    /**
     * Called when a call rings or is answered. It tears down both players and any pending
     * countdown, then shows the call dialog with id 9044, which only has an OK button.
     */
    public void stopPhoneCall()
    {
        releaseSyncMediaplyer();
        releaseMediaPlayer();
        // Pausing state means the next play press restarts through startRecording instead of
        // resuming.
        stateMediaPlayer = stateMP_Pausing;
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // releaseMediaPlayer above nulls the player only if it was playing, so this pause applies
        // only to a player that was not released there.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPausImageBtn.setImageResource(R.drawable.ic_play);
        }
        if(helper != null) {
            helper.setCancel();
        }
        dismissProgress();
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dParams = new CommonUtilDialogParams();
            dParams.setContext(activity);
            dParams.setTitle(activity.getResources().getString(R.string.call_in_progress_heading));
            dParams.setMessage(activity.getResources().getString(R.string.sync_interruotion_message));
            dParams.setListener(this);
            dParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dParams.setNegativeBtnText(null);
            dParams.setId(9044);
            Utility.openCommonUtilDialog(dParams);
            // The interrupt preference is written only when this dialog is actually opened; if
            // another dialog is up, neither the dialog nor the flag change happens.
            Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:is_interrupt_occur", false);
        }
    }


    /**
     * Restarts the sync after a call ends, with the same headphone and file checks as the sync
     * button: no headphones gives alert 9002 and a missing track file gives alert 9003.
     */
    public void startPhoneCall()
    {
        darkLayout.setVisibility(View.GONE);
        if(Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") ||  audioManager.isBluetoothA2dpOn()) {
            String fileName = "track_" + moviePost.getId() + ".mp3";
            String filePath = activity.getFilesDir().getAbsolutePath() + "/" + fileName;
            File filename = new File(filePath);
            if(filename.exists()) {
                releaseMediaPlayer();
                releaseSyncMediaplyer();
                startRecording();
            } else {
                alertForFileDeleted();
            }
        } else {
            alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading),
                    activity.getResources().getString(R.string.headsphones_plug_message));
        }
    }

    /**
     * Reacts to call state on the thread the listener was registered from. Ringing or off-hook
     * stops the sync or playback. Returning to idle restarts the sync only if the call had
     * interrupted an expanded panel.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener()
    {
        // Set only when a call interrupted an expanded panel, so a call that arrived while
        // collapsed does not restart playback when it ends.
        private boolean isIncoming = false;

        public void onCallStateChanged(int state, String incomingNumber)
        {
            Log.d("[CALL]","Sate: " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                // In an expanded panel any call stops everything, even during the countdown; when
                // collapsed, only live playback is stopped, and HIDDEN or other states are left
                // alone.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if(panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        isIncoming = true;
                        stopPhoneCall();
                    } else if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                            stopPhoneCall();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // The call dialog is dismissed only when the panel is expanded; a collapsed
                    // panel keeps it open until the user presses OK.
                    if(panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        Utility.dismissCommonUtilDialog(activity);
                        if(isIncoming) {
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
     * Handles OK for every dialog this helper opens, by id: 9001 and 9002 for headset and sync
     * alerts, 9003 for a missing track, 9018 for cancel, 9048 for sync success and 9044 for call
     * interruption. Unknown ids are ignored. The phone number argument is not used.
     */
    @Override
    public void onPositiveClick(int id, String phoneNumber) {
        switch (id){
            // headset / sync movie alerts
            case 9001:
            // The headset state is checked again at the moment OK is pressed. With headphones the
            // panel opens and a new sync starts; without them the players are released and the
            // dark overlay and close button are shown instead.
            case 9002:
            {
                Utility.dismissCommonUtilDialog(activity);
                Utility.updateDeviceBrightness(activity);
                Utility.releaseAudioFocusListner(activity);
                boolean isonA2dp = audioManager.isBluetoothA2dpOn();
                if(Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") ||  isonA2dp) {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    releaseMediaPlayer();
                    releaseSyncMediaplyer();
                    startRecording();
                    darkOverlayScreen.setVisibility(View.GONE);
                } else {
                    if(miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                    }
                    releaseMediaPlayer();
                    releaseSyncMediaplyer();
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    darkOverlayScreen.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
            break;

            // movie deleted alert
            case 9003:
                Utility.dismissCommonUtilDialog(activity);
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;
                }
                saveRingerState(false);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                completeListener.finishScreen();
                break;

            // movie playback cancel alert
            case 9018:
                Utility.dismissCommonUtilDialog(activity);
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;
                    playPausImageBtn.setImageResource(R.drawable.ic_play);
                    if(miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                    }
                    Utility.updateDeviceBrightness(activity);
                    Utility.releaseAudioFocusListner(activity);
                    Utility.restoreRingerState(activity);
                    completeListener.finishScreen();
                }
                isCanceled = false;
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                Utility.saveBooleanValueInSharedPrefrence(activity, "te@enable_widget_key", false);
                completeListener.finishScreen();
                break;

            // sync success alert
            case 9048:
                Utility.dismissCommonUtilDialog(activity);
                completeListener.finishScreen();
                break;

            // call interruption alert
            case 9044:
                Utility.dismissCommonUtilDialog(activity);
                break;
        }
    }

    /**
     * Only these ids have a Cancel button worth handling; 9044 and 9048 are opened with a null
     * negative text and fall through with no action.
     */
    @Override
    public void onNegativeClick(int id) {
        switch (id){
            case 9018:
            case 9001:
            case 9002:
            case 9003:
                Utility.dismissCommonUtilDialog(activity);
                break;
        }
    }

    /**
     * Shown when headphones go away during the sync countdown. It reuses id 9001, so its OK button
     * runs the same headset re-check as alertForHeadSet.
     */
    private void alertForRecordingStop() {
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dParams = new CommonUtilDialogParams();
            dParams.setContext(activity);
            dParams.setTitle(activity.getResources().getString(R.string.recording_alert_dialog_heading));
            dParams.setMessage(activity.getResources().getString(R.string.recording_alert_dialog_message));
            dParams.setListener(this);
            dParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dParams.setNegativeBtnText(null);
            dParams.setId(9001);
            Utility.openCommonUtilDialog(dParams);
        }
    }

/**
 * Attaches completion handling to the current static player, so mediaPlayer must be non-null. The
 * listener captures this instance's panelLayout and listner, which is why updateMovie attaches it
 * again when it resumes an existing player.
 */
private void setCompleteListener() {
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mMediaplayer) {
            // On natural end both players are released and the ringer, brightness and audio focus
            // are restored before the caller's mediaCompleted runs.
            releaseSyncMediaplyer();
            releaseMediaPlayer();
            Utility.restoreRingerState(activity);
            Utility.updateDeviceBrightness(activity);
            Utility.releaseAudioFocusListner(activity);
            Utility.saveBooleanValueInSharedPrefrence(activity, "te@enable_widget_key", false);
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            if (listner != null) {
                listner.mediaCompleted();
            }
        }
    };
    mediaPlayer.setOnCompletionListener(completionListener);
}

    /**
     * Length of the sync countdown in startRecording: 15 * 1000 = 15000 ms, ticking each second
     * with an empty onTick, so only onFinish matters.
     */
    private int timeToSync = 15* 1000;

    /**
     * Only swaps the movie; no label, player or sync state changes until updateMovie or
     * enablePanel runs.
     */
    public void updateContent(MoviePost moviePost) {
        this.moviePost = moviePost;

    }

    public void updateMovie(MoviePost moviePost) {
        this.moviePost = moviePost;
        boolean requiredToSync = false;
        // The saved id is written by initMediaPlayer, so a match means this movie was the last one
        // prepared.
        if( moviePost.getId() == Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:currently_playing_movie")){
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Logger.log("[TESYNCPLAYER]", "PLAYING & EXPANDED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                isPlaying = true;
                setCompleteListener();
                if (mediaHandler == null) {
                    mediaHandler = new Handler();
                }
                mediaHandler.removeCallbacks(moveSeekBarThread);
                mediaHandler.postDelayed(moveSeekBarThread, 1000);
            } else {
                requiredToSync = true;
                isPlaying = false;
            }
        } else {
            isPlaying = false;
            requiredToSync = true;
        }


        // requiredToSync is true for a different movie or for the same movie that is not playing.
        if(requiredToSync) {
            Logger.log("[TESYNCPLAYER]", "SYNC REQUIRED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // A 500 ms delay with a 1 ms interval and an empty onTick, used only for onFinish. The
            // panel is set to EXPANDED a few lines below in this same call, so the check inside
            // mainly catches a user who collapsed or hid it during the delay.
            new CountDownTimer(500, 1) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if(panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        Logger.log("[TESYNCPLAYER]", "ON FINISH==SYNC STARTED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));
                        darkOverlayScreen.setVisibility(View.GONE);
                        startRecording();
                        // Runs right after startRecording returns, long before its 15 s countdown
                        // ends, so the countdown's onFinish later moves the state to Playing.
                        stateMediaPlayer = stateMP_NotStarter;
                    }
                }
            }.start();
            // The flip button is hidden while syncing, and the help overlay uses its visibility to
            // decide whether to show the flip hint.
            flipButton.setVisibility(View.GONE);
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            // The ringer mode is captured before any sync changes it, so saveRingerState can later
            // store the user's own mode.
            prevRingerModeToSave = audioManager.getRingerMode();
            String name = Html.fromHtml(moviePost.getTitle()).toString();
            movieNameText.setText(name);
            curPlayingMovieText.setText(name);
            // As in enablePanel, this needs at least one audio track or get(0) throws.
            MovieAudioTrack defaultTrack = moviePost.getCustom_fields().getAudio_tracks().get(0);
            String audioTxt = defaultTrack.getLanguage() + " " + activity.getResources().getString(R.string.translation_text);
            movieDetailLabel.setText(audioTxt);
            curPlayingMovieLanguageText.setText(audioTxt);
            movieDetailLabel.setEnabled(true);
            totalRunTime.setText(activity.getResources().getString(R.string.zero_time_text));
            timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    playPausImageBtn.setImageResource(R.drawable.ic_pause);
                    if(miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                    }
                    isPlaying = true;
                    stateMediaPlayer = stateMP_Playing;
                } else {
                    playPausImageBtn.setImageResource(R.drawable.ic_play);
                    if(miniPlayerPlayPause != null) {
                        miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
                    }
                    isPlaying = false;
                    stateMediaPlayer = stateMP_Pausing;
                }
            }
            // Refreshes the volume bar to the current stream level, since it may have changed
            // since the panel was last shown.
            initVolumeControls();
        } else  {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }
    /**
     * Makes the hardware volume keys control the music stream while this activity is in front, and
     * shows the current level on the volume bar.
     */
    private void initVolumeControls() {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        // setProgress here reaches the bar listener, which writes the same level back to the
        // stream.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaVolumeSeekBar.setProgress(currentVolume);
    }


    private void saveRingerState(boolean restore) {
        Utility.saveIntValueInSharedPrefrence(activity, "@lanlalin_user_previous_ringer_state",
                prevRingerModeToSave);
        if (restore){
            Utility.restoreRingerState(activity);
        }
    }


    /**
     * Shown by stopContent when headphones go away during playback; it shares id 9001 with
     * alertForRecordingStop and so shares its OK handling.
     */
    private void alertForHeadSet() {
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dParams = new CommonUtilDialogParams();
            dParams.setContext(activity);
            dParams.setTitle(activity.getResources().getString(R.string.headset_alert_dialog_heading));
            dParams.setMessage(activity.getResources().getString(R.string.headset_alert_dialog_message));
            dParams.setListener(this);
            dParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dParams.setNegativeBtnText(null);
            dParams.setId(9001);
            Utility.openCommonUtilDialog(dParams);
        }
    }

    /**
     * nextInt(39000) gives 0 to 38999, so the result is 1000 to 39999 ms. For example a draw of 0
     * gives 1000 and a draw of 38999 gives 39999.
     */
    private int generateRandomTimeForPlayBack() {
        Random r = new Random();
        int num = r.nextInt(40000 - 1000) + 1000;
        return num;
    }

    /**
     * Starts a full sync. It first plays a locale-specific sync file at reduced volume, then
     * prepares the movie track and pauses any live playback. It then shows a non-cancelable
     * progress dialog for timeToSync and afterwards seeks the movie to a random offset and starts
     * it. Exceptions in the sync-file part are logged so the movie part still runs.
     */
    private void startRecording() {
        Logger.log("[TESYNCPLAYER]", "RECORDING STARTED: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        /* SYNC */
        try {
            Logger.log("[TESYNCPLAYER]", "ATTEMPTING: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // The language code chooses which saved path is played; "en" and any code without its
            // own case, for example "fr", both read the English path key.
            String currentPlayingLanguage = Utility.getStringValueFromSharedPrefernce(activity,
                    "@lanlalin:current_locale_selected").trim();
            String path = null;
            Logger.log("[TESYNCPLAYER]", "LOCALE: " + ": " + currentPlayingLanguage, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            switch (currentPlayingLanguage) {
                case "en":
                    path =  Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_english");
                    break;
                case "es":
                    path =  Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_spanish");
                    break;
                case "pt":
                    path =  Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_portuguese");
                    break;

                case "zh":
                    path =  Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_chinese");
                    break;

                case "ko":
                    path =  Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_korean");
                    break;

                default:
                    path =  Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sync_in_progress_local_path_english");
                    break;
            }
            //Sync Media CODE HERE
            if(path != null && path.length() > 0) {
                File filename = new File(path);
                if (filename != null && filename.exists()) {
                    AudioManager syncAudioManager = (AudioManager)activity. getSystemService(Context.AUDIO_SERVICE);
                    // The sync file is played only with headphones or A2DP; otherwise this part is
                    // skipped silently and the movie part still runs.
                    if(Utility.getBooleanValueFromSharedPrefernce(activity,
                            "@lanlalin:is_wired_headset_plugged") || syncAudioManager.isBluetoothA2dpOn()){
                        Logger.log("[TESYNCPLAYER]", "RECORDING STARTED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        /* Sync Audio File */
                        syncMediaPlayer = null;
                        // Any previous sync player should already have been released by the
                        // caller, since the reference is simply replaced here.
                        syncMediaPlayer = new MediaPlayer();
                        Uri url = Uri.parse(path);
                        try {
                            UriSource uriSource = new UriSource(activity, url);
                            syncMediaPlayer.setDataSource(uriSource);
                            syncMediaPlayer.prepare();
                            Logger.log("[TESYNCPLAYER]", "SYNC MEDIA PLAYER HAS BEEN PREPARED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        } catch (IOException e) {
                            Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading),
                                    activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                            Log.d("[TESYNCPLAYER]", "Movie Not Found:::" + e.getMessage());
                        }
                        // Plays at 0.4 of full volume on both channels, and keeps playing through
                        // the countdown until the movie's seek completes or a cancel path releases
                        // it.
                        syncMediaPlayer.setVolume(0.4f, 0.4f);
                        syncMediaPlayer.start();
                    }
                } else {
                    Log.d("[TESYNCPLAYER]", "PATH NOT EXISTS:::");
                }
            } else {
                Log.d("[TESYNCPLAYER]", "SYNC MEDIA PATH NOT EXISTS:::");

            }
        } catch (Exception ex) {
            Log.e("Sync MediaPlayer Error", "" + ex);
        }


        // A post without a positive id skips preparing a player; the code below then runs with
        // whatever player already exists.
        if(moviePost != null && moviePost.getId() > 0) {
            Logger.log("[TESYNCPLAYER]", "MOVIE POST SYNC: " + " " + moviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            String imgName = "track_" + moviePost.getId() + ".mp3";
            Log.d("TAG", "DONEEEEEE" + "   " + "DONEEEE " + "Download Title::::::" + imgName);
            Log.d("TAG", "DONEEE " + "DONEEEEEEEE " + "Path" + activity.getFilesDir().getAbsolutePath() + "/" + imgName);
            String filePath = activity.getFilesDir().getAbsolutePath() + "/" + imgName;
            File filename = new File(filePath);
            // The missing-file alert (9003) ends the sync before any player is replaced or any
            // progress dialog is shown.
            if(!filename.exists()) {
                alertForFileDeleted();
                return;
            }
            initMediaPlayer(filePath);
            // initMediaPlayer leaves the player null when prepare fails, and has already shown the
            // not-found alert and cancelled the sync.
            if (mediaPlayer == null) {
                return;
            }
        }
        // A freshly prepared player is not playing, so this mainly catches a player that existed
        // before a sync began with no post id.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            Logger.log("[TESYNCPLAYER]", "MEDIA PLAYER RUNNING BEFORE SYNC MEDIA PLAYER", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            mediaPlayer.pause();
            isPlaying = false;
            saveRingerState(true);
            stateMediaPlayer = stateMP_Pausing;
        }
        playPausImageBtn.setImageResource(R.drawable.ic_play);
        if(miniPlayerPlayPause != null) {
            miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
        }
        try {
            // intializeAndShowProgress creates a dialog only if none is showing, so repeated syncs
            // do not stack dialogs.
            intializeAndShowProgress(activity.getResources().getString(R.string.sync_message));
            // A timer from an earlier sync is cancelled first, so only the newest countdown can
            // start playback.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeToSync, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                // Runs once, 15 s after the sync began. With the player still idle and headphones
                // still present it starts the movie at a random offset; otherwise it shows alert
                // 9002, and with no player it only logs.
                public void onFinish() {
                    try {
                        dismissProgress();
                        boolean isonA2dp = audioManager.isBluetoothA2dpOn();
                        if (mediaPlayer == null) {
                            Logger.log("[TESYNCPLAYER]", "MEDIA PLAYER IS NULLLLLL IN SYNC TASK: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        }
                        // A player that is already playing is left untouched; only a paused or
                        // freshly prepared one is started.
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            if (Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") || isonA2dp) {
                                isPlaying = true;
                                // For example a draw of 23456 starts the track about 23.5 s in.
                                mediaPlayer.seekTo(generateRandomTimeForPlayBack());
                                Logger.log("[TESYNCPLAYER]", "SEEKING TO: " + " " + generateRandomTimeForPlayBack(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                                mediaPlayer.start();
                                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                    @Override
                                    public void onSeekComplete(MediaPlayer mMediaplayer) {
                                        // The listener clears itself first so later seeks, such as
                                        // from other code, do not redo the post-sync steps.
                                        mediaPlayer.setOnSeekCompleteListener(null);
                                        // Marks when synced playback really began, which the stop
                                        // button's tuner dialog reads back from preferences.
                                        playStartedTime = System.currentTimeMillis();
                                        Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:sync_ccurent_time_key", playStartedTime);
                                        Utility.updateDeviceBrightness(activity);
                                        // The sync audio stops only now, once the movie has
                                        // reached its start position.
                                        releaseSyncMediaplyer();
                                        if (Build.VERSION.SDK_INT >= 21 && mSession != null) {
                                            mSession.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 100, 1).setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS).build());
                                        }
                                        // Compares against the cached currentVolume, not a fresh
                                        // reading; levels below 13 are raised to 13 and higher
                                        // ones are left alone.
                                        if (currentVolume < 13) {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0);
                                        }
                                        // The success dialog appears 3 s after the seek completes.
                                        showPopUpView();
                                    }
                                });
                                // Playing state makes the next play press stop playback; ic_stop
                                // is shown instead of ic_pause here.
                                stateMediaPlayer = stateMP_Playing;
                                playPausImageBtn.setImageResource(R.drawable.ic_stop);
                                if(miniPlayerPlayPause != null) {
                                    miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget_stop);
                                }
                                // Both bars take the track length; the progress of 15 lasts only
                                // until moveSeekBarThread writes the real position on its next
                                // tick.
                                movieAudioSeekBar.setMax(mediaPlayer.getDuration());
                                movieAudioSeekBar.setProgress(15);
                                miniPlayerSeekBar.setMax(mediaPlayer.getDuration());
                                miniPlayerSeekBar.setProgress(15);
                            } else {
                                alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading),
                                        activity.getResources().getString(R.string.headsphones_plug_message));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        } catch (IllegalStateException ise) {

        }
    }


    private Handler popUpHandler;
    /**
     * Each call replaces popUpHandler with a new Handler, so the sync button can only clear the
     * most recently scheduled popup.
     */
    private void showPopUpView() {
        try{
            popUpHandler = new Handler();
            popUpHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertForSucessSync();
                }
            }, 3000);

        } catch (Exception e) {

        }
    }

    /**
     * Uses id 9048, so OK finishes the screen while the audio keeps playing.
     */
    private void alertForSucessSync() {
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dParams = new CommonUtilDialogParams();
            dParams.setContext(activity);
            dParams.setTitle(activity.getResources().getString(R.string.sync_success_heading));
            dParams.setMessage(activity.getResources().getString(R.string.sync_success_message));
            dParams.setListener(this);
            dParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dParams.setNegativeBtnText(null);
            dParams.setId(9048);
            Utility.openCommonUtilDialog(dParams);
        }
    }
    /**
     * The first argument becomes the dialog title and the second its message. Id 9002 sends OK to
     * the headset re-check in onPositiveClick and lets startContent recognise this dialog.
     */
    private void alertForSyncMovie(String message, String errorMessage) {
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dParams = new CommonUtilDialogParams();
            dParams.setContext(activity);
            dParams.setTitle(message);
            dParams.setMessage(errorMessage);
            dParams.setListener(this);
            dParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dParams.setNegativeBtnText(null);
            dParams.setId(9002);
            Utility.openCommonUtilDialog(dParams);
        }
    }

    /**
     * Pauses, resets and releases the sync player, then nulls it so a second call finds null and
     * does nothing; exceptions are logged.
     */
    private void releaseSyncMediaplyer() {
        try {
            if (syncMediaPlayer != null) {
                if (syncMediaPlayer.isPlaying()) {
                    syncMediaPlayer.pause();
                }
                syncMediaPlayer.reset();
                syncMediaPlayer.release();
                syncMediaPlayer = null;
            }
        }catch (Exception e) {
            Log.e("Sync Media Exp ", "" + e);
        }
    }

    /**
     * Id 9003: OK stops playback and finishes the screen, while Cancel only dismisses the alert.
     */
    private void alertForFileDeleted() {
        if(!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dParams = new CommonUtilDialogParams();
            dParams.setContext(activity);
            dParams.setTitle(activity.getResources().getString(R.string.movie_deleted_heading));
            dParams.setMessage(activity.getResources().getString(R.string.movie_deleted_message));
            dParams.setListener(this);
            dParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dParams.setNegativeBtnText(activity.getResources().getString(R.string.cancel));
            dParams.setId(9003);
            Utility.openCommonUtilDialog(dParams);
        }
    }
    private CustomViewDataHelper helper;

    /**
     * Not cancelable by the back key or an outside touch, so the countdown can only end through
     * onFinish or an explicit cancel path.
     */
    private void intializeAndShowProgress(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new CustomProgressDialog(activity, this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
    /**
     * Changes the text only on a dialog that is currently showing.
     */
    private void changeProgressMessage(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }
    /**
     * Nulling the field matters beyond cleanup, because stopContent treats a non-null
     * progressDialog as a sync still counting down.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared player with a newly prepared one for the given local path. It publishes
     * the duration to the labels, bars and media session, records this movie as currently playing
     * and restarts the progress loop. On failure it cancels the sync, shows an alert and leaves
     * mediaPlayer null so startRecording stops. An empty or null path does nothing.
     */
    private void initMediaPlayer(String mediaUrl) {
        if (mediaUrl != null && mediaUrl.length() > 0) {
            Logger.log("[TESYNCPLAYER]", "Media Player Null", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // Releases any old player that callers left alive before replacing the static reference.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            Uri url = Uri.parse(mediaUrl);
            // A failure here cancels the sync and alerts but keeps the new unprepared player in
            // place.
            if (mediaPlayer == null || url == null) {
                cancelSyncForAlert();
                Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading),
                        activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                Log.d("[TAAAGGG]", "Url:::::" + mediaUrl);
                Log.d("[TAAAGGG]", "Url:::::" + url);
                return;
            }
            try {
                UriSource uriSource = new UriSource(activity, url);
               mediaPlayer.setDataSource(uriSource);
                mediaPlayer.prepare();
                Logger.log("[TESYNCPLAYER]", "Media Player HAS BEEN PREPARED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            } catch (IOException e) {
                cancelSyncForAlert();
                Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading),
                        activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                Log.d("[TAAAGGG]", "Url:::::" + mediaUrl);
                Log.d("[TAAAGGG]", "Urleeeeeee:::::" + e.getMessage());
                Log.d("[TAAAGGG]", "Fiel checn" + new File(mediaUrl).exists());
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            if (mediaPlayer == null || url == null) {
                cancelSyncForAlert();
                Utility.alertDialog(activity.getResources().getString(R.string.movie_not_found_heading),
                activity.getResources().getString(R.string.movie_not_found_message), activity, this);
                Log.d("[TAAAGGG]", "Url:::::" + mediaUrl);
                Log.d("[TAAAGGG]", "Urasdaaaal:::::" + url);
                return;
            }
            // A freshly prepared player is marked NotStarter, which startRecording's countdown
            // later changes to Playing.
            stateMediaPlayer = stateMP_NotStarter;
            mediaMaxMillis = mediaPlayer.getDuration();
            movieAudioSeekBar.setMax(mediaMaxMillis);
            miniPlayerSeekBar.setMax(mediaMaxMillis);

            // Each call creates a new session; its callback is MediaSessionCallback, whose methods
            // are all empty, and the metadata carries the duration and any art BlurMovieTask has
            // stored.
            if (Build.VERSION.SDK_INT >= 21) {
                mSession = new MediaSession(activity, "MusicService");
                MediaSessionCallback mCallback = new MediaSessionCallback();
                mSession.setCallback(mCallback);
                mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
                builder.putLong(MediaMetadata.METADATA_KEY_DURATION, mediaMaxMillis);
                mSession.setMetadata(builder.build());
            }
            totalRunTime.setText(Utility.convertInTimeFormat("" + mediaMaxMillis));
            // The completion listener must be attached to this new player; the old player's
            // listener went away with it.
            setCompleteListener();
            // These keys let updateMovie recognise later that this movie is the one held by the
            // shared player.
            Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie", moviePost.getId());
            Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie_language", moviePost.getMovieDownloadedLanguage());
            if (mediaHandler == null) {
                mediaHandler = new Handler();
            }
            // Clearing any queued run first keeps exactly one progress loop on the handler.
            mediaHandler.removeCallbacks(moveSeekBarThread);
            mediaHandler.postDelayed( moveSeekBarThread, 1000);
        }
    }

    /**
     * Needs a non-null mediaPlayer. It pauses, stores and restores the ringer mode, and resets
     * both bars and the elapsed label to zero. It then marks the state NotStarter and sends a
     * MEDIA_PAUSE broadcast; the player itself stays prepared.
     */
    private void resetMediaPlayer() {
        mediaPlayer.pause();
        saveRingerState(true);
        playPausImageBtn.setImageResource(R.drawable.ic_play);
        if(miniPlayerPlayPause != null) {
            miniPlayerPlayPause.setImageResource(R.drawable.ic_play_widget);
        }
        movieAudioSeekBar.setMax(mediaPlayer.getDuration());
        movieAudioSeekBar.setProgress(0);
        miniPlayerSeekBar.setMax(mediaPlayer.getDuration());
        miniPlayerSeekBar.setProgress(0);
        stateMediaPlayer = stateMP_NotStarter;
        timeElapsed.setText(activity.getResources().getString(R.string.zero_time_text));
        Intent intent = new Intent("MEDIA_PAUSE");
        activity.sendBroadcast(intent);
    }

    /**
     * Releases and nulls the shared player only while it is playing; a paused or merely prepared
     * player is left in place.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops the countdown, the recorder if one exists and the sync player, and restores brightness
     * and audio focus; initMediaPlayer calls it before showing its not-found alert.
     */
    private void cancelSyncForAlert() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        releaseSyncMediaplyer();
        Utility.updateDeviceBrightness(activity);
        Utility.releaseAudioFocusListner(activity);
        dismissProgress();

    }

    /**
     * Runs when wired headphones are unplugged or Bluetooth disconnects. It releases both players
     * at once, then on the UI thread either ends an in-progress countdown with alert 9001 or shows
     * the one-time headset alert if playback was running.
     */
    private void stopContent() {
        Logger.log("[TESYNCPLAYER]", "STOP CONTENT", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        playPausImageBtn.setImageResource(R.drawable.ic_play);
        // isPlaying is not cleared here, so the runnable below still sees whether playback was
        // running before the release.
        stateMediaPlayer = stateMP_Pausing;
        releaseMediaPlayer();
        releaseSyncMediaplyer();
        Utility.saveBooleanValueInSharedPrefrence(activity, "te@enable_widget_key", false);
        // When any dialog is already open the runnable is skipped, so the countdown keeps running
        // behind it.
        if(!Utility.isCommonUtilDialogShowing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A live progress dialog means the 15 s countdown was running, so it is
                    // cancelled and the recording-stop alert is shown.
                    if (progressDialog != null) {
                        Logger.log("[TESYNCPLAYER]", "Recording was in progress stopping recording", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        releaseMediaPlayer();
                        releaseSyncMediaplyer();
                        dismissProgress();
                        Logger.log("[TESYNCPLAYER]", "Recording stopped", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        alertForRecordingStop();
                        Logger.log("[TESYNCPLAYER]", "Display alter for recording", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    } else {
                        Logger.log("[TESYNCPLAYER]", "Play back was running after stop showing aler", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        // The headset alert appears only while the
                        // "@lanlalin:is_alert_for_movie_playback" flag is true, and the flag is
                        // cleared as it is shown, so it fires once until something sets it again.
                        if (isPlaying) {
                            Logger.log("[TESYNCPLAYER]", "isPlaying: " + isPlaying, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                            if (Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_alert_for_movie_playback")) {
                                Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:is_alert_for_movie_playback", false);
                                alertForHeadSet();
                            }
                        }
                    }
                }
            });
        }
    }

    /* Alert diaog when headphones inserted/ BT Connect */
    private void startContent() {

        // Runs when wired headphones are plugged in or Bluetooth connects, and clears an open
        // headset dialog before restarting the sync. With no dialog open it restarts at once; the
        // missing-file check then happens inside startRecording.
        if(Utility.isCommonUtilDialogShowing()) {
            // The sync-request alert is closed by code once headphones arrive, so the user does
            // not have to press OK.
            if(Utility.getDialogId() == 9002) {
                Logger.log("[TESYNCPLAYER]", "ALERT_FOR_SYNC_MOVIE_KEY", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.enablePositiveBtn(activity);
                Utility.dismissCommonUtilDialog(activity);
                releaseMediaPlayer();
                releaseSyncMediaplyer();
                startRecording();
            } else if (Utility.getDialogId() == 9001) {
                Logger.log("[TESYNCPLAYER]", "ALERT_FOR_HEADSET_KEY", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.dismissCommonUtilDialog(activity);
                // A collapsed panel only loses the alert; the sync restarts only when the full
                // player is open.
                if(panelLayout != null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    return;
                }
                if(Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") ||  audioManager.isBluetoothA2dpOn()) {
                    String fileName = "track_" + moviePost.getId() + ".mp3";
                    String filePath = activity.getFilesDir().getAbsolutePath() + "/" + fileName;
                    File filename = new File(filePath);
                    if(filename.exists()) {
                        releaseMediaPlayer();
                        releaseSyncMediaplyer();
                        startRecording();
                    } else {
                        alertForFileDeleted();
                    }
                } else {
                    alertForSyncMovie(activity.getResources().getString(R.string.sync_request_heading),
                            activity.getResources().getString(R.string.headsphones_plug_message));
                }
            }
        } else {
            Logger.log("[TESYNCPLAYER]", "DIALOG NOT SHOWING", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            releaseSyncMediaplyer();
            releaseMediaPlayer();
            startRecording();
        }
    }



    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The standard "state" extra is 0 when unplugged and 1 when plugged; a missing
                // extra gives -1 and nothing happens.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Logger.log("[TESYNCPLAYER]", "Headset Plugged Outttttt", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        // stopContent runs before the preference is set false; nothing it calls
                        // reads that key.
                        stopContent();
                        Utility.saveBooleanValueInSharedPrefrence(ctx, "@lanlalin:is_wired_headset_plugged", false);
                        break;
                    case 1:
                        Logger.log("[TESYNCPLAYER]", "Headset Plugged INNNNNN", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        // The preference is set true before startContent so the headphone checks
                        // on the restart path already see the new headset.
                        Utility.saveBooleanValueInSharedPrefrence(ctx, "@lanlalin:is_wired_headset_plugged", true);
                        if(panelLayout != null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            releaseMediaPlayer();
                            releaseSyncMediaplyer();
                            startContent();
                        } else {
                            // Outside the expanded panel, plugging in only closes any open dialog.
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
     * Keeps the volume bar and currentVolume in step when the music volume changes outside this
     * screen, for example through the hardware keys.
     */
    private class VolumeContentObserver extends ContentObserver {

        public VolumeContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.v("[ASD]", "Settings change detected");
            if (audioManager != null) {
                // The change to progress also fires the bar's listener, which writes the same
                // level back to the stream.
                mediaVolumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
    }
    /**
     * Every callback is empty, so the session claims media buttons and transport controls but none
     * of them change playback.
     */
    @TargetApi(21)
    private final class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
        }

        @Override
        public void onSeekTo(long pos) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onSkipToNext() {
        }

        @Override
        public void onSkipToPrevious() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onSkipToQueueItem(long id) {
        }
    }


    /**
     * Repeats itself every 1000 ms for as long as mediaHandler exists; nothing here removes it
     * except the removeCallbacks calls made before a new post and in destroyHelper. While the
     * player exists but
     * is paused, both seek bars are reset to 0 rather than held at the last position.
     */
    private Runnable moveSeekBarThread = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaCurrentPosMillis = mediaPlayer.getCurrentPosition();
                    timeElapsed.setText(Utility.convertInTimeFormat("" + mediaCurrentPosMillis));
                    int max = mediaPlayer.getDuration();
                    movieAudioSeekBar.setMax(max);
                    movieAudioSeekBar.setProgress(mediaCurrentPosMillis);
                    miniPlayerSeekBar.setMax(mediaPlayer.getDuration());
                    miniPlayerSeekBar.setProgress(mediaCurrentPosMillis);
                } else {
                    int duration = mediaPlayer.getDuration();
                    movieAudioSeekBar.setMax(duration);
                    movieAudioSeekBar.setProgress(0);
                    miniPlayerSeekBar.setMax(duration);
                    miniPlayerSeekBar.setProgress(0);
                }
            }
            // The post happens even when mediaPlayer is null, so the loop keeps ticking through
            // gaps between players.
            mediaHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Maps Bluetooth connections to the headset handlers: connected restarts through startContent
     * and disconnected stops through stopContent.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing extra defaults to BluetoothAdapter.ERROR, and that and the connecting
                // and disconnecting states fall through the switch with no action.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        startContent();
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        stopContent();
                        break;
                }
            }
        }
    };
}
