/*
 * Lets the user pick an audio language for a movie and then either pre-books it or validates and
 * starts the download of its audio track. The constructor loads the user's login detail and the
 * movie's stored audio tracks, parses the price and preselects the first language. The dialog
 * built by setAdapter feeds the chosen key into onDoneClick, which checks connectivity, prior
 * downloads, payment, distance and headset before reaching intiateDownload. That method runs
 * either PreBookRegisterTask or ContentValidateTask; the latter authenticates subtitle, index and
 * audio URLs off the main thread, then starts FetchDownloadService and records the download in
 * DBStore. Instance fields such as languageKey, selectedTrack, track and the URL and checksum
 * fields are shared state: each step writes them for a later step, and the tasks read them in
 * onPostExecute.
 */
package net.lanlalin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.adapter.PrefLanguageListAdapter;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CheckPaymentResponse;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.FetchDownloadModel;
import net.lanlalin.model.GeoCordinate;
import net.lanlalin.model.Language;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MediaUrlAuthResponse;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.SurveyResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.request.RequestProcessor;

/**
 * Handles the Download and Cancel buttons of the language dialog and the buttons of every common
 * util dialog it opens; those dialog callbacks are told apart only by the numeric id set in
 * CommonUtilDialogParams.
 */
public class LanguageDownloadHelper implements View.OnClickListener, CustomUtilDialogListener {

    private TheaterPost theaterPost;
    public MoviePost moviePost;
    private Activity activity;
    private DialogPlus dialog;
    private ProgressDialog progressDialog;
    private LoginDetail userdetails;
    private MediaUrlAuthResponse mp3Response;
    /**
     * The three URL fields and trackExt are written by ContentValidateTask.doInBackground and read
     * in its onPostExecute. audioTypeSelected is written by onDoneClick and stored with the
     * in-download record.
     */
    private String newMp3Url, newFpiUrl, trackExt, newSrtUrl, languageLabel, audioTypeSelected;

    private ArrayList<MovieAudioTrack> tracks;
    private GeoCordinate cordirnate;
    /**
     * User coordinates from the constructor; used for the theater distance check and sent with
     * every media URL authentication request.
     */
    private double lat, lng;
    /**
     * Holds one Language per stored audio track: the key is the track's language code and the
     * label is its display name.
     */
    private ArrayList<Language> languageList = new ArrayList<>();
    private PrefLanguageListAdapter adapter;
    private MovieAudioTrack selectedTrack;
    /**
     * track is the audio reference chosen in onDoneClick; indexTrack and nativeTrack are the
     * arguments of intiateDownload, kept in fields so that ContentValidateTask can read them.
     */
    private String track, srtFileTrack, languageKey, nativeTrack, indexTrack, indexChecksum, trackChecksum;
    /**
     * Becomes true once a language exists in the list or has been tapped; while false, the
     * Download button only shows a "select language" alert.
     */
    private boolean isAnyLanguageSelected = false;
    private SurveyResponse surveyReponse;
    private DownloadInitListener listner;
    /**
     * Any value above 0 sends onDoneClick through CheckPaymentRequest before the download can
     * start.
     */
    private float price;

    private AudioManager audioManager;

    private int distanceBwTheaterAndUser;
    /**
     * Show time sent to the server with authentication and pre-book requests, and stored in the
     * in-download record.
     */
    private long showTime;

    /**
     * moviePost and its custom fields must be non-null, because both are dereferenced straight
     * away. The selection fields are filled here, so the dialog can open with a language already
     * chosen.
     */
    public LanguageDownloadHelper(Activity activity, MoviePost moviePost, DownloadInitListener listner, long showTime, TheaterPost theaterPost, double lat, double lng) {
        this.moviePost = moviePost;
        this.activity = activity;
        this.listner = listner;

        this.showTime = showTime;
        this.theaterPost = theaterPost;

        this.lat = lat;
        this.lng = lng;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        userdetails = DBStore.getInstance(activity).getUserLogInDetail();

        // Reads every stored audio track for this movie; the result may be null, in which case the
        // language list stays empty.
        tracks = DBStore.getInstance(activity).getMovieAudioFromDB(this.moviePost.getId());
        // Parses the price text, so "4.99" gives 4.99f. Empty, null or unparsable text such as
        // "abc" gives 0, which means the movie is treated as free.
        if (this.moviePost.getCustom_fields().getPrice() != null && this.moviePost.getCustom_fields().getPrice().length() > 0) {
            try {
                price = Float.parseFloat(this.moviePost.getCustom_fields().getPrice());
            } catch (NumberFormatException e) {
                price = 0.f;
            }
        } else {
            price = 0.f;
        }

        if (tracks != null) {
            Language langauge;
            for (MovieAudioTrack track : tracks) {
                langauge = new Language();
                langauge.setKey(track.getLanguage());
                langauge.setLanguage(track.getLanguage_label());
                languageList.add(langauge);

            }
        }
        // Preselects the first track's language and loads its track row by movie id and key. With
        // no tracks, nothing is selected and selectedTrack stays null.
        if (languageList.size() > 0) {
            isAnyLanguageSelected = true;
            languageKey = languageList.get(0).getKey();
            languageLabel = languageList.get(0).getLanguage();
            selectedTrack = DBStore.getInstance(activity).getMovieAudioFromDB(this.moviePost.getId(), languageKey);
            isAnyLanguageSelected = true;
        }
    }

