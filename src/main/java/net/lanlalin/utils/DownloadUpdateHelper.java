/*
 * Drives the bottom "now playing" widget of a sliding panel for one selected movie, showing its
 * downloading, downloaded, prebooked, playing or syncing state, and starts the audio sync. Screens
 * call updateMovieContent or initPlayingWidget, which read the movie's status from DBStore and
 * shared preferences and set icons, texts and panel state; a downloading movie also starts a
 * one-second polling thread. Tapping play runs a battery check, runtime permissions, a file
 * existence check and a single location fix, then initializeSyncProcess chooses between an in-app
 * sync, the background AutServ service, a headset prompt or a too-early notice from show time and
 * distance to the theater. Dialog ids set here come back through onPositiveClick and
 * onNegativeClick, while fields such as currentMoviePost, currentlyPlayingMovie and syncLocation
 * carry state between these steps.
 */
package net.lanlalin.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.view.ProgressWheel;

/**
 * Listens both to clicks on the widget's views and to the common dialog callbacks. Each dialog it
 * opens carries a numeric id, and both dialog callbacks switch on those ids. It holds view
 * references and per-movie state, so one instance serves one widget view.
 */
public class DownloadUpdateHelper implements android.view.View.OnClickListener, CustomUtilDialogListener {
    private Activity activity;
    private View downloadingParentView;
    private DisplayImageOptions options;
    private SlidingUpPanelLayout panelLayout;
    /**
     * Receives thumbnail and content updates and the chosen movie when an in-app sync starts;
     * startFinalSync changes only preference flags when it is null.
     */
    private SyncHelper syncHelper;
    private DownloadManager manager;

    private ImageView curPlayingMovieThumb;

    private ImageView downloadIcon;
    private ImageView playIcon;
    private ImageView stopSyncIcon;
    /**
     * Movie last passed to updateMovieContent, kept even when that call returns early; the click
     * handlers, the cancel dialog, the polling thread and UpdateMovieStatus all work on its id.
     */
    private MoviePost currentMoviePost;

    private TextView curPlayingMovieText;
    /**
     * Location helper started in startSync to get one fix and stopped once a usable fix arrives.
     */
    private GetCurrentLocation userCurrentLocation;
    private TextView downloadingText;
    private ProgressWheel progressWheel;


    private TextView curPlayingMovieLanguageText;
    private View scrollView;
    private SwitchCompat autoCompleteSwitch;
    private DownloadInitListener listner;
    private ProgressDialog progressDialog;
    private RelativeLayout progressBar;
    private RelativeLayout noConnectionLayout;
    private LayoutParams noConnectRelativeParams;
    private AudioManager mAudioManager;
    /**
     * Fix captured by initializeSyncProcess; startFinalSync and startServ read its latitude,
     * longitude and accuracy, so they must only run after it has been set.
     */
    private Location syncLocation;
    /**
     * Set by checkStatus and read later inside a Runnable posted to the UI thread, which is why it
     * lives in a field rather than a local.
     */
    private String reasonText;
    /**
     * Movie and language to delete if the user confirms dialog 9007; -1 and null mean nothing is
     * pending, and the delete runs only for an id above 0 and a non-empty language.
     */
    private long movieIdToDelete = -1;
    private String movieLangToDelete = null;
    private RelativeLayout downloadingProgressParent;
    /**
     * Downloaded row the sync acts on; startSync returns at once while it is null, and
     * initializeSyncProcess reloads it from DBStore before checking show time and theater.
     */
    private MoviePost currentlyPlayingMovie;
    /**
     * Current download polling thread; InitUpdate replaces it and the cancel dialog stops it by
     * clearing its loop flag.
     */
    private MyThread thread;
    /**
     * Battery level from the last checkBatteryAndShowWarning call, 99 until one runs;
     * startFinalSync writes it into the sync log string.
     */
    private int batteryPercent = 99;
    /**
     * Below this level the play button asks for confirmation unless the phone is plugged in: 39
     * warns, 40 goes straight on.
     */
    private static final int MINIMUM_BATTERY_ALLOWED = 40;

    /**
     * Looks up every widget view by id inside downloadingParentView, so that view must contain all
     * of them. Six views, including the progress wheel and its parent layout, are routed to this
     * class's onClick. progressBar may be null, in which case the progress methods fall back to a
     * dialog; the cancel path skips the margin reset when noConnectionLayout or its params are
     * null.
     */
    public DownloadUpdateHelper(Activity activity, View downloadingParentView, DisplayImageOptions options, SlidingUpPanelLayout panelLayout, SyncHelper syncHelper, View scrollView, SwitchCompat autoCompleteSwitch, DownloadInitListener listner, RelativeLayout progressBar, RelativeLayout noConnectionLayout, LayoutParams noConnectRelativeParams) {
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.activity = activity;
        this.options = options;
        this.syncHelper = syncHelper;
        this.panelLayout = panelLayout;
        this.downloadingParentView = downloadingParentView;
        this.scrollView = scrollView;
        this.autoCompleteSwitch = autoCompleteSwitch;
        this.listner = listner;
        this.progressBar = progressBar;
        this.noConnectionLayout = noConnectionLayout;
        this.noConnectRelativeParams = noConnectRelativeParams;

        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        curPlayingMovieThumb = (ImageView) downloadingParentView.findViewById(R.id.HS_cur_playing_movie_thumb);
        playIcon = (ImageView) downloadingParentView.findViewById(R.id.HS_cur_play__btn);
        downloadIcon = (ImageView) downloadingParentView.findViewById(R.id.HS_download__btn);
        stopSyncIcon = (ImageView) downloadingParentView.findViewById(R.id.HS_cancel_sync);
        progressWheel = (ProgressWheel) downloadingParentView.findViewById(R.id.progress_wheel);
        downloadingProgressParent = (RelativeLayout) downloadingParentView.findViewById(R.id.cancel_layout);
        ImageView cancelBtn = (ImageView) downloadingParentView.findViewById(R.id.HS_cur_downloading_cancel_btn);
        playIcon.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        stopSyncIcon.setOnClickListener(this);
        progressWheel.setOnClickListener(this);
        downloadingProgressParent.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Fonts come from the app's assets folder: the medium face is used for the title and
        // language line, the italic one for the status line.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tf_italic = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Italic.ttf");
        curPlayingMovieText = (TextView) downloadingParentView.findViewById(R.id.HS_cur_playing_movie_text);
        curPlayingMovieText.setTypeface(tf);
        downloadingText = (TextView) downloadingParentView.findViewById(R.id.dowloading_text);
        downloadingText.setTypeface(tf_italic);
        curPlayingMovieLanguageText = (TextView) downloadingParentView.findViewById(R.id.HS_cur_playing_language);
        curPlayingMovieLanguageText.setTypeface(tf);
        userCurrentLocation = new GetCurrentLocation(activity);
    }

