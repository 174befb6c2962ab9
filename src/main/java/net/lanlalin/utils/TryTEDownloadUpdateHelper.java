/*
 * Drives a small now-playing and downloading widget inside a sliding-up panel. It shows a movie's
 * thumbnail, title and language, and a background thread polls DownloadManager each second to move
 * a progress wheel. Once the track file exists and a wired headset or Bluetooth A2DP output is
 * present, it hands the movie to the sync helper. State is shared through SharedPreferences keys
 * (movie_in_sync, currently_playing_movie, movie_downloading, the download reference and the
 * wired-headset flag) and through currentMoviePost, which updateMovieContent must set before
 * startSync, updateDownloadedMovie or updateData are used. Confirmation dialogs call back into
 * onPositiveClick and onNegativeClick, matched by the id each dialog was opened with.
 */
package net.lanlalin.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MoviePost;
import net.lanlalin.view.ProgressWheel;

public class TryTEDownloadUpdateHelper implements View.OnClickListener, CustomUtilDialogListener {

    private static final int MINIMUM_BATTERY_ALLOWED = 40;
    /**
     * Written by checkStatus on the polling thread and read later by the toast runnable it posts.
     * It is reset to null before each lookup, so a reason code outside the switch leaves it null.
     */
    private String reasonText;
    private View downloadingParentView;
    private long movieID;
    /**
     * Stays -1 until alertForFileDeleted records the movie whose track file was missing, together
     * with its language.
     */
    private long movieIdToDelete = -1;
    private String movieLangToDelete = null;
    /**
     * True while the headset dialog is pending. checkDownloadAndStartSync retries only in that
     * state, and both a positive click on dialog 9046 and a successful headset check in startSync
     * clear it.
     */
    private boolean isHeadSetPopUp = false;
    /**
     * Set by showPseduoOnProgress and cancelled by updateUIOnDownloading when a download is
     * cancelled.
     */
    private CountDownTimer downloadTimer;

    private DownloadManager manager;
    private Activity activity;
    private DisplayImageOptions options;
    private TryTESyncHelper tryTESyncHelper;
    private SlidingUpPanelLayout panelLayout;
    /**
     * The post most recently passed to updateMovieContent. startSync, initializeSyncProcess,
     * cancelOnGoingDownload and updateDownloadedMovie read it, and updateData takes its language
     * text from it.
     */
    private MoviePost currentMoviePost;
    private ProgressDialog progressDialog;
    private View scrollView;
    private ImageView curPlayingMovieThumb;
    private ImageView playIcon;

    private ImageView stopSyncIcon;
    private TextView curPlayingMovieText;
    private TextView curPlayingMovieLanguageText;
    private TextView downloadingText;
    private ProgressWheel progressWheel;
    private RelativeLayout downloadingProgressParent;
    private ArrayList<Long> status;
    /**
     * Each MyThread compares itself with this field on every pass, so replacing or nulling it ends
     * the older loop. It is volatile so the polling thread sees the change.
     */
    private volatile MyThread thread;
    /**
     * Set true when MyThread starts. It is cleared on success, on failure and on cancel, and
     * onBackPressed reads it to choose between asking to cancel and finishing the screen.
     */
    private boolean isDownloading = false;
    private SwitchCompat autoCompleteSwitch;

    private GetCurrentLocation userCurrentLocation;
    TryTECompleteListener completeListener;

    private View viewOverDownload;

    private AudioManager mAudioManager;
    private View darkOverlayScreen;
    private ImageButton closeButton;
    /**
     * The downloaded-movie record loaded from DBStore. updateMovieContent resets it to null when
     * nothing is playing.
     */
    private MoviePost currentlyPlayingMovie;


    public TryTEDownloadUpdateHelper(Activity context, View parentView, DisplayImageOptions imageOptions, SlidingUpPanelLayout slidingUpPanelLayout, TryTESyncHelper syncHelper, View scrollView, SwitchCompat autoCompleteSwitch, View darkOverlayScreen,ImageButton closeButton,TryTECompleteListener completeListener) {
        // DownloadManager service kept for the polling thread, which queries it each second and
        // removes failed downloads through it.
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        this.activity = context;
        this.options = imageOptions;
        this.tryTESyncHelper = syncHelper;
        this.panelLayout = slidingUpPanelLayout;
        this.downloadingParentView = parentView;
        this.scrollView = scrollView;
        this.autoCompleteSwitch = autoCompleteSwitch;
        this.darkOverlayScreen = darkOverlayScreen;
        this.closeButton=closeButton;
        this.completeListener=completeListener;
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);