    /**
     * Builds and shows a non-cancelable bottom dialog, so only the Cancel and Download buttons, or
     * later code paths, close it.
     */
    public void setAdapter() {
        dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.select_language))
                .setContentBackgroundResource(android.R.color.transparent)
                .setInAnimation(R.anim.slide_in_up)
                .setExpanded(false)
                .setCancelable(false)
                .create();
        View myView = dialog.getHolderView();
        ListView listView = (ListView) myView.findViewById(R.id.language_listView);
        Button downLoadBtn = (Button) myView.findViewById(R.id.download_btn);
        Button cancelBtn = (Button) myView.findViewById(R.id.cancel_btn);

        // Only the button label changes for pre-book movies; the actual choice between pre-booking
        // and downloading is made later in intiateDownload.
        if (moviePost.getCustom_fields().isPre_book()) {
            downLoadBtn.setText("Pre-Book");
        }

        downLoadBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        listView.setAdapter(null);
        // The adapter receives the current key both in its constructor and through setLangaugeID,
        // and each row tap pushes the new key to it again.
        adapter = new PrefLanguageListAdapter(activity, languageList, languageKey);
        adapter.setLangaugeID(languageKey);
        listView.setAdapter(adapter);

        // A tap replaces the whole selection: key, label and the track row looked up again from
        // the database. If no row matches, selectedTrack becomes null and onDoneClick will later
        // do nothing for that choice.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    Language language = (Language) adapter.getItem(position);
                    languageKey = language.getKey();
                    languageLabel = language.getLanguage();
                    isAnyLanguageSelected = true;
                    selectedTrack = DBStore.getInstance(activity).getMovieAudioFromDB(moviePost.getId(), languageKey);
                    Log.d("MYTAG", "Track:::::" + (selectedTrack != null ? selectedTrack.getTrack() : null));
                    adapter.setLangaugeID(languageKey);
                }
            }
        });

        dialog.show();
        // Sizing runs after show(), with the list's item count as the row count.
        justifyListViewHeightBasedOnChildren(listView, languageList.size());
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the list height explicitly. From 4 rows up the height is fixed at 540 px; otherwise
     * each row is inflated and measured with unspecified constraints and the heights are added.
     * Divider heights are added in both cases, e.g. 2 rows of 120 px with a 2 px divider give 240
     * + 2 = 242, and 5 rows give 540 + 4 * 2 = 548.
     */
    private void justifyListViewHeightBasedOnChildren(ListView listView, int size) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int totalHeight = 0;
        if (size >= 4) {
            totalHeight = 540;
        } else {
            for (int i = 0; i < size; i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();

            }
        }

        // There are count - 1 gaps between rows, so the divider height is multiplied by one less
        // than the number of rows.
        totalHeight = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // The Download flow compares the chosen key case-insensitively with the user's preferred
        // language. A match goes straight to onDoneClick; a mismatch first asks for confirmation,
        // and its positive button (id 9035) calls onDoneClick.
        switch (v.getId()) {
            case R.id.cancel_btn:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.download_btn:
                if (!isAnyLanguageSelected) {
                    Utility.alertDialog(activity.getResources().getString(R.string.select_language_heading),
                            activity.getResources().getString(R.string.select_language_message), activity, this);
                } else if (languageKey.equalsIgnoreCase(userdetails.getPreferred_language())) {
                    onDoneClick();
                } else {
                  alertForPreferredLanguage();
                }
                break;
        }
    }

    /**
     * Reacts to the positive button of each common dialog by the id given when it was opened; ids
     * not listed here are ignored.
     */
    @Override
    public void onPositiveClick(int dialogId, String message) {
        switch (dialogId) {
            case 9000:
                Utility.dismissCommonUtilDialog(activity);
                break;
            // download failed
            case 9011:
                Utility.dismissCommonUtilDialog(activity);
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            // different preferred language
            case 9035:
                // The user confirmed a language that differs from the preferred one, so the
                // download flow continues.
                Utility.dismissCommonUtilDialog(activity);
                onDoneClick();
                break;
            // app update required
            case 9045:
                Utility.dismissCommonUtilDialog(activity);
                String packageName = activity.getPackageName();
                // Tries the store app through the market scheme first and falls back to the
                // store's web page when no activity can handle that scheme. The activity is
                // finished in both cases.
                try {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + packageName)));
                }
                activity.finish();
                break;
            // headset not connected
            case 9054:
                Utility.dismissCommonUtilDialog(activity);
                break;

        }
    }

    /**
     * Cancelling the language confirmation closes only that prompt and leaves the language dialog
     * open. Cancelling the update prompt still finishes the activity.
     */
    @Override
    public void onNegativeClick(int dialogId) {
        switch (dialogId) {
            case 9035:
                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9045:
                Utility.dismissCommonUtilDialog(activity);
                activity.finish();
                break;

        }
    }

    /**
     * Opens nothing if a common dialog is already on screen, so repeated taps cannot stack
     * prompts.
     */
    private void alertForPreferredLanguage() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getResources().getString(R.string.different_preffered_lang_heading));
            params.setMessage(activity.getResources().getString(R.string.different_preffered_lang_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.download_btn_text));
            params.setNegativeBtnText(activity.getResources().getString(R.string.cancel));
            params.setId(9035);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Each call creates a new non-cancelable progress dialog and keeps only the latest one in the
     * field.
     */
    private void intializeAndShowProgress(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Entry point that skips the language dialog: the caller supplies the key and the track row is
     * looked up directly. languageLabel is not updated here.
     */
    public void initDownloadForPreBookClick(String languageKey) {
        this.languageKey = languageKey;
        selectedTrack = DBStore.getInstance(activity).getMovieAudioFromDB(moviePost.getId(), languageKey);
        onDoneClick();
    }

    /**
     * Checks run in a fixed order: connectivity, then whether the movie is already downloaded,
     * then track choice, then the payment, distance and headset gates. When selectedTrack is null,
     * none of the later steps run and no alert appears.
     */
    private void onDoneClick() {
        if (!Utility.isWifiConnected(activity) && !Utility.isMobileConnected(activity)) {
            Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading),
                    activity.getResources().getString(R.string.connection_not_found_message), activity, this);
        } else if (DBStore.getInstance(activity).isMovieDownloaded(moviePost.getId())) {
            Utility.alertDialog(activity.getResources().getString(R.string.movie_already_downloaded_heading),
                    activity.getResources().getString(R.string.movie_already_downloaded_message), activity, this);
        } else {
            if (selectedTrack != null) {

                // Resets the track so that a choice from an earlier call cannot carry over when
                // the current row has no usable track.
                track = null;
                srtFileTrack = selectedTrack.getSubtitles();
               // Both switches are read from shared preferences. The descriptive switch decides
               // which audio is fetched; the assistive switch changes only the recorded audio type
               // label.
               boolean assistiveSwitchBtnFlag = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:assistive_switch_key");
                boolean descriptionSwitchBtnFlag = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:descriptive_switch_key");

                // With the descriptive switch on, descriptive audio is preferred and the regular
                // track is the fallback. The fallback also resets the type to "track", e.g. an
                // empty descriptive audio with a non-empty track gives track = that track and type
                // "track". If both are empty, track stays null and the descriptive type is kept.
                if (descriptionSwitchBtnFlag) {
                    if (assistiveSwitchBtnFlag) {
                        audioTypeSelected = "descriptive_assistive_listening_track";
                    } else {
                        audioTypeSelected = "descriptive_audio";
                    }
                    if (selectedTrack.getDescriptive_audio() != null && selectedTrack.getDescriptive_audio().length() > 0) {
                        track = selectedTrack.getDescriptive_audio();
                    } else if (selectedTrack.getTrack() != null && selectedTrack.getTrack().length() > 0) {
                        track = selectedTrack.getTrack();
                        audioTypeSelected = "track";
                    }
                } else {
                    if (assistiveSwitchBtnFlag) {
                        audioTypeSelected = "assistive_listening_track";
                    } else {
                        audioTypeSelected = "track";
                    }
                    if (selectedTrack.getTrack() != null && selectedTrack.getTrack().length() > 0) {
                        track = selectedTrack.getTrack();
                    }
                }
                // Connectivity is checked again right before the network-dependent steps.
                if (Utility.isMobileConnected(activity) || Utility.isWifiConnected(activity)) {

                   // Paid movies wait for CheckPaymentRequest, which repeats the distance and
                   // headset gate after payment is confirmed. For free movies, a user farther from
                   // the theater than the allowed range downloads at once; within range, a wired
                   // headset flag or Bluetooth A2DP output is required, otherwise the headset
                   // alert (id 9054) is shown.
                   if(price > 0.f){
                       new CheckPaymentRequest().execute();
                   }else if (getDistanceBwTheaterAndUser() > getAllowableRangeForTheater()) {
                            initDownloadAndCloseView();
                   } else {
                        boolean isHeadPhoneConnected = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                        if (isHeadPhoneConnected || audioManager.isBluetoothA2dpOn()) {
                            initDownloadAndCloseView();
                        } else {
                            alertForHeadSet();
                        }
                    }
                } else {
                    Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading),
                            activity.getResources().getString(R.string.connection_not_found_message), activity, this);
                }
            }
        }
    }

    /**
     * Returns the range in the same units as the distance, which are meters from
     * Location.distanceTo. Default is 500; a stored value replaces it only when it is above 0, so
     * a stored 0 still gives 500 and a stored 1200 gives 1200. A failing preference read is
     * swallowed and leaves 500.
     */
    private float getAllowableRangeForTheater() {
        float allowableRange = 500.f;

        try {
            float storedRange = Utility.getFloatValueFromSharedPrefernce(activity, "@lanlalin:dl_dt_headphones_th");
            if (storedRange > 0.f) {
                allowableRange = storedRange;
            }

        } catch (Exception e) {

        }
        return allowableRange;

    }

    /**
     * theaterPost, its custom fields and its coordinates must be non-null, and the coordinate
     * strings must parse as doubles, otherwise this throws. The distance in meters is truncated,
     * so 812.7 gives 812; non-positive results give 0.
     */
    private int getDistanceBwTheaterAndUser() {
        Location loc1 = new Location("");
        loc1.setLatitude(Double.valueOf(theaterPost.getCustom_fields().getGeoCordinate().getLat()));
        loc1.setLongitude(Double.valueOf(theaterPost.getCustom_fields().getGeoCordinate().getLng()));

        Location loc2 = new Location("");
        loc2.setLatitude(lat);
        loc2.setLongitude(lng);

        float distanceInMeters = loc1.distanceTo(loc2);
        if (distanceInMeters > 0) {
            return (int) distanceInMeters;
        } else {
            return 0;
        }
    }

    /**
     * The headset alert has only an OK button, and id 9054 just closes it. No download is started,
     * so the user has to press Download again.
     */
    private void alertForHeadSet() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getString(R.string.theater_inside_download_headphone_heading));
            params.setMessage(activity.getString(R.string.theater_inside_download_headphone_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(null);
            params.setId(9054);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Uses the movie's primary-language audio track index as the index reference and the track
     * chosen in onDoneClick as the audio. The language dialog is closed straight away, before the
     * started task finishes.
     */
    public void initDownloadAndCloseView() {
        intiateDownload(moviePost.getCustom_fields().getPrimary_language_audio_track_index(), track);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Pre-book movies only register with the server. Otherwise a running FetchDownloadService
     * blocks a second fetch with an alert, and no task starts.
     */
    private void intiateDownload(String indexTrack, String nativeTrack) {
        this.indexTrack = indexTrack;
        this.nativeTrack = nativeTrack;
        if (moviePost.getCustom_fields().isPre_book()) {
            new PreBookRegisterTask().execute();
        } else {
            if (Utility.isMyServiceRunning(activity, FetchDownloadService.class)) {
                Utility.alertDialog("Getting Track", "Already getting track for the movie. Please try once it is finished", activity, this);
            } else {
                new ContentValidateTask().execute();
            }
        }

    }


    /**
     * Uses id 9011, whose OK button also closes the language dialog.
     */
    private void alertForDownloadFail(String heading, String body) {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(heading);
            params.setMessage(body);
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(null);
            params.setId(9011);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Uses id 9045: OK opens the store listing and Cancel finishes the activity, so both buttons
     * end the current activity.
     */
    private void alertForCriticalCheck() {
        if (!Utility.isCommonUtilDialogShowing()) {
            CommonUtilDialogParams params = new CommonUtilDialogParams();
            params.setContext(activity);
            params.setTitle(activity.getResources().getString(R.string.lanlalin_update));
            params.setMessage(activity.getResources().getString(R.string.theater_ears_update_message));
            params.setListener(this);
            params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
            params.setNegativeBtnText(activity.getString(R.string.cancel));
            params.setId(9045);
            Utility.openCommonUtilDialog(params);
        }
    }

    /**
     * Authenticates the media URLs in the background and returns one of the result codes below;
     * onPostExecute turns that code into either a started download or an alert.
     */
    @SuppressLint("StaticFieldLeak")
    private class ContentValidateTask extends AsyncTask<Void, Void, Integer> {

        // result codes passed from doInBackground to onPostExecute
        int backGroundResultFine = 111, internalStorageError = 101, fileNotExistError = 102, apiResponseError = 103, veritonNotUpdated = 105;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress dialog is up during
            // the network calls.
            intializeAndShowProgress(activity.getResources().getString(R.string.downloading_message));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String userName = userdetails.getEmail();
            // fall back to the stored user name
            if (userName == null || userName.length() < 1) {
                userName = Utility.getStringValueFromSharedPrefernce(activity, "lanlaLin:username_key");
            }
            // The subtitle is optional: it is only requested when the track has one, and a failed
            // answer does not stop the flow. Backslashes are stripped from the URL, so a\/b
            // becomes a/b. A URL of length 0 or 1 is stored as "".
            if (srtFileTrack != null && srtFileTrack.length() > 0) {
                MediaUrlAuthResponse srtFileResponse = RequestProcessor.getInstance().AuthenticateMediaUrl(activity, userName, srtFileTrack, moviePost.getId(), languageKey,
                        theaterPost, showTime, false, lat, lng, "srt", moviePost.getCustom_fields().getRedirect());

                if (srtFileResponse != null && "ok".equalsIgnoreCase(srtFileResponse.getStatus())) {
                    newSrtUrl = srtFileResponse.getNew_url();
                    if (newSrtUrl != null && newSrtUrl.length() > 1) {
                        newSrtUrl = newSrtUrl.replace("\\", "");
                    } else {
                        newSrtUrl = "";
                    }
                }
            }

            // The index file is authenticated next with flag false and type "fpi"; the audio
            // request further down uses flag true and type "audio_track". A null response or a
            // status other than "ok" gives apiResponseError; "ok" with isSuccess false gives
            // fileNotExistError.
            MediaUrlAuthResponse getIndexResponse = RequestProcessor.getInstance().AuthenticateMediaUrl(activity, userName, indexTrack, moviePost.getId(), languageKey,
                    theaterPost, showTime, false,
                    lat, lng, "fpi", moviePost.getCustom_fields().getRedirect());

            int resultFlag;

            if (getIndexResponse != null) {
                if ("ok".equalsIgnoreCase(getIndexResponse.getStatus())) {
                    if (!getIndexResponse.isSuccess()) {
                        return fileNotExistError;
                    }
                    newFpiUrl = getIndexResponse.getNew_url();
                    // The audio request is sent only once a usable index URL exists; an index URL
                    // of length 0 or 1 gives fileNotExistError.
                    if (newFpiUrl != null && newFpiUrl.length() > 1) {
                        newFpiUrl = newFpiUrl.replace("\\", "");
                        indexChecksum = getIndexResponse.getChecksum();
                        mp3Response = RequestProcessor.getInstance().AuthenticateMediaUrl(activity, userName, nativeTrack, moviePost.getId(), languageKey,
                                theaterPost, showTime, true,
                                lat, lng, "audio_track", moviePost.getCustom_fields().getRedirect());
                        if (mp3Response != null) {
                            // The survey flag is read before the status check but is used only on
                            // the success path.
                            boolean is_survey_mandotory = mp3Response.is_survey_mandatory();
                            if ("ok".equalsIgnoreCase(mp3Response.getStatus())) {
                                if (!mp3Response.isSuccess()) {
                                    return fileNotExistError;
                                }
                                // this is where we get the trackExtension
                                if(mp3Response.getFile_meta() == null){
                                    return fileNotExistError;
                                }
                                trackExt = mp3Response.getFile_meta().getExt();

                                // Accepts only mp3, aac or m4a, compared case-insensitively, so
                                // "M4A" passes and "wav" or a missing extension gives
                                // fileNotExistError.
                                if(!(trackExt != null && (trackExt.equalsIgnoreCase("mp3") || trackExt.equalsIgnoreCase("aac") || (trackExt.equalsIgnoreCase("m4a"))))){
                                    return fileNotExistError;
                                }

                                newMp3Url = mp3Response.getNew_url();
                                if (newMp3Url != null && newMp3Url.length() > 1) {
                                    newMp3Url = newMp3Url.replace("\\", "");
                                    trackChecksum = mp3Response.getChecksum();
                                    // Both checksums must be non-empty, because they are stored in
                                    // the in-download record later.
                                    if (trackChecksum != null && trackChecksum.length() > 0 && indexChecksum != null &&
                                            indexChecksum.length() > 0) {
                                        // The server is asked whether the track file exists only
                                        // after the index file is confirmed to exist.
                                        boolean idxFileExist = RequestProcessor.fileExists(newFpiUrl);
                                        boolean trackFileExist = idxFileExist && RequestProcessor.fileExists(newMp3Url);
                                        if (idxFileExist && trackFileExist) {
                                            // After the storage check passes, a mandatory survey
                                            // is fetched into surveyReponse. Otherwise the stored
                                            // survey flag and list are cleared.
                                            if (Utility.checkInternalStorage(newMp3Url, newFpiUrl)) {
                                                if (is_survey_mandotory) {
                                                    surveyReponse = RequestProcessor.getInstance().getSurveyResponse(activity, moviePost.getId());

                                                } else {
                                                    Utility.saveBooleanValueInSharedPrefrence(activity, "@lanlalin:show_survey_available_key", false);
                                                    Utility.saveStringValueInSharedPrefrence(activity, "@lanlalin:surve_list_value _value_key", null);
                                                }
                                                resultFlag = backGroundResultFine;

                                            } else {
                                                resultFlag = internalStorageError;
                                            }
                                        } else {
                                            resultFlag = fileNotExistError;
                                        }
                                    } else {
                                        resultFlag = fileNotExistError;
                                    }
                                } else {
                                    resultFlag = fileNotExistError;
                                }
                            } else {
                                resultFlag = apiResponseError;
                            }
                        } else {
                            resultFlag = apiResponseError;
                        }
                    } else {
                        resultFlag = fileNotExistError;
                    }
                } else {
                    resultFlag = apiResponseError;
                }
            } else {
                resultFlag = apiResponseError;
            }
            return resultFlag;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Success also requires both URLs to be set, so an unexpected null falls through to
            // the generic failure alert.
            if (integer == backGroundResultFine && newFpiUrl != null && newMp3Url != null) {
                FetchDownloadModel fetchDownloadModel = new FetchDownloadModel();
                // The audio title starts with the current time in milliseconds, so each attempt
                // gets a new name. The index and sync titles depend only on movie id and language,
                // e.g. movie 42 in "en" gives index_42_en.fpi and /synctrack_42_en.mp3.
                String titleNativeTrack = System.currentTimeMillis() + "_" + moviePost.getId();
                String indexFileTitle = "index_" + moviePost.getId() + "_" + languageKey + ".fpi";
                String syncingVoiceTitle = "/synctrack_" + moviePost.getId() + "_" + languageKey + ".mp3";
                // The sync voice title and URL are set only when the audio response carries a
                // syncing voice; otherwise both are set to null.
                if (mp3Response != null && mp3Response.getSyncing_voice() != null) {
                    Log.d("SYNCINGVOICE", "" + mp3Response.getSyncing_voice());
                    fetchDownloadModel.setSyncVoiceTitle(syncingVoiceTitle);
                    fetchDownloadModel.setSyncVoiceUrl(mp3Response.getSyncing_voice());
                } else {
                    fetchDownloadModel.setSyncVoiceTitle(null);
                    fetchDownloadModel.setSyncVoiceUrl(null);
                }
                if (moviePost != null) {
                    fetchDownloadModel.setTrackTitle(titleNativeTrack);
                    fetchDownloadModel.setTrackUrl(newMp3Url);
                    fetchDownloadModel.setFpiTitle(indexFileTitle);
                    fetchDownloadModel.setFpiUrl(newFpiUrl);
                    fetchDownloadModel.setMovieInDownloadMovieID(moviePost.getId());
                    fetchDownloadModel.setMovieInDownloadName(moviePost.getTitle());
                    fetchDownloadModel.setMovieInDownloadLanguage(languageKey);
                }

                // Resets the stored completion flag and progress to 0 before the service starts.
                Utility.saveIntValueInSharedPrefrence(activity, "te_is_movie_download_completed", 0);
                Utility.saveIntValueInSharedPrefrence(activity, "te_movie_download_current_progress", 0);

                boolean isRooted;
                isRooted = Utility.isCurrentDeviceRooted(activity);
                // On a rooted device no service is started. The alert's OK button deletes the
                // decrypted track, sends the user to the home screen and finishes the activity.
                // The steps after this if/else still run on both branches.
                if (isRooted) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage(activity.getResources().getString(R.string.err_message_one));
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Utility.deleteDecreptedTrack(activity);

                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(i);
                                    activity.finish();
                                }
                            });
                    alertDialog.show();
                } else {

                    //create obk directory
                    String privateOutPutObkAudPath = activity.getFilesDir().getPath() + "/obk/";
                    File privateDirObkAud = new File(privateOutPutObkAudPath);
                    if (!privateDirObkAud.exists()) {
                        privateDirObkAud.mkdirs();
                    }

                    //create lib directory
                    String privateOutPutLibPath = activity.getFilesDir().getPath() + "/lib_t/";
                    File privateDirLib = new File(privateOutPutLibPath);
                    if (!privateDirLib.exists()) {
                        privateDirLib.mkdirs();
                    }

                    //create obk tex directory
                    String privateOutPutTexPath = activity.getFilesDir().getPath() + "/obk/tex/";
                    File privateDirTexPath = new File(privateOutPutTexPath);
                    if (!privateDirTexPath.exists()) {
                        privateDirTexPath.mkdirs();
                    }
                    // The model travels as an intent extra under "FETCHDOWNLOADMODEL". Starting it
                    // as a foreground service means that, from Android O on, the service must call
                    // startForeground soon after it starts.
                    Intent intent = new Intent(activity, FetchDownloadService.class);
                    intent.putExtra("FETCHDOWNLOADMODEL", fetchDownloadModel);
                    ContextCompat.startForegroundService(activity, intent);
                }

                // Any earlier download of this movie is replaced. Its subtitle, audio, index and
                // sync files are deleted only when their length is above 0, and File.length()
                // returns 0 for missing files. Its database row is then removed.
                MoviePost downloadedMovie = DBStore.getInstance(activity).getDownloadedMovie(moviePost.getId());
                if (downloadedMovie != null && downloadedMovie.getId() > 0) {
                    File nativeFile = new File(downloadedMovie.getNativePath());
                    File indexFile = new File(downloadedMovie.getIndexPath());
                    File srtFile = new File(downloadedMovie.getSrtFilePath());
                    String trackToDelete = activity.getFilesDir().getPath()
                            + "/synctrack_" + downloadedMovie.getId() + "_" + downloadedMovie.getMovieDownloadedLanguage() + ".mp3";
                    File syncTrackFile = new File(trackToDelete);

                    if (srtFile.length() > 0)
                        Utility.deleteAudioFromDevice(srtFile);
                    if (nativeFile.length() > 0)
                        Utility.deleteAudioFromDevice(nativeFile);
                    if (indexFile.length() > 0)
                        Utility.deleteAudioFromDevice(indexFile);
                    if (syncTrackFile.length() > 0)
                        Utility.deleteAudioFromDevice(syncTrackFile);

                    DBStore.getInstance(activity).deleteDownloadedMovie(downloadedMovie.getId());
                }

                // Builds the in-download record. The two reference fields get fixed values here,
                // while PreBookRegisterTask stores 0 for both.
                MovieInDownLoad downloadingData = new MovieInDownLoad();
                downloadingData.setMovieId(moviePost.getId());

                long orderId = 1233;
                downloadingData.setDownloadRefrence(orderId);
                long nativeOrderId = 1234;
                downloadingData.setDownloadSecondRef(nativeOrderId);
                downloadingData.setIndexChecksum(indexChecksum);
                downloadingData.setTrackChecksum(trackChecksum);
                downloadingData.setSrtUrl(newSrtUrl);
                downloadingData.setAudioTypeSelected(audioTypeSelected);
                downloadingData.setTrackExt(trackExt);
                if (theaterPost != null) {
                    if (theaterPost.getCustom_fields() != null) {
                        GeoCordinate geoCordinate = theaterPost.getCustom_fields().getGeoCordinate();
                        if (geoCordinate != null) {
                            downloadingData.setTheaterLat(geoCordinate.getLat());
                            downloadingData.setTheaterLong(geoCordinate.getLng());
                        }
                        downloadingData.setIs_anywhere(theaterPost.getCustom_fields().is_anywhere());
                    }
                    downloadingData.setTheaterId(theaterPost.getId());
                }
                downloadingData.setShowTime(showTime);
                downloadingData.setMovieDownloadingLanguage(languageKey);
                downloadingData.setMovieDownloadingLanguageLabel(languageLabel);

                // The survey passed on may be null. Any pre-book entry for the movie is removed
                // before the record is added with 1 as its last argument, where the pre-book path
                // passes 3.
                listner.surveyDownloaded(surveyReponse);
                DBStore.getInstance(activity).deletePreBookMovie(moviePost.getId());
                DBStore.getInstance(activity).addMovieInDownload(downloadingData, moviePost, 1);
                dismissProgress();
                listner.downloadInit(moviePost, false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (integer == internalStorageError) {
                dismissProgress();
                alertForDownloadFail(activity.getResources().getString(R.string.download_not_complete_heading),
                        activity.getResources().getString(R.string.download_not_complete_message));
            } else if (integer == fileNotExistError) {
                dismissProgress();
                String message = "Track for " + moviePost.getTitle() + " is unavailable";
                alertForDownloadFail(activity.getResources().getString(R.string.download_failed_heading), message);
            } else if (integer == apiResponseError) {
                dismissProgress();
                alertForDownloadFail(activity.getResources().getString(R.string.connection_not_found_heading),
                        activity.getResources().getString(R.string.connection_not_found_message));
            } else if(integer == veritonNotUpdated){
                dismissProgress();
                alertForCriticalCheck();
            }else {
                dismissProgress();
                alertForDownloadFail(activity.getResources().getString(R.string.download_failed_heading), activity.getResources().getString(R.string.download_failed_message));
            }
        }
    }

    /**
     * Registers the chosen language and show time as a pre-booking on the server. theaterPost must
     * be non-null here because its id is read.
     */
    @SuppressLint("StaticFieldLeak")
    private class PreBookRegisterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            intializeAndShowProgress(activity.getResources().getString(R.string.downloading_message));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return RequestProcessor.getInstance().updateMoviePreBookStatus(activity, moviePost.getId(), theaterPost.getId(), showTime, languageKey);

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On success, the same cleanup of an earlier download runs as in ContentValidateTask.
            // The record is then stored with empty checksums, zero references and 3 as the last
            // argument, and the listener is told it was a pre-booking (true).
            if (aBoolean) {
                MoviePost downloadedMovie = DBStore.getInstance(activity).getDownloadedMovie(moviePost.getId());
                if (downloadedMovie != null && downloadedMovie.getId() > 0) {
                    File nativeFile = new File(downloadedMovie.getNativePath());
                    File indexFile = new File(downloadedMovie.getIndexPath());
                    File srtFile = new File(downloadedMovie.getSrtFilePath());
                    String trackToDelete = activity.getFilesDir().getPath()
                            + "/synctrack_" + downloadedMovie.getId() + "_" + downloadedMovie.getMovieDownloadedLanguage() + ".mp3";
                    File syncTrackFile = new File(trackToDelete);
                    if (srtFile.length() > 0)
                        Utility.deleteAudioFromDevice(srtFile);
                    if (nativeFile.length() > 0)
                        Utility.deleteAudioFromDevice(nativeFile);
                    if (indexFile.length() > 0)
                        Utility.deleteAudioFromDevice(indexFile);
                    if (syncTrackFile.length() > 0)
                        Utility.deleteAudioFromDevice(syncTrackFile);
                    DBStore.getInstance(activity).deleteDownloadedMovie(downloadedMovie.getId());
                }

                MovieInDownLoad downloadingData = new MovieInDownLoad();
                downloadingData.setMovieId(moviePost.getId());
                long orderId = 0;
                downloadingData.setDownloadRefrence(orderId);
                long nativeOrderId = 0;
                downloadingData.setDownloadSecondRef(nativeOrderId);
                downloadingData.setIndexChecksum("");
                downloadingData.setTrackChecksum("");
                // newSrtUrl, audioTypeSelected and trackExt are whatever earlier steps left in the
                // fields; this task sets none of them.
                downloadingData.setSrtUrl(newSrtUrl);
                downloadingData.setAudioTypeSelected(audioTypeSelected);
                downloadingData.setTrackExt(trackExt);
                if (theaterPost != null) {
                    if (theaterPost.getCustom_fields() != null) {
                        cordirnate = theaterPost.getCustom_fields().getGeoCordinate();
                        if (cordirnate != null) {
                            downloadingData.setTheaterLat(cordirnate.getLat());
                            downloadingData.setTheaterLong(cordirnate.getLng());
                        }
                        downloadingData.setIs_anywhere(theaterPost.getCustom_fields().is_anywhere());

                    }
                    downloadingData.setTheaterId(theaterPost.getId());
                }
                downloadingData.setShowTime(showTime);
                downloadingData.setMovieDownloadingLanguage(languageKey);

                DBStore.getInstance(activity).addMovieInDownload(downloadingData, moviePost, 3);
                dismissProgress();
                listner.downloadInit(moviePost, true);
                dialog.dismiss();
            } else {
                dismissProgress();
                Utility.alertDialog(activity.getString(R.string.pre_book_fail_heading),
                        activity.getString(R.string.pre_book_fail_message), activity, LanguageDownloadHelper.this);
            }
        }
    }

    /**
     * Asks the server whether the user has paid for this movie in the chosen language before the
     * normal distance and headset gate runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckPaymentRequest extends AsyncTask<Void, Void, CheckPaymentResponse> {

        @Override
        protected void onPreExecute() {
            intializeAndShowProgress(activity.getResources().getString(R.string.please_wait_message));
            super.onPreExecute();
        }

        @Override
        protected CheckPaymentResponse doInBackground(Void... params) {

            // The login detail is read again from the database here rather than taken from the
            // userdetails field.
            LoginDetail userDeatil = DBStore.getInstance(activity).getUserLogInDetail();
            return RequestProcessor.getInstance().checkPaymentApiRequest(activity,
                 moviePost.getId(),
                    userDeatil.getId(),userDeatil.getEmail(),languageKey);

        }

        @Override
        protected void onPostExecute(CheckPaymentResponse checkPaymentResponse) {
            // The progress dialog is dismissed before any branch, so every outcome removes it.
            dismissProgress();
            // A paid, confirmed result repeats the onDoneClick gate: beyond the allowed range the
            // download starts, and within it a wired headset flag or Bluetooth A2DP output is
            // required. A status other than "ok" shows the server error alert.
            if ("ok".equalsIgnoreCase(checkPaymentResponse.getStatus())) {
                if(checkPaymentResponse.getSuccess()) {
                    if(getDistanceBwTheaterAndUser() > getAllowableRangeForTheater()){
                        initDownloadAndCloseView();
                    }else {
                        boolean isHeadPhoneConnected = Utility.getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_wired_headset_plugged");
                        if (isHeadPhoneConnected || audioManager.isBluetoothA2dpOn()) {
                            initDownloadAndCloseView();
                        } else {
                            alertForHeadSet();
                        }
                    }
                }else{
                    // check if it has offline  subscription exist
                    if(DBStore.getInstance(activity).checkIfSubscriptionExists()){

                    }else if(!Utility.isWifiConnected(activity) && !Utility.isMobileConnected(activity)){
                        // When payment is not confirmed, no subscription is stored locally and the
                        // device is offline, the no-connection alert is shown.
                        Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading),
                                activity.getResources().getString(R.string.connection_not_found_message), activity, LanguageDownloadHelper.this);
                    }
                }
            }else {
                Utility.alertDialog(activity.getResources().getString(R.string.server_error_heading),
                        activity.getResources().getString(R.string.server_error_message), activity, LanguageDownloadHelper.this);
            }

            super.onPostExecute(checkPaymentResponse);
        }
    }

}