    /**
     * Shows the idle play state for the given movie and loads its full thumbnail into the play
     * icon; the post and its thumbnail chain must be non-null, since nothing here checks them.
     */
    public void updateIcon(MoviePost post) {
        this.currentlyPlayingMovie = post;
        stopSyncIcon.setVisibility(View.GONE);
        downloadingText.setVisibility(View.GONE);
        syncHelper.updateMovieImage(currentlyPlayingMovie.getThumbnail_images().getFull().getUrl(), options, playIcon);
    }

    /**
     * Restores the widget from saved state, for example when a screen is rebuilt. While
     * MusicService is playing, the playing movie's id is read from preferences and the play state
     * is shown with touch enabled; otherwise a positive sync id shows the syncing state with the
     * panel collapsed and touch locked.
     */
    public void initPlayingWidget() {
        if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
            long moiveId = Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:currently_playing_movie");
            MoviePost post = DBStore.getInstance(activity).getDownloadedMovie(moiveId);
            this.currentlyPlayingMovie = post;
            // currentlyPlayingMovie is already set to null here, so a saved id without a
            // downloaded row leaves nothing for startSync to act on.
            if (post == null) return;
            downloadingProgressParent.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            stopSyncIcon.setVisibility(View.GONE);
            downloadingText.setVisibility(View.GONE);
            updateData(post, false);
            panelLayout.setTouchEnabled(true);
            // The full thumbnail is loaded into the play icon only when both nested objects exist.
            if (post.getThumbnail_images() != null && post.getThumbnail_images().getFull() != null)
                syncHelper.updateMovieImage(post.getThumbnail_images().getFull().getUrl(), options, playIcon);
            syncHelper.enablePanel(post);
        } else {
            long movieId = Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:movie_in_sync");
            // Zero means no sync is running; the cancel click and the stale-id cleanup below both
            // write 0 to this key.
            if (movieId > 0) {
                MoviePost post = DBStore.getInstance(activity).getDownloadedMovie(movieId);
                this.currentlyPlayingMovie = post;
                if (currentlyPlayingMovie != null) {
                    downloadingProgressParent.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    stopSyncIcon.setVisibility(View.VISIBLE);
                    updateData(post, false);
                    panelLayout.setPanelState(PanelState.COLLAPSED);
                    panelLayout.setTouchEnabled(false);
                    syncHelper.enablePanel(post);
                    downloadingText.setVisibility(View.VISIBLE);
                    downloadingText.setText(activity.getResources().getString(R.string.syncing_text) + "  ");
                } else {
                    // The saved sync id points at no downloaded movie, so it is reset to 0 and the
                    // AutServ service is stopped, keeping the preference and the service in step.
                    Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:movie_in_sync", 0);
                    activity.stopService(new Intent(activity, AutServ.class));
                }
            }
        }
    }

    /**
     * Main entry for showing a movie in the widget. A non-null post is always remembered, but an
     * active sync or playback keeps its own view and the call stops there. Otherwise the DBStore
     * status picks the layout: 2 loads the downloaded row, 1 shows the progress wheel and starts
     * polling, 3 shows the prebooked message, and any other value hides the panel and removes the
     * bottom padding.
     */
    public void updateMovieContent(MoviePost post) {
        if (post != null) {
            Log.d("MYTAG", "post is :::" + post.getTitle());
        } else {
            Log.d("MYTAG", "post is null returning");
            return;
        }
        // Touch is locked first; it is re-enabled at the end only when playback is running.
        panelLayout.setTouchEnabled(false);
        downloadIcon.setVisibility(View.GONE);
        this.currentMoviePost = post;


        // currentMoviePost was stored before these early returns, so later clicks and dialogs
        // still know the selected movie.
        if (Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:movie_in_sync") > 0) {
            Log.d("MYTAG", "Suync movid id is greater than 000");
            return;
        }
        if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
            Log.d("MYTAG", "Media player is returning returnnnnn");
            return;
        }
        // Cleared so that a status without a downloaded row leaves startSync with nothing to sync.
        currentlyPlayingMovie = null;
        panelLayout.setTouchEnabled(false);
        int status = DBStore.getInstance(activity).getMovieStatus(post.getId());
        if (status == 2) {
            Log.d("MYTAG", "movid doownlaodedd view update");
            MoviePost downloadedPost = DBStore.getInstance(activity).getDownloadedMovie(post.getId());
            currentlyPlayingMovie = downloadedPost;
            downloadingProgressParent.setVisibility(View.GONE);
            updateData(downloadedPost, false);
            if (panelLayout.getPanelState() != PanelState.EXPANDED)
                panelLayout.setPanelState(PanelState.COLLAPSED);
            // This preference decides which state a downloaded movie shows: true gives the syncing
            // text and stop icon, false gives the play icon; startFinalSync, the cancel click and
            // the battery check all write false.
            if (Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:music_running_from_background_keyval")) {
                playIcon.setVisibility(View.GONE);
                stopSyncIcon.setVisibility(View.VISIBLE);
                downloadingText.setVisibility(View.VISIBLE);
                downloadingText.setText(activity.getResources().getString(R.string.syncing_text) + "  ");
            } else {
                playIcon.setVisibility(View.VISIBLE);
                stopSyncIcon.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                downloadingText.setText(activity.getResources().getString(R.string.downloading_text));
            }
        } else if (status == 1) {
            Log.d("MYTAG", "movid downloading view update");
            downloadingProgressParent.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            stopSyncIcon.setVisibility(View.GONE);
            updateData(post, true);
            // Starts or restarts the one-second polling thread for this movie's download progress.
            InitUpdate(post);
            panelLayout.setPanelState(PanelState.COLLAPSED);
        } else if (status == 3) {
            Log.d("MYTAG", "movid doownlaodedd view update");
            downloadingProgressParent.setVisibility(View.GONE);
            updateData(post, true);
            if (panelLayout.getPanelState() != PanelState.EXPANDED)
                panelLayout.setPanelState(PanelState.COLLAPSED);

            playIcon.setVisibility(View.GONE);
            stopSyncIcon.setVisibility(View.GONE);
            downloadingText.setVisibility(View.VISIBLE);
            // When a prebooked language is stored it replaces the language line that updateData
            // just wrote.
            String preBookLanguage = DBStore.getInstance(activity).getPreBookedMovieLanguage(post.getId());
            if (preBookLanguage != null && preBookLanguage.length() > 0) {
                curPlayingMovieLanguageText.setText(preBookLanguage + " " + activity.getResources().getString(R.string.translation_text));
            }
            downloadingText.setText(activity.getResources().getString(R.string.prebooked_text_message) + " ");
            // The download button appears only when the post is not itself marked prebook and one
            // of the movie's audio tracks matches the language saved on the prebooked row; for
            // example a prebooked language X with tracks [Y, X] shows it, tracks [Y] keep it
            // hidden.
            if (!post.getCustom_fields().isPre_book()) {
                MoviePost prebookedPost = DBStore.getInstance(activity).getPreBookMovie(post.getId());
                ArrayList<MovieAudioTrack> tracks = DBStore.getInstance(activity).getMovieAudios(post.getId());
                if (tracks != null && tracks.size() > 0) {
                    for (MovieAudioTrack track : tracks) {
                        if (track != null && track.getLanguage().equals(prebookedPost.getMovieDownloadedLanguage()))
                            downloadIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            Log.d("MYTAG", "nothing hide wisger");
            // Zero bottom padding lets the scroll content use the space the hidden panel occupied.
            setSmallWidgetHeight(0);
            panelLayout.setPanelState(PanelState.HIDDEN);
        }
        // Whatever branch ran above, touch on the panel is allowed only during playback.
        if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
            panelLayout.setTouchEnabled(true);
        } else {
            panelLayout.setTouchEnabled(false);
        }
    }

    /**
     * Reserves room at the bottom of the scroll content for the collapsed widget through bottom
     * padding, keeping the top padding and forcing left and right padding to 0.
     */
    private void setSmallWidgetHeight(int height) {
        if (scrollView != null) scrollView.setPadding(0, scrollView.getPaddingTop(), 0, height);
    }

    /**
     * Asks the user to connect headphones through dialog 9001, unless a common dialog is already
     * open. Its OK re-checks the wired-headset flag and Bluetooth A2DP and calls startSync again
     * only if one of them is connected, so the location fix is taken afresh.
     */
    private void alertForHeadSet() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dialogParams = new CommonUtilDialogParams();
            dialogParams.setContext(activity);
            dialogParams.setTitle(activity.getResources().getString(R.string.headset_alert_dialog_heading));
            dialogParams.setMessage(activity.getResources().getString(R.string.headset_alert_dialog_message));
            dialogParams.setListener(this);
            dialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dialogParams.setNegativeBtnText(null);
            dialogParams.setId(9001);
            Utility.openCommonUtilDialog(dialogParams);
        }
    }




    /**
     * Reloads the downloaded row for currentMoviePost and redraws the widget text, with the same
     * sync and playback guards as updateMovieContent so a syncing or playing view is not
     * overwritten.
     */
    public void updateDownloadedMovie() {
        if (Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:movie_in_sync") > 0) {
            Log.d("MYTAG", "Suync movid id is greater than 000");
            return;
        }
        if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
            return;
        }
        if (currentMoviePost == null) {
            return;
        }
        currentlyPlayingMovie = DBStore.getInstance(activity).getDownloadedMovie(currentMoviePost.getId());
        updateData(currentlyPlayingMovie, false);
    }

    /**
     * On API 23 and above record audio, coarse location and fine location must all be granted
     * before startSync runs; if any is missing, all three are requested under request code 91 and
     * the method returns without syncing. Older versions grant these at install time, so it syncs
     * directly.
     */
    private void validateVersionAndStartSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            boolean isAllPermissionAllowded = true;
            int recordPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int locationPermissionCoarse = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int locationPermissionFine = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (recordPermission != PackageManager.PERMISSION_GRANTED || locationPermissionCoarse != PackageManager.PERMISSION_GRANTED || locationPermissionFine != PackageManager.PERMISSION_GRANTED
                    ) {
                isAllPermissionAllowded = false;
            }
            if (!isAllPermissionAllowded) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 91);
                return;
            } else startSync();
        } else {
            startSync();
        }
    }

    /**
     * Uses the inline progressBar when one was passed in, in which case title is not shown.
     * Otherwise it shows a dialog the user cannot cancel; a second call while that dialog exists
     * does nothing, so the first title stays.
     */
    public void initializeAndShowProgress(String title) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(title);
                progressDialog.show();
            }
        }
    }

    /**
     * Mirrors initializeAndShowProgress: hides the inline bar, or dismisses the dialog and clears
     * the field so the next call builds a new one.
     */
    public void dismissProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Starts the sync for currentlyPlayingMovie by asking for one location fix. Both the native
     * file and the index file must exist; if either is missing the user is offered to delete the
     * download instead. The fix arrives in a callback and initializeSyncProcess continues from
     * there, so the rest of the sync runs after this method has returned.
     */
    public void startSync() {
        if (currentlyPlayingMovie == null) {
            return;
        }
        File folderFile = new File(currentlyPlayingMovie.getNativePath());
        File mindTexFVile = new File(currentlyPlayingMovie.getIndexPath());
        if (folderFile.exists() && mindTexFVile.exists()) {
            userCurrentLocation.createLocationRequest();
            initializeAndShowProgress(activity.getResources().getString(R.string.sync_in_progress_title));
            try {
                // Removes any file at files/obk/tex/<movie id> before each sync; an error here is
                // ignored so the sync still goes ahead.
                String absoultePath = activity.getFilesDir() + "/obk/tex/" + currentlyPlayingMovie.getId();
                File file = new File(absoultePath);
                if (file.exists()) file.delete();
            } catch (Exception e) {
            }
            userCurrentLocation.startGettingLocation(new GetCurrentLocation.getLocation() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        // A mock fix stops updates, hides the progress and shows an alert, and no
                        // sync starts.
                        if (location.isFromMockProvider()) {
                            userCurrentLocation.stopGettingLocation();
                            dismissProgress();
                            Utility.alertDialog(activity.getResources().getString(R.string.unknown_location_heading), "Please stop mock locations and try later", activity, DownloadUpdateHelper.this);
                        } else {
                            // Updates are stopped before the fix is handed on to the sync
                            // decision.
                            userCurrentLocation.stopGettingLocation();
                            initializeSyncProcess(location);
                        }
                    } else {
                        // A null fix hides the progress and shows the unknown-location alert.
                        dismissProgress();
                        Utility.alertDialog(activity.getResources().getString(R.string.unknown_location_heading), activity.getResources().getString(R.string.unknown_location_message), activity, DownloadUpdateHelper.this);
                    }
                }
            });
        } else {
            alertForFileDeleted(currentlyPlayingMovie.getId(), currentlyPlayingMovie.getMovieDownloadedLanguage());
        }
    }

    /**
     * Shows dialog 9049 before an in-app sync. The message comes from DBStore for this movie and
     * the saved locale, falling back to the default string when none is stored or it is empty. OK
     * on this dialog leads to startFinalSync if headphones are still connected.
     */
    private void warningAlertForSync() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams dialogParams = new CommonUtilDialogParams();
            dialogParams.setContext(activity);
            dialogParams.setTitle(activity.getResources().getString(R.string.sync_sucess_other_app_heading));
            String currentLanguagePrefernce = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:current_locale_selected");
            String dynamicWarningMessage = DBStore.getInstance(activity).getWarningMessageForMovie(currentlyPlayingMovie.getId(), currentLanguagePrefernce);
            if (dynamicWarningMessage != null && dynamicWarningMessage.length() > 0)
                dialogParams.setMessage(dynamicWarningMessage);
            else
                dialogParams.setMessage(activity.getResources().getString(R.string.sync_sucess_other_app_message));

            dialogParams.setListener(this);
            dialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dialogParams.setNegativeBtnText(null);
            dialogParams.setId(9049);
            Utility.openCommonUtilDialog(dialogParams);
        }
    }

    /**
     * Fills a MemoryInfo from ActivityManager; startFinalSync writes its available, total,
     * threshold and low-memory values into the sync log.
     */
    private MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }


    /**
     * Begins the in-app sync once dialog 9049 is confirmed. It sets the dim, mute and camera flags
     * and clears the background flag, sends the previous sync log, builds a new query-style log
     * string, saves it under two keys, expands the panel and passes the movie to syncHelper. Every
     * step after the flags needs syncHelper, so with a null syncHelper only the flags change.
     */
    private void startFinalSync() {
        Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:is_dim_switch_on", true);
        Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:mute_current_state", true);
        Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:disable_camera_current_state", true);
        Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:music_running_from_background_keyval", false);
        if (syncHelper != null) {
            Utility.setAudioFocusLsitener(activity);
            // Any log left from the previous sync is sent before the new string below overwrites
            // the same key.
            String logParams = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sycn_status_log_time");
            if (logParams != null && logParams.length() > 0) {
                Utility.startLogUpdateService(activity, logParams, false);
            }

            //Update log map
            MemoryInfo mi = null;
            PowerManager powermanager = null;
            String buildOs = "nf";
            // Memory, power manager and app version are optional extras; a failure leaves them
            // null or at the default build_os value, and the log is still written.
            try {
                mi = getAvailableMemory();
                powermanager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                buildOs = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
            // This shows a toast and stops before the builder below, which dereferences
            // currentlyPlayingMovie and syncLocation.
            if (currentlyPlayingMovie == null || currentMoviePost == null || currentMoviePost.getId() < 1) {
                Toast.makeText(activity, "Something went wrong. Please restart and try again", Toast.LENGTH_LONG).show();
                return;
            }
            // Each field starts with "&", so later code can append more fields, as the cancel
            // click does with its own.
            String builder = "&movie_id=" + currentlyPlayingMovie.getId() + "&language_id=" + currentlyPlayingMovie.getMovieDownloadedLanguage() + "&show_time=" + Utility.showtimeStamp(currentlyPlayingMovie.getDownloadedShowTime()) + "&theater_id=" + currentlyPlayingMovie.getTheaterId() + "&play_start_time=" + Utility.timeStamp(System.currentTimeMillis()) + "&play_start_lat=" + syncLocation.getLatitude() + "&play_start_lng=" + syncLocation.getLongitude() + "&play_start_accuracy=" + syncLocation.getAccuracy() + "&build_os=" + buildOs;
            try {
                if (mi != null) {
                    // bytes to GB (about 1 / 2^30)
                    double bytesToGb = Math.pow(10.0, -10.0) * 9.31;
                    // For example 2147483648 available bytes times 9.31e-10 gives about 2.0, which
                    // is written with a GB suffix.
                    double availableGb = mi.availMem * bytesToGb;
                    double totalGb = mi.totalMem * bytesToGb;
                    double thresHoldGb = mi.threshold * bytesToGb;
                    builder += "&available_mem=" + Utility.getTwoDigitAfterDecimal(availableGb + "") + "GB&low_mem=" + mi.lowMemory + "&mem_th=" + Utility.getTwoDigitAfterDecimal(thresHoldGb + "") + "GB" + "&total_mem=" + Utility.getTwoDigitAfterDecimal(totalGb + "") + "" + "GB";
                }
                if (powermanager != null) {
                    // batteryPercent is the level from the last battery check, or 99 if none ran.
                    builder += "&power_manager=" + (powermanager.isPowerSaveMode() ? true : false) + "&battery_percent=" + batteryPercent;
                }
            } catch (Exception e) {
            }
            // The same string goes to a second key; the cancel click appends only to the first
            // key, so the second keeps the log as it stood at start.
            Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:sycn_status_log_time", builder);
            Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:sycn_status_stop_default_log_time", builder);
            syncHelper.updateMovieImage(currentlyPlayingMovie.getThumbnail_images().getFull().getUrl(), options, playIcon);
            panelLayout.setPanelState(PanelState.EXPANDED);
            syncHelper.updateMovie(currentlyPlayingMovie);
        }
    }


    /**
     * Decides how to sync once a fix is known. A movie flagged anywhere skips the time and
     * distance checks. Otherwise, once the show has started, the distance to the theater picks
     * between an in-app sync (within range, via dialog 9049) and the background AutServ service.
     * Before the show, the background service starts if the show is no further away than the
     * allowed lead time, else dialog 9000 appears. Every path that would sync needs wired or
     * Bluetooth headphones, and without them dialog 9001 appears.
     */
    private void initializeSyncProcess(Location location) {
        if (location != null) {
            dismissProgress();
            syncLocation = location;
            long currentTime = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH); // 2 is for march in java calender
            long allowMinus = 0;
            // On this one fixed day the show may count as started up to an hour early, because
            // allowMinus is subtracted from the show time below.
            if (day == 8 && month == 2) {
                allowMinus = 60 * 60 * 1000;
            }
            // Reloads the row so the checks below use the stored show time, theater coordinates
            // and language.
            currentlyPlayingMovie = DBStore.getInstance(activity).getDownloadedMovie(currentlyPlayingMovie.getId());
            if (currentlyPlayingMovie.is_anywhere()) {
                Logger.log("[AutoSync]", "isAnywhere", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                boolean mBluetoothConnection = mAudioManager.isBluetoothA2dpOn();
                boolean wiredHeadphones = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                if ((wiredHeadphones || mBluetoothConnection)) {
                    warningAlertForSync();
                } else {
                    if (syncHelper != null) {
                        syncHelper.updateMovieImage(currentlyPlayingMovie.getThumbnail_images().getFull().getUrl(), options, playIcon);
                        syncHelper.updateContent(currentlyPlayingMovie);
                    }
                    alertForHeadSet();//HeadPhone not connect
                }
            } else if ((currentlyPlayingMovie.getDownloadedShowTime() - allowMinus) <= currentTime) {
                Logger.log("[AutoSync]", "Movie : " + currentlyPlayingMovie.getTitle() + " show time is :" + currentlyPlayingMovie.getDownloadedShowTime(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log("[AutoSync]", "Looking for lat lng for movie:  " + currentlyPlayingMovie.getTitle(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                // Theater coordinates are stored as strings and must parse as numbers; parseDouble
                // throws on a null or non-numeric value.
                double lat = Double.parseDouble(currentlyPlayingMovie.getTheaterLat());
                double lng = Double.parseDouble(currentlyPlayingMovie.getTheaterLong());
                Location dest = new Location("");
                dest.setLatitude(lat);
                dest.setLongitude(lng);
                double distance = location.distanceTo(dest);
                Logger.log("[AutoSync]", "Distance is :  " + distance, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                // Default geofence radius in meters, matching distanceTo's unit; it is kept when
                // the saved threshold is 0 or less or reading it fails.
                float finalRange = 2000;
                try {
                    float range = Utility.getFloatValueFromSharedPrefernce(activity, "@lanlalin:allow_geo_fence_threashold_key");
                    finalRange = range > 0 ? range : 2000;
                    // Reading the threshold also stops any running geofence check and clears its
                    // running flag; an exception skips the rest of this block and keeps the
                    // default radius.
                    Utility.stopGeoFenceCheck(activity);
                    Utility.saveBooleanValueInSharedPrefrence(activity, "te_check_Record_serv_running", false);
                } catch (Exception e) {
                }
                Logger.log("[AutoSync]", "Accuracy is is :  " + syncLocation.getAccuracy(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log("[AutoSync]", "Old Range is is is :  " + finalRange, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                // The fix's accuracy radius widens the range, so a fix whose error circle reaches
                // the theater still counts: with 2000 m and 35 m accuracy the range is 2035 m, and
                // a distance of 2030 m passes.
                float adjustedRange;
                if (dest.getAccuracy() < 0) {
                    adjustedRange = finalRange + Math.abs(syncLocation.getAccuracy());
                } else {
                    adjustedRange = finalRange + syncLocation.getAccuracy();
                }
                Logger.log("[AutoSync]", "New Range Range is is is :  " + adjustedRange, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                // Sync coordinates and accuracy are saved here for both the in-range and
                // out-of-range outcomes; startServ saves them again.
                Utility.saveDoubleValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie_sync_lat_te", syncLocation.getLatitude());
                Utility.saveDoubleValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie_sync_lng_te", syncLocation.getLongitude());
                Utility.saveDoubleValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie_sync_lt_lng_acc", syncLocation.getAccuracy());
                if (distance <= adjustedRange) {
                    Logger.log("[AutoSync]", "Distance is less the meters is in range::: " + adjustedRange, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    boolean mBluetoothConnection = mAudioManager.isBluetoothA2dpOn();
                    boolean wiredHeadphones = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                    // Within range and with headphones, dialog 9049 leads on to the in-app sync.
                    if ((wiredHeadphones || mBluetoothConnection)) {
                        warningAlertForSync();
                    } else {
                        // Without headphones the movie is still handed to syncHelper before the
                        // headset prompt appears.
                        if (syncHelper != null) {
                            syncHelper.updateMovieImage(currentlyPlayingMovie.getThumbnail_images().getFull().getUrl(), options, playIcon);
                            syncHelper.updateContent(currentlyPlayingMovie);
                        }
                        Logger.log("[AutoSync]", "HeadPhone Check::: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        //If HeadPhone not connected
                        alertForHeadSet();//HeadPhone not connect
                    }
                } else {
                    Logger.log("[AutoSync]", "Auto Sync Service Started In Less Time::: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    // Out of range the sync falls back to the background service, provided
                    // headphones are connected.
                    boolean mBluetoothConnection = mAudioManager.isBluetoothA2dpOn();
                    boolean wiredHeadphones = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                    if (!mBluetoothConnection && !wiredHeadphones) {
                        //If HeadPhone not connected
                        alertForHeadSet();//HeadPhone not connect
                    } else {
                        startServ();
                    }
                }
                // Location updates are stopped again here; the anywhere and pre-show branches do
                // not make this call.
                userCurrentLocation.stopGettingLocation();
            } else {
                // Lead time before the show in milliseconds; the saved limit defaults to one hour
                // when it is 0 or less.
                long differnce = currentlyPlayingMovie.getDownloadedShowTime() - currentTime;
                long min_val = Utility.getLongValueFromSharedPrefernce(activity, "@lanlalin:allow_start_time_key");
                if (min_val <= 0) min_val = (1 * 60 * 60) * 1000;

                // For example a show 90 minutes away with the one-hour default gives 5400000 >
                // 3600000, so the user is told it is too early and nothing starts.
                if (differnce > min_val) {
                    CommonUtilDialogParams dialogParams = new CommonUtilDialogParams();
                    dialogParams.setContext(activity);
                    dialogParams.setTitle(activity.getString(R.string.show_start_late_heading));
                    String builder = activity.getString(R.string.show_start_late_message_one);
                    // The cast binds to min_val before the division: 7200000 gives 2 and the
                    // message with an hour count, 3600000 gives 1 and the single-hour wording.
                    int hours = (int) min_val / (60 * 60 * 1000);
                    if (hours > 1) {
                        builder += " " + hours + " " + activity.getString(R.string.show_start_late_message_two);
                    } else {
                        builder += " " + activity.getString(R.string.show_start_late_message_three);
                    }
                    dialogParams.setMessage(builder);
                    dialogParams.setListener(this);
                    dialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
                    dialogParams.setNegativeBtnText(null);
                    dialogParams.setId(9000);
                    Utility.openCommonUtilDialog(dialogParams);
                } else {
                    Logger.log("[AutoSync]", "Auto Sync Service Started In Time::: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    // Within the lead time the background service starts at once if headphones are
                    // connected.
                    boolean mBluetoothConnection = mAudioManager.isBluetoothA2dpOn();
                    boolean wiredHeadphones = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                    if (!mBluetoothConnection && !wiredHeadphones) {
                        //If HeadPhone not connected
                        alertForHeadSet();//HeadPhone not connect
                    } else {
                        startServ();
                    }
                }
            }
        } else {
            // With no fix, the same unknown-location alert as in startSync is shown.
            dismissProgress();
            Utility.alertDialog(activity.getResources().getString(R.string.unknown_location_heading), activity.getResources().getString(R.string.unknown_location_message), activity, DownloadUpdateHelper.this);
        }
    }

    /**
     * Records which download to remove, then asks through dialog 9007; OK deletes that row and
     * hides the panel, Cancel only closes. While another common dialog is open, nothing is
     * recorded or shown.
     */
    private void alertForFileDeleted(long id, String language) {
        if (!Utility.isCommonUtilDialogShowing()) {
            movieIdToDelete = id;
            movieLangToDelete = language;
            CommonUtilDialogParams dialogParams = new CommonUtilDialogParams();
            dialogParams.setContext(activity);
            dialogParams.setTitle(activity.getResources().getString(R.string.movie_deleted_heading));
            dialogParams.setMessage(activity.getResources().getString(R.string.movie_deleted_message));
            dialogParams.setListener(this);
            dialogParams.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            dialogParams.setNegativeBtnText(activity.getResources().getString(R.string.cancel));
            dialogParams.setId(9007);
            Utility.openCommonUtilDialog(dialogParams);
        }
    }

    /**
     * Fills the thumbnail, title and language line for a movie and reserves the widget's bottom
     * padding. With isDownloading the language comes from the downloading table and the
     * downloading text shows; otherwise the language label saved on the post is used and the
     * status line is hidden. A null post leaves everything unchanged.
     */
    private void updateData(MoviePost post, boolean isDownloading) {
        if (post == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(post.getThumbnail_images().getFull().getUrl(), curPlayingMovieThumb, options, null);
        // The title is parsed as HTML so entities and tags display as plain text.
        CharSequence text = Html.fromHtml(post.getTitle());
        String value = text.toString();
        curPlayingMovieText.setText(value);
        int height = (int) activity.getResources().getDimension(R.dimen.small_widget_height);
        setSmallWidgetHeight(height);
        if (isDownloading) {
            String downloadingLangauge = DBStore.getInstance(activity).getDownloadingMovieLanguage(post.getId());
            downloadingLangauge = downloadingLangauge + " " + activity.getResources().getString(R.string.translation_text);
            curPlayingMovieLanguageText.setText(downloadingLangauge);
            downloadingText.setText(activity.getResources().getString(R.string.downloading_text));
            downloadingText.setVisibility(View.VISIBLE);
        } else {
            downloadingText.setVisibility(View.GONE);
            String langauge = post.getMovieDownloadedLanguageLabel();
            langauge = langauge + " " + activity.getResources().getString(R.string.translation_text);
            curPlayingMovieLanguageText.setText(langauge);
        }
    }

    /**
     * Entries returned by getDownloadingMovies for the current movie, set in InitUpdate; the
     * cancel dialog acts only when this holds more than one entry.
     */
    private ArrayList<Long> status;

    /**
     * Starts polling for a download. The old thread is only asked to stop by clearing its flag, so
     * it can finish its current pass before it exits, while the new one starts at once.
     */
    private void InitUpdate(MoviePost post) {
        status = DBStore.getInstance(activity).getDownloadingMovies(post.getId());
        if (thread != null) {
            thread.downloading = false;
            thread = null;
        }
        thread = new MyThread();
        thread.start();
    }

    // Polls the download state once a second and updates the widget
    private class MyThread extends Thread {
        /**
         * Loop flag, cleared on completion, on a download error, by InitUpdate and by the cancel
         * dialog.
         */
        boolean downloading = true;

        @Override
        public void run() {
            while (downloading) {
                try {
                    //Check if downloading is completed
                    int current_downloading_progress = Utility.getIntValueFromSharedPrefernce(activity, "te_is_movie_download_completed");
                    if (current_downloading_progress == 1) {
                        //downloading completed
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadingParentView != null) {
                                    downloadingProgressParent.setVisibility(View.GONE);
                                    playIcon.setVisibility(View.VISIBLE);
                                    downloadingText.setVisibility(View.GONE);
                                    // Completion sends an explicit broadcast to
                                    // DownloadBroadcastReceiver, and the loop ends without another
                                    // sleep.
                                    Intent intent = new Intent(activity, DownloadBroadcastReceiver.class);
                                    activity.sendBroadcast(intent);
                                }
                            }
                        });
                        downloading = false;
                    } else {
                        //If not completed still in progress
                        boolean is_error_in_downloading = Utility.getBooleanValueFromSharedPrefernce(activity, "te_is_error_in_downloading");
                        if (!is_error_in_downloading) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressWheel != null) {
                                        int current_download_progress = Utility.getIntValueFromSharedPrefernce(activity, "te_movie_download_current_progress");
                                        // Multiplies the stored progress by 3.6, so 50 becomes 180
                                        // and 100 becomes 360.
                                        progressWheel.setProgress((int) (current_download_progress * 3.6));
                                    }
                                }
                            });
                        } else {
                            //Error occured in downloading
                            DBStore.getInstance(activity).deleteDownlodingFromTable(currentMoviePost.getId());
                            Utility.saveBooleanValueInSharedPrefrence(activity, "te_is_error_in_downloading", false);
                            Intent intent = new Intent(activity, FetchDownloadService.class);
                            intent.setAction("te_cancel_downloading_content");
                            activity.startService(intent);
                            downloading = false;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (panelLayout != null) {
                                        panelLayout.setPanelState(PanelState.HIDDEN);
                                    }

                                }
                            });
                        }
                        Thread.sleep(1000);
                    }

                } catch (InterruptedException e) {
                    // An interrupt re-enters run from the top instead of ending the thread, so
                    // polling continues while the flag is set.
                    this.run();
                } catch (ConcurrentModificationException e) {
                    // A ConcurrentModificationException waits a second and lets the loop try
                    // again.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        this.run();
                    }
                }

            }

        }
    }


    /**
     * One handler for all widget views, switching on the view id. Play toggles: during playback it
     * defers to syncHelper and refreshes the widget, otherwise it starts the battery check that
     * leads to a new sync. Stop sync ends both services and logs the cancel. The download button
     * starts the prebooked language download, and the three cancel views ask whether to cancel the
     * running download.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HS_cur_play__btn:
                if (MusicService.mediaPlayer != null && MusicService.isPlaying()) {
                    if (syncHelper != null) {
                        syncHelper.activatePlayPauseBtn();
                        panelLayout.setTouchEnabled(false);
                        Log.d("MYTAG", "Sync Helperr not null");
                    }
                    Log.d("MYTAG", "Updating movie post ofr");
                    updateMovieContent(currentMoviePost);
                } else {
                    checkBatteryAndShowWarning();
                }
                break;
            case R.id.HS_cancel_sync:
                // Cancelling a background sync stops both services, appends the cancel flag and
                // time to the saved log and sends it, and resets the sync id to 0 so
                // updateMovieContent no longer returns early.
                activity.stopService(new Intent(activity, AutServ.class));
                activity.stopService(new Intent(activity, MusicService.class));
                Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:music_running_from_background_keyval", false);
                String logParams = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sycn_status_log_time");
                logParams += "&sync_cancelled_background=1&background_sync_cancel_time=" + Utility.timeStamp(System.currentTimeMillis());
                Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:sycn_status_log_time", logParams);
                Utility.startLogUpdateService(activity, logParams, false);
                Utility.saveLongValueInSharedPrefrence(activity, "@lanlalin:movie_in_sync", 0);
                playIcon.setVisibility(View.VISIBLE);
                stopSyncIcon.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                downloadingText.setText(activity.getResources().getString(R.string.downloading_text));
                if (autoCompleteSwitch != null) autoCompleteSwitch.setChecked(false);
                updateMovieContent(currentMoviePost);
                break;
            case R.id.HS_download__btn:
                // A prebook task still running blocks starting a second one.
                boolean currentPreBookProcess = Utility.getBooleanValueFromSharedPrefernce(activity, "te_prebook_task_Status");
                if (currentPreBookProcess) {
                    Utility.alertDialog(activity.getString(R.string.prebook_processing_heading), activity.getString(R.string.prebook_processing_message), activity, this);
                    return;
                }
                MoviePost finalPreBookedMoviePost = DBStore.getInstance(activity).getPreBookMovie(currentMoviePost.getId());
                // The theater list is looked up from the prebooked row's theater id; with an empty
                // list the click does nothing.
                ArrayList<TheaterPost> postLit = DBStore.getInstance(activity).getTheater(finalPreBookedMoviePost.getTheaterId(), currentMoviePost.getId());
                if (postLit != null && postLit.size() > 0) {
                    // A best known location is needed; without one the saved log is sent and the
                    // unknown-location alert shown.
                    Location location = Utility.getBestLocation(activity);
                    if (location != null) {
                        LanguageDownloadHelper helper = new LanguageDownloadHelper(activity, currentMoviePost, listner, finalPreBookedMoviePost.getDownloadedShowTime(), postLit.get(0), location.getLatitude(), location.getLongitude());
                        helper.initDownloadForPreBookClick(finalPreBookedMoviePost.getMovieDownloadedLanguage());
                    } else {
                        String logParams1 = Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sycn_status_log_time");
                        Utility.startLogUpdateService(activity, logParams1, false);
                        Utility.alertDialog(activity.getResources().getString(R.string.unknown_location_heading), activity.getResources().getString(R.string.unknown_location_message), activity, this);
                    }
                }
                break;
            case R.id.cancel_layout:
            case R.id.progress_wheel:
            case R.id.HS_cur_downloading_cancel_btn:
                // The cancel views only open dialog 9015; its OK handler does the cancelling.
                if (!Utility.isCommonUtilDialogShowing()) {
                    CommonUtilDialogParams dialogParams = new CommonUtilDialogParams();
                    dialogParams.setContext(activity);
                    dialogParams.setTitle(activity.getResources().getString(R.string.cancel_download_heading));
                    dialogParams.setMessage(activity.getResources().getString(R.string.cancel_download_message));
                    dialogParams.setListener(this);
                    dialogParams.setPositiveBtnText(activity.getResources().getString(R.string.alert_positive_text));
                    dialogParams.setNegativeBtnText(activity.getResources().getString(R.string.alert_negative_text));
                    dialogParams.setId(9015);
                    Utility.openCommonUtilDialog(dialogParams);
                }
                break;
        }
    }

    // Warns about a low battery before starting the sync
    public void checkBatteryAndShowWarning() {
        // Playback is stopped and the widget reset to the play state before the check, so the sync
        // starts from an idle widget. For example 35% unplugged closes any open dialog and shows
        // 9036, whose OK continues; 35% while plugged in, or 40% and above, goes straight to the
        // permission step.
        activity.stopService(new Intent(activity, MusicService.class));
        Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:music_running_from_background_keyval", false);
        playIcon.setVisibility(View.VISIBLE);
        stopSyncIcon.setVisibility(View.GONE);
        downloadingText.setVisibility(View.GONE);
        downloadingText.setText(activity.getResources().getString(R.string.downloading_text));
        batteryPercent = Utility.getBatteryLevel(activity);
        if (batteryPercent < MINIMUM_BATTERY_ALLOWED) {
            if (!Utility.isPhonePluggedIn(activity)) {
                if (Utility.isCommonUtilDialogShowing()) {
                    Utility.dismissCommonUtilDialog(activity);
                }
                CommonUtilDialogParams dialogParams = new CommonUtilDialogParams();
                dialogParams.setContext(activity);
                dialogParams.setTitle(activity.getResources().getString(R.string.battery_low_heading));
                dialogParams.setMessage(activity.getResources().getString(R.string.battery_low_message));
                dialogParams.setListener(this);
                dialogParams.setPositiveBtnText(activity.getResources().getString(R.string.continue_text));
                dialogParams.setNegativeBtnText(activity.getString(R.string.cancel));
                dialogParams.setId(9036);
                Utility.openCommonUtilDialog(dialogParams);
                return;
            } else {
                validateVersionAndStartSync();
            }
        } else {
            validateVersionAndStartSync();
        }

    }

    /**
     * Reads status and reason from a DownloadManager cursor row that must already be positioned.
     * Only STATUS_FAILED returns false, after posting a toast with the reason text on the UI
     * thread; pending, running, paused and successful rows return true. reasonText is reset first
     * so an earlier reason is not reused.
     */
    private boolean checkStatus(Cursor cursor) {
        int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        reasonText = null;
        if (downloadStatus == DownloadManager.STATUS_FAILED) {
            switch (reason) {
                case DownloadManager.ERROR_UNKNOWN:
                    reasonText = activity.getResources().getString(R.string.reason_unknown);
                    break;
                case DownloadManager.ERROR_FILE_ERROR:
                    reasonText = activity.getResources().getString(R.string.reason_file_error);
                    break;
                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                    reasonText = activity.getResources().getString(R.string.reason_unhandeled_exception);
                    break;
                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                    reasonText = activity.getResources().getString(R.string.reason_http_error);
                    break;
                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                    reasonText = activity.getResources().getString(R.string.reason_too_many_redirects);
                    break;
                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    reasonText = activity.getResources().getString(R.string.reason_insuffiecient_space);
                    break;
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                    reasonText = activity.getResources().getString(R.string.reason_deveice_not_found);
                    break;
                case DownloadManager.ERROR_CANNOT_RESUME:
                    reasonText = activity.getResources().getString(R.string.reason_cannot_resume);
                    break;
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    reasonText = activity.getResources().getString(R.string.reason_file_already_exist);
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
     * Starts the background sync in AutServ. It writes a log string marked is_background_service=1
     * under both log keys, saves the fix, switches the widget to the syncing state and passes the
     * movie id and row to the service. It needs currentlyPlayingMovie and syncLocation, both set
     * by initializeSyncProcess.
     */
    private void startServ() {
        String buildOs = "nf";
        try {
            buildOs = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        String builder = "&movie_id=" + currentlyPlayingMovie.getId() + "&language_id=" + currentlyPlayingMovie.getMovieDownloadedLanguage() + "&show_time=" + Utility.showtimeStamp(currentlyPlayingMovie.getDownloadedShowTime()) + "&theater_id=" + currentlyPlayingMovie.getTheaterId() + "&play_start_time=" + Utility.timeStamp(System.currentTimeMillis()) + "&play_start_lat=" + syncLocation.getLatitude() + "&play_start_lng=" + syncLocation.getLongitude() + "&play_start_accuracy=" + syncLocation.getAccuracy() + "&is_background_service=1&build_os=" + buildOs;
        Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:sycn_status_log_time", builder);
        Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:sycn_status_stop_default_log_time", builder);
        Utility.saveDoubleValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie_sync_lat_te", syncLocation.getLatitude());
        Utility.saveDoubleValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie_sync_lng_te", syncLocation.getLongitude());
        Utility.saveDoubleValueInSharedPrefrence(activity, "@lanlalin:currently_playing_movie_sync_lt_lng_acc", syncLocation.getAccuracy());
        downloadingText.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);
        stopSyncIcon.setVisibility(View.VISIBLE);
        downloadingText.setText(activity.getResources().getString(R.string.syncing_text) + "  ");
        Utility.setAudioFocusLsitener(activity);
        try {
            // A failure to start the service is only printed; the widget already shows syncing and
            // the switch below is still checked.
            Intent intent = new Intent(activity, AutServ.class);
            intent.putExtra("te_movie_sync_id", currentlyPlayingMovie.getId());
            intent.putExtra("TE_MOVIE_IN_SYNC", currentlyPlayingMovie);
            activity.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (autoCompleteSwitch != null) autoCompleteSwitch.setChecked(true);
    }

    /**
     * Handles OK for each dialog id this class opens. 9001 re-checks headphones and restarts the
     * sync, 9000 only closes, 9007 deletes the recorded download and hides the panel, 9049
     * continues to the in-app sync, 9036 continues past the battery warning, and 9015 cancels the
     * running download. Other ids are ignored.
     */
    @Override
    public void onPositiveClick(int id, String data) {
        switch (id) {
            case 9001:
                Utility.dismissCommonUtilDialog(activity);
                Utility.updateDeviceBrightness(activity);
                boolean mBluetoothConnection = mAudioManager.isBluetoothA2dpOn();
                boolean wiredHeadphones = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                if (wiredHeadphones || mBluetoothConnection) {
                    startSync();
                }
                break;
            case 9000:
                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9007:
                Utility.dismissCommonUtilDialog(activity);
                if (movieIdToDelete > 0 && movieLangToDelete != null && movieLangToDelete.length() > 0)
                    DBStore.getInstance(activity).deleteDownloadedMovie(movieIdToDelete, movieLangToDelete);
                panelLayout.setPanelState(PanelState.HIDDEN);
                break;
            case 9049:
                // On a rooted device an extra dialog appears whose OK calls
                // Utility.deleteDecreptedTrack, goes to the home screen and finishes the activity;
                // show() returns at once, so the lines below still run.
                if (Utility.isCurrentDeviceRooted(activity)) {
                    final AlertDialog m_Dialog1 = new AlertDialog.Builder(activity).create();
                    m_Dialog1.setTitle("Alert");
                    m_Dialog1.setMessage(activity.getResources().getString(R.string.err_message_one));
                    m_Dialog1.setCancelable(false);
                    m_Dialog1.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_Dialog1.dismiss();
                            Utility.deleteDecreptedTrack(activity);
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(startMain);
                            activity.finish();
                            return;
                        }
                    });
                    m_Dialog1.show();
                }
                Utility.dismissCommonUtilDialog(activity);
                // Headphones are checked again because they may have been unplugged while the
                // dialog was open.
                boolean mBluetoothConnection1 = mAudioManager.isBluetoothA2dpOn();
                boolean wiredHeadphones1 = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                if (wiredHeadphones1 || mBluetoothConnection1) {
                    startFinalSync();
                } else {
                    alertForHeadSet();
                }
                break;
            case 9036:
                Utility.dismissCommonUtilDialog(activity);
                validateVersionAndStartSync();
                break;
            case 9015:
                Utility.dismissCommonUtilDialog(activity);
                // Acts only for a known movie and when status from InitUpdate holds more than one
                // entry; otherwise the dialog just closes.
                if (currentMoviePost != null && currentMoviePost.getId() > 0 && status != null && status.size() > 1) {
                    if (thread != null) {
                        thread.downloading = false;
                        thread = null;
                    }
                    // The panel is hidden only when no downloaded copy exists, so an earlier
                    // download keeps the widget visible.
                    if (!DBStore.getInstance(activity).isMovieDownloaded(currentMoviePost.getId())) {
                        if (panelLayout != null) {
                            panelLayout.setPanelState(PanelState.HIDDEN);
                        }
                        if (scrollView != null) {
                            setSmallWidgetHeight(0);
                        }
                    }
                    // The language is read before the row is deleted so UpdateMovieStatus can
                    // still report it.
                    cancelMovieInDownload = DBStore.getInstance(activity).getDownloadingMovieLanguage(currentMoviePost.getId());
                    DBStore.getInstance(activity).deleteDownlodingFromTable(currentMoviePost.getId());
                    Intent intent = new Intent(activity, FetchDownloadService.class);
                    intent.setAction("te_cancel_downloading_content");
                    activity.startService(intent);

                    if (noConnectionLayout != null && noConnectRelativeParams != null) {
                        // Zero margins let the no-connection layout take back the space the widget
                        // was using.
                        noConnectRelativeParams.setMargins(0, 0, 0, 0);
                        noConnectionLayout.setLayoutParams(noConnectRelativeParams);
                    }
                    if (listner != null) listner.downloadCancelled();
                    UpdateMovieStatus updateMovieStatus = new UpdateMovieStatus();
                    updateMovieStatus.execute("is_cancel");
                }

                break;


        }
    }

    /**
     * Closes the dialogs that have a Cancel button; 9001 and 9049 are opened with a null negative
     * text and are not listed here.
     */
    @Override
    public void onNegativeClick(int id) {
        if (id == 9000 || id == 9007 || id == 9015 || id == 9036) {
            Utility.dismissCommonUtilDialog(activity);
        }
    }

    /**
     * Language of the cancelled download, set just before UpdateMovieStatus runs.
     */
    private String cancelMovieInDownload;

    /**
     * Sends a status change for currentMoviePost through RequestProcessor on a background thread;
     * the first argument is the status value, such as "is_cancel".
     */
    private class UpdateMovieStatus extends AsyncTask<String, Void, MovieStatusResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected MovieStatusResponse doInBackground(String... voids) {
            // Fallback language used when no cancelled language was recorded.
            String langueage = "spa";
            if (cancelMovieInDownload != null) {
                langueage = cancelMovieInDownload;
            }
            // currentMoviePost is read on the background thread when the task runs, not captured
            // when execute is called.
            return RequestProcessor.getInstance().updateMovieStatusRequest(activity, currentMoviePost.getId(), langueage, voids[0]);
        }

        @Override
        protected void onPostExecute(MovieStatusResponse movieStatusResponse) {
        }
    }

}