        curPlayingMovieThumb = (ImageView) parentView.findViewById(R.id.HS_cur_playing_movie_thumb);
        playIcon = (ImageView) parentView.findViewById(R.id.HS_cur_play__btn);
        stopSyncIcon = (ImageView) parentView.findViewById(R.id.HS_cancel_sync);
        progressWheel = (ProgressWheel) parentView.findViewById(R.id.progress_wheel);
        downloadingProgressParent = (RelativeLayout) parentView.findViewById(R.id.cancel_layout);
        // Kept only as a local because it needs nothing beyond its click listener.
        ImageView downloadingCancelButton = (ImageView) parentView.findViewById(R.id.HS_cur_downloading_cancel_btn);
        viewOverDownload = (View) parentView.findViewById(R.id.buttons_layout);

        // The three download-related views and the cancel button all reach the same
        // cancel-confirmation path in onClick.
        playIcon.setOnClickListener(this);
        stopSyncIcon.setOnClickListener(this);
        progressWheel.setOnClickListener(this);
        downloadingProgressParent.setOnClickListener(this);
        downloadingCancelButton.setOnClickListener(this);


        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
        Typeface typeterm = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Italic.ttf");

        curPlayingMovieText = (TextView) parentView.findViewById(R.id.HS_cur_playing_movie_text);
        curPlayingMovieText.setTypeface(typeface);
        downloadingText = (TextView) parentView.findViewById(R.id.dowloading_text);
        downloadingText.setTypeface(typeterm);
        curPlayingMovieLanguageText = (TextView) parentView.findViewById(R.id.HS_cur_playing_language);
        curPlayingMovieLanguageText.setTypeface(typeface);

        userCurrentLocation = new GetCurrentLocation(context);
    }

    /**
     * The play icon's visibility serves as the downloaded flag. onDownloadComplete and the playing
     * branch of initPlayingWidget make it visible, so this result holds only while those UI
     * updates stay in step with the file.
     */
    private boolean isMovieDownloaded() {
        return playIcon != null && playIcon.getVisibility() == View.VISIBLE;
    }

    /**
     * Restores the widget when the screen opens. If audio is not playing, a stored movie_in_sync
     * id above zero shows the syncing state with the stop icon and a collapsed, touch-locked
     * panel. If that id has no DB record, the id is reset to 0 and AutServ is stopped. If audio is
     * playing, the movie under currently_playing_movie is shown with the play icon and touch
     * enabled.
     */
    public void initPlayingWidget() {
        if (MusicService.mediaPlayer == null || !MusicService.isPlaying()) {
            long movieIdInSync = Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:movie_in_sync");
            if (movieIdInSync > 0) {
                currentlyPlayingMovie = DBStore.getInstance(activity).getDownloadedMovie(movieIdInSync);

                if (currentlyPlayingMovie != null) {
                    downloadingProgressParent.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    stopSyncIcon.setVisibility(View.VISIBLE);
                    updateData(currentlyPlayingMovie, false);
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    panelLayout.setTouchEnabled(false);
                    tryTESyncHelper.enablePanel(currentlyPlayingMovie);

                    downloadingText.setVisibility(View.VISIBLE);
                    downloadingText.setText(activity.getResources().getString(R.string.syncing_text) + "  ");
                } else {
                    // Clears the stale sync id so the next call does not look it up again.
                    Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:movie_in_sync", 0L);
                    activity.stopService(new Intent(activity, AutServ.class));
                }
            }
        } else {
            currentlyPlayingMovie = DBStore.getInstance(activity).getDownloadedMovie(Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:currently_playing_movie"));
            downloadingProgressParent.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            stopSyncIcon.setVisibility(View.GONE);
            downloadingText.setVisibility(View.GONE);
            updateData(currentlyPlayingMovie, false);
            panelLayout.setTouchEnabled(true);
            tryTESyncHelper.updateMovieImage(currentlyPlayingMovie.getThumbnail_images().getFull().getUrl(), options, playIcon);
            tryTESyncHelper.enablePanel(currentlyPlayingMovie);
        }

    }


    /**
     * A null post is ignored. The post is stored before either early return, so startSync can
     * still use it while a sync is running or audio is playing; in those cases the widget is left
     * as it is.
     */
    public void updateMovieContent(MoviePost moviePost) {
        if (moviePost != null) {
            panelLayout.setTouchEnabled(false);
            currentMoviePost = moviePost;
            Logger.log("TAG", "CURRENT POST: " + currentMoviePost.getId() + " : " + currentMoviePost.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            long movieIdInSync = Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:movie_in_sync");
            if (movieIdInSync > 0) {//to check already syncing or not.
                return;
            }
            if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                return;
            } else {
                currentlyPlayingMovie = null;
                panelLayout.setTouchEnabled(false);
            }
            // For example, with no sync and nothing playing but movie_downloading true, the widget
            // shows the progress wheel and InitUpdate starts polling. With the flag false, the
            // panel is hidden instead.
            if (Utility.getBooleanValueFromSharedPrefernce(activity, "movie_downloading")) {
                downloadingProgressParent.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                stopSyncIcon.setVisibility(View.GONE);
                updateData(moviePost, true);
                InitUpdate(moviePost);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                if (scrollView != null) {
                    // Undoes the bottom padding that updateData adds for the collapsed widget.
                    scrollView.setPadding(0, scrollView.getPaddingTop(), 0, 0);
                }
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
            if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                panelLayout.setTouchEnabled(true);
            } else {
                panelLayout.setTouchEnabled(false);
            }
        }
    }
    /**
     * Shows the same downloading UI as updateMovieContent, but checks no preference and starts no
     * polling thread.
     */
    public void showPseduoDownloadingView(MoviePost moviePost) {
        showDownloadingToolTip();
        downloadingProgressParent.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);
        stopSyncIcon.setVisibility(View.GONE);
        updateData(moviePost, true);
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Opens dialog 9046. OK re-checks the headset and retries startSync, and Exit finishes the
     * screen. Nothing opens if another common dialog is already showing.
     */
    private void alertForHeadSet() {
        //Check Before open Dialog
        if (!Utility.isCommonUtilDialogShowing()) {

            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(activity.getResources().getString(R.string.first_demo_connect_headset_heading));
            commonUtilDialogParams.setMessage(activity.getResources().getString(R.string.first_demo_connect_headset_message));
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            commonUtilDialogParams.setNegativeBtnText(activity.getResources().getString(R.string.exit_button));
            commonUtilDialogParams.setId(9046);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * Reloads the DB record for currentMoviePost's id, so currentMoviePost must be set first. This
     * is skipped while audio is playing.
     */
    public void updateDownloadedMovie() {
        if (MusicService.mediaPlayer == null || !MusicService.isPlaying()) {
            currentlyPlayingMovie = DBStore.getInstance(activity).getDownloadedMovie(currentMoviePost.getId());
            updateData(currentlyPlayingMovie, false);
        }
    }

    /**
     * Creates a dialog only when none exists, so a second call with a new message is ignored until
     * dismissProgress nulls the field.
     */
    public void initializeAndShowProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Retry hook that acts only after startSync raised the headset dialog, and only once the play
     * icon marks the file as downloaded.
     */
    public void checkDownloadAndStartSync() {
        if (isHeadSetPopUp) {
            boolean isFileDownloaded = isMovieDownloaded();//start sync only if the movie is downloaded
            if (isFileDownloaded) {
                startSync();
            }
        }
    }

    /**
     * Order of checks: a missing post shows an error dialog, a missing headset shows the headset
     * dialog behind the dark overlay, and a missing track file shows the file-deleted dialog. Only
     * when all three pass does the sync start.
     */
    public void startSync() {
        Logger.log("TAG","IN START SYNC",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        if (currentMoviePost == null) {
            Utility.alertDialog("Error", activity.getResources().getString(R.string.general_server_error), activity, this);
            return;
        }
        if (!Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged") && !mAudioManager.isBluetoothA2dpOn()) {
            isHeadSetPopUp = true;
            Logger.log("TAG", "HEADSET OUT", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            darkOverlayScreen.setVisibility(View.VISIBLE);

            alertForHeadSet();
        } else {
            isHeadSetPopUp = false;
            Logger.log("TAG", "HEADSET IN", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // For example, id 42 gives <filesDir>/track_42.mp3. MyThread passes the same
            // track_<id>.mp3 name to Utility.updateContentValue on success.
            String namePart = "track_" + currentMoviePost.getId() + ".mp3";
            String filePathandName = activity.getFilesDir().getAbsolutePath() + "/" + namePart;
            File f = new File(filePathandName);
            if (f.exists()) {
                Logger.log("TAG", "FILE EXISTS", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                initializeSyncProcess();
            } else {
                // This uses currentlyPlayingMovie, falling back to currentMoviePost when it is null
                // because updateMovieContent ran while nothing was playing.
                MoviePost deletedMovie = currentlyPlayingMovie != null ? currentlyPlayingMovie : currentMoviePost;
                alertForFileDeleted(deletedMovie.getId(), deletedMovie.getMovieDownloadedLanguage());
            }
        }
    }

    /**
     * Any progress dialog is dismissed first, so it goes away even when the guard returns. A valid
     * post then has its image set on the play icon, the overlay and close button hidden, the panel
     * expanded and the movie handed to the sync helper.
     */
    private void initializeSyncProcess() {
        dismissProgress();
        if (currentMoviePost == null || currentMoviePost.getId() <= 0) {
            Logger.log("TAG", "NOT=ANYWHERE", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            return;
        }
        Logger.log("TAG", "IS=ANYWHERE", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        if (tryTESyncHelper != null) {
            Utility.setAudioFocusLsitener(activity);
            tryTESyncHelper.updateMovieImage(currentMoviePost.getThumbnail_images().getFull().getUrl(), options, playIcon);
            darkOverlayScreen.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            tryTESyncHelper.updateMovie(currentMoviePost);
            Logger.log("TAG", "FINALLY EXPANDED", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        }
    }


    /**
     * The id and language are stored only when the dialog actually opens. Confirming dialog 9007
     * hides the panel.
     */
    private void alertForFileDeleted(long movieId, String movieDownloadedLanguage) {
        //Check Before open Dialog
        if (!Utility.isCommonUtilDialogShowing()) {
            movieIdToDelete = movieId;
            movieLangToDelete = movieDownloadedLanguage;
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(activity.getResources().getString(R.string.movie_deleted_heading));
            commonUtilDialogParams.setMessage(activity.getResources().getString(R.string.movie_deleted_message));
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            commonUtilDialogParams.setNegativeBtnText(activity.getResources().getString(R.string.cancel));
            commonUtilDialogParams.setId(9007);

            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * Thumbnail and title come from moviePost, but the language line reads the first audio track
     * of currentMoviePost. That post must therefore be set and carry at least one track. A null
     * moviePost leaves the widget unchanged.
     */
    private void updateData(MoviePost moviePost, boolean isMovieDownloading) {

        if (moviePost == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(moviePost.getThumbnail_images().getFull().getUrl(), curPlayingMovieThumb, options, null);
        // Html.fromHtml turns markup and entities into plain text, for example "Tom &amp; Jerry"
        // becomes "Tom & Jerry".
        String title = Html.fromHtml(moviePost.getTitle()).toString();
        curPlayingMovieText.setText(title);

        // Bottom padding equal to small_widget_height is added here. updateMovieContent and
        // cancelOnGoingDownload set it back to zero when the panel hides.
        int widgetHeight = (int) activity.getResources().getDimension(R.dimen.small_widget_height);
        if (scrollView != null)
            scrollView.setPadding(0, scrollView.getPaddingTop(), 0, widgetHeight);

        if (isMovieDownloading) {
            String languageText = currentMoviePost.getCustom_fields().getAudio_tracks().get(0).getLanguage() + " " + activity.getResources().getString(R.string.translation_text);
            curPlayingMovieLanguageText.setText(languageText);
            downloadingText.setText(activity.getResources().getString(R.string.downloading_text));
            downloadingText.setVisibility(View.VISIBLE);
        } else {
            downloadingText.setVisibility(View.GONE);
            String languageText = currentMoviePost.getCustom_fields().getAudio_tracks().get(0).getLanguage() + " " + activity.getResources().getString(R.string.translation_text);
            curPlayingMovieLanguageText.setText(languageText);
        }
    }

    /**
     * Tooltip 5005 is removed by onDownloadComplete and by updateUIOnDownloading.
     */
    public void showDownloadingToolTip() {
        Utility.showToolTip(activity, viewOverDownload, activity.getResources().getString(R.string.show_tooltip_for_getting_movie), 5005, Tooltip.Gravity.TOP);

    }

    /**
     * Clearing the flag before replacing the thread lets the old loop end after its current sleep.
     * The new thread sets the flag back to true at its start, but an old thread also stops once it
     * is no longer the current thread. A running download keeps the movie id it started with.
     */
    private void InitUpdate(MoviePost moviePost) {
        showDownloadingToolTip();

        // Dropping the reference also stops the thread, as does the cleared flag.
        long downloadMovieId = moviePost.getId();
        if (thread != null) {
            if (thread.isAlive()) {
                // For example, if the thread for movie 42 is still alive and post 57 arrives, the
                // new thread keeps polling with 42 and saves track_42.mp3.
                downloadMovieId = thread.movieId;
            }
            isDownloading = false;
            thread = null;
        }

        // The new thread reads the same stored download reference, so it resumes watching the
        // existing download rather than starting one.
        thread = new MyThread(downloadMovieId);
        thread.start();
    }

    /**
     * Routes widget taps. The play button toggles play or pause while audio is playing and
     * otherwise hides tooltip 5006 and calls startSync. The cancel targets open dialog 9015.
     * Stop-sync ends the sync and rebuilds the widget.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.HS_cur_play__btn:
                 if (MusicService.mediaPlayer != null  && MusicService.isPlaying()) {
                    if (tryTESyncHelper != null) {
                        tryTESyncHelper.activatePlayPauseBtn();
                        panelLayout.setTouchEnabled(false);
                    }
                } else {
                     Utility.hideToolTip(5006);
                     Logger.log("TAG","CHECK WARNING",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    startSync();
                }
                break;
            case R.id.HS_cur_downloading_cancel_btn:
            case R.id.cancel_layout:
            case R.id.progress_wheel:
                doActionOnDownloading();
            break;
            case R.id.HS_cancel_sync:
                // Stops the sync service and zeroes movie_in_sync before updateMovieContent runs,
                // so that call no longer returns early at the sync check.
                activity.stopService(new Intent(activity, AutServ.class));
                Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:movie_in_sync", 0L);
                playIcon.setVisibility(View.VISIBLE);
                stopSyncIcon.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                // Restores the downloading label, since initPlayingWidget may have replaced it
                // with the syncing text.
                downloadingText.setText(activity.getResources().getString(R.string.downloading_text));
                if (autoCompleteSwitch != null) {
                    autoCompleteSwitch.setChecked(false);
                }
                updateMovieContent(currentMoviePost);
                break;
        }

    }

    /**
     * Polls DownloadManager once a second for the reference stored under
     * "lanlalin:try_te_url_reference". It stops on success, on failure, when isDownloading
     * is cleared from outside, or when it is no longer the current thread. The flag is not
     * volatile, so the loop may not see that change promptly.
     */
    private class MyThread extends Thread {
        private final long movieId;

        MyThread(long movieId) {
            this.movieId = movieId;
        }

        /**
         * Each pass makes a single query, updates the UI or ends the loop, then sleeps one second.
         */
        public void run() {
            // InitUpdate clears the flag before building the new thread, so setting it here
            // reopens the loop for this thread.
            isDownloading = true;
            while (isDownloading && thread == this) {
                try {
                    // The reference is re-read on every pass, so a reference stored elsewhere
                    // while polling is picked up without a restart.
                    long downloadReference = Utility.getLongValueFromSharedPrefernce(activity, "lanlalin:try_te_url_reference");
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadReference);
                    Cursor cursor = manager.query(query);
                    int percent = 0;

                    // When the query returns no row, the cursor is closed and polling continues
                    // until the flag or the thread handle changes.
                    if (cursor.moveToFirst()) {
                        final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // On success, the local URI and track name go to
                        // Utility.updateContentValue, movie_downloading is cleared, the play UI is
                        // shown and the loop ends.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            Log.d("TAG", "Download Title::::::" + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

                            String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            String namePart = "track_" + movieId + ".mp3";
                            Utility.updateContentValue(activity, fileUri, namePart);
                            Utility.saveBooleanValueInSharedPrefrence(activity, "movie_downloading", false);
                            onDownloadComplete();
                            isDownloading = false;
                        } else if (checkStatus(cursor)) {
                            // The 100L multiplier makes the product a long, so an int byte count
                            // times 100 cannot overflow for files over about 21 MB. For example,
                            // 512 KB of 2048 KB gives 25, and the wheel receives 90.
                            percent = (int) (bytes_downloaded * 100L / bytes_total);

                            final int dl_progress = percent;
                            // Views may be touched only on the main thread, so progress is posted
                            // there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressWheel != null) {
                                        progressWheel.setProgress((int) (dl_progress * 3.6));
                                    }
                                }
                            });
                        } else {
                            // On failure, the download is removed from DownloadManager, the
                            // downloading flag is cleared and the panel is hidden on the main
                            // thread.
                            manager.remove(downloadReference);
                            Utility.saveBooleanValueInSharedPrefrence(activity, "movie_downloading", false);
                            isDownloading = false;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (panelLayout != null) {
                                        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                                    }
                                }
                            });
                        }
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException exceptionInterruptedException) {
                    this.run();
                } catch (ConcurrentModificationException exception) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException exceptionInterruptedException) {
                        this.run();
                    }
                }
            }
        }
    }

    /**
     * Maps a failed row's reason code to a localized string and posts a long toast on the main
     * thread. Every other status returns true with no side effect besides resetting reasonText.
     */
    private boolean checkStatus(Cursor currentCursor) {
        int status = currentCursor.getInt(currentCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = currentCursor.getInt(currentCursor.getColumnIndex(DownloadManager.COLUMN_REASON));

        reasonText = null;
        if (status == DownloadManager.STATUS_FAILED) {

            switch (reason) {
                case DownloadManager.ERROR_CANNOT_RESUME:
                    reasonText = activity.getResources().getString(R.string.reason_cannot_resume);
                    break;
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                    reasonText = activity.getResources().getString(R.string.reason_deveice_not_found);

                    break;
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    reasonText = activity.getResources().getString(R.string.reason_file_already_exist);

                    break;
                case DownloadManager.ERROR_FILE_ERROR:
                    reasonText = activity.getResources().getString(R.string.reason_file_error);
                    break;
                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                    reasonText = activity.getResources().getString(R.string.reason_http_error);
                    break;
                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    reasonText = activity.getResources().getString(R.string.reason_insuffiecient_space);
                    break;
                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                    reasonText = activity.getResources().getString(R.string.reason_too_many_redirects);
                    break;
                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                    reasonText = activity.getResources().getString(R.string.reason_unhandeled_exception);
                    break;
                case DownloadManager.ERROR_UNKNOWN:
                    reasonText = activity.getResources().getString(R.string.reason_unknown);
                    break;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(activity, activity.getResources().getString(R.string.download_fails_text) + " : " + reasonText, Toast.LENGTH_LONG).show();

                }
            });
            return false;
        }
        return true;
    }

    /**
     * Does nothing without a valid current post or while no download reference is stored (0).
     * Otherwise it stops polling, hides the panel, clears its padding and removes the download.
     */
    private void cancelOnGoingDownload() {

        if(currentMoviePost==null || currentMoviePost.getId()<=0){
            Logger.log("TAG","DWNHLPR-MOVIER-NULL: "+(currentMoviePost == null ? "null" : currentMoviePost.getId()), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            return;
        }

        long preferenceReference = Utility.getLongValueFromSharedPrefernce(activity, "lanlalin:try_te_url_reference");
        if (preferenceReference == 0) {
            return;
        }

        // Same stop pattern as InitUpdate: clearing the flag and nulling the handle both end the
        // poll loop.
        if (thread != null) {
            isDownloading = false;
            thread = null;
        }
        if (panelLayout != null)
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (scrollView != null)
            scrollView.setPadding(0, scrollView.getPaddingTop(), 0, 0);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(preferenceReference);
        // Clearing movie_downloading makes a later updateMovieContent hide the panel instead of
        // showing progress.
        Utility.saveBooleanValueInSharedPrefrence(activity, "movie_downloading", false);
        updateUIOnDownloading();
    }

    /**
     * Each id matches the dialog that opened it: 9007 is the missing file, 9046 the headset prompt
     * and 9015 the cancel confirmation.
     */
    @Override
    public void onPositiveClick(int id, String txtFiledText) {
        switch (id) {
            //Dismiss Dialog
            case 9000:
                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9007:
                Utility.dismissCommonUtilDialog(activity);
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;

            case 9046:
                // Cleared before re-checking the headset. If it is still absent,
                // checkDownloadAndStartSync will not retry until startSync raises the dialog
                // again.
                isHeadSetPopUp=false;
                Utility.dismissCommonUtilDialog(activity);

                Utility.updateDeviceBrightness(activity);

                boolean bluetoothA2dpOn = mAudioManager.isBluetoothA2dpOn();
                if (Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged")||bluetoothA2dpOn) {
                    startSync();
                }
                break;
            case 9015:
                Utility.dismissCommonUtilDialog(activity);

                // Confirming dialog 9015 cancels the running download.
                cancelOnGoingDownload();
                break;
        }
    }

    /**
     * Cancels any pseudo-progress timer, hides the overlay and both tooltips, and sends
     * ACTION_DOWNLOADING_CANCELLED through LocalBroadcastManager, so only receivers in this
     * process get it.
     */
    private void updateUIOnDownloading() {

        if (downloadTimer != null) {
            downloadTimer.cancel();
        }

        darkOverlayScreen.setVisibility(View.GONE);
        Utility.hideToolTip(5005);
        Utility.hideToolTip(5006);
        Intent downloadCancelIntent = new Intent("ACTION_DOWNLOADING_CANCELLED");
        downloadCancelIntent.putExtra("success", "downloading has been cancelled");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(downloadCancelIntent);
    }

    /**
     * Fakes progress for about 3.4 seconds. Ticks arrive roughly every 100 ms, each adding 10, so
     * the wheel climbs toward about 330 before onFinish shows the downloaded state.
     */
    public void showPseduoOnProgress() {
        downloadTimer = new CountDownTimer(3400, 100) {
            int progrs = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                progressWheel.setProgress(progrs);
                progrs += 10;
            }

            @Override
            public void onFinish() {
                if (activity != null)
                    onDownloadComplete();
            }
        }.start();
    }

    /**
     * Only 9046 does more than dismiss: choosing Exit on the headset prompt finishes the screen
     * through the listener.
     */
    @Override
    public void onNegativeClick(int id) {
        switch (id) {
            //Dismiss Dialog
            case 9000:

                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9007:

                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9046:
                Utility.dismissCommonUtilDialog(activity);
                completeListener.finishScreen();
                break;
            case 9015:
            case 9036:
                Utility.dismissCommonUtilDialog(activity);
                break;
        }
    }

    /**
     * Posted to the main thread because MyThread calls this from its background loop. Making the
     * play icon visible is also what isMovieDownloaded later reads. Tooltip 5005 is swapped for
     * the play tooltip 5006.
     */
    private void onDownloadComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadingParentView != null) {
                    downloadingProgressParent.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    downloadingText.setVisibility(View.GONE);
                    Utility.hideToolTip(5005);
                    Utility.showToolTip(activity, viewOverDownload, activity.getResources().getString(R.string.show_tooltip_for_play_movie), 5006, Tooltip.Gravity.TOP);
                }
            }
        });
    }

    /**
     * Opens the cancel confirmation with id 9015, whose positive answer calls
     * cancelOnGoingDownload. Nothing happens if another common dialog is already showing.
     */
    private void doActionOnDownloading() {
        //Check Before open Dialog
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
            commonUtilDialogParams.setContext(activity);
            commonUtilDialogParams.setTitle(activity.getResources().getString(R.string.cancel_download_heading));
            commonUtilDialogParams.setMessage(activity.getResources().getString(R.string.cancel_download_message));
            commonUtilDialogParams.setListener(this);
            commonUtilDialogParams.setPositiveBtnText(activity.getResources().getString(R.string.alert_positive_text));
            commonUtilDialogParams.setNegativeBtnText(activity.getResources().getString(R.string.alert_negative_text));
            commonUtilDialogParams.setId(9015);
            Utility.openCommonUtilDialog(commonUtilDialogParams);
        }
    }

    /**
     * While the polling flag is set, back asks whether to cancel the download instead of leaving
     * the screen.
     */
    public void onBackPressed() {
        if (isDownloading) {
            doActionOnDownloading();
        } else {
            completeListener.finishScreen();

        }
    }
}
