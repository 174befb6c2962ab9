/*
 * Shows a non-cancelable bottom dialog with a language list for a movie's trial audio track, plus
 * a dark overlay and a tooltip, and on download either reuses an already saved track file or
 * enqueues it with the system DownloadManager. setAdapter must run first, because it builds the
 * dialog, list and adapter that onClick, onPositiveClick and justifyListViewHeightBasedOnChildren
 * rely on. The language and track URL are each read from the first audio track of the movie post.
 * A fresh download saves its DownloadManager id and a true "movie_downloading" flag to shared
 * preferences, then tells the listener. An existing file sets that flag to false and hands the
 * post to the update helper, which shows simulated progress.
 */
package net.lanlalin.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;

import net.lanlalin.R;
import net.lanlalin.adapter.TryTELanguageAdapter;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.TheaterPost;

/**
 * Helper class to initiate try TE download for particular language
 */
public class TryTELanguageDownloadHelper implements View.OnClickListener, CustomUtilDialogListener {

    private DownloadManager manager;
    private Activity activity;
    private MoviePost moviePost;
    private DownloadInitListener listner;
    /**
     * Language of the movie's first audio track, passed to the adapter as the selected entry.
     */
    private String selectedLangID;
    private TryTELanguageAdapter adapter;
    private ListView otherLanguageList;

    private DialogPlus dialog;
    private TheaterPost theaterPost;
    private TryTEDownloadUpdateHelper updateHelper;


    /**
     * Made visible when the dialog opens and hidden again only by the cancel button.
     */
    private View darkOverlayScreen;

    private String indexFilePath;
    private String nativeFilePath;

    private boolean isToolTipVisible;

    public TryTELanguageDownloadHelper(Activity activity, MoviePost moviePost, DownloadInitListener listener, TheaterPost theaterPost, TryTEDownloadUpdateHelper helper,View darkOverlay) {
        this.moviePost = moviePost;
        this.activity = activity;
        this.theaterPost = theaterPost;
        this.listner = listener;
        this.updateHelper = helper;
        this.darkOverlayScreen = darkOverlay;
    }

    public void setAdapter() {

        // The dialog is not cancelable, so only the cancel and download buttons close it.
        dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.select_language))
                .setContentBackgroundResource(android.R.color.transparent)
                .setInAnimation(R.anim.slide_in_up)
                .setExpanded(false)
                .setCancelable(false)
                .create();

        View view = dialog.getHolderView();

        // show the tooltip for language selection
        darkOverlayScreen.setVisibility(View.VISIBLE);

        // The tooltip id 5004 is the same id the cancel button passes to hideToolTip.
        Utility.showToolTip(activity, view, activity.getResources().getString(R.string.show_tooltip_for_language), 5004, Tooltip.Gravity.TOP);

        otherLanguageList = view.findViewById(R.id.language_listView);
        Button download_btn = view.findViewById(R.id.download_btn);
        Button cancel_btn = view.findViewById(R.id.cancel_btn);

        download_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        otherLanguageList.setAdapter(null);

        // Throws if the post has no audio tracks, since index 0 is read without a check.
        selectedLangID = ((MovieAudioTrack) moviePost.getCustom_fields().getAudio_tracks().get(0)).getLanguage();

        adapter = new TryTELanguageAdapter(activity, selectedLangID);
        otherLanguageList.setAdapter(adapter);
        otherLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rebuilds the adapter from the first track's language, so the selection does not
                // depend on the tapped position i.
                if (adapter != null) {
                    selectedLangID = ((MovieAudioTrack) moviePost.getCustom_fields().getAudio_tracks().get(0)).getLanguage();
                    adapter = new TryTELanguageAdapter(activity, selectedLangID);
                    otherLanguageList.setAdapter(adapter);
                }
            }
        });

        dialog.show();
        // Sizes the list from one measured row after the dialog is shown.
        justifyListViewHeightBasedOnChildren(otherLanguageList,1);
    }

    private void justifyListViewHeightBasedOnChildren(ListView listView, int length) {
        ViewGroup vg = listView;
        int totalHeight = 0;
        // With four or more rows the height is a fixed 540 px instead of a measured one.
        if(length >= 4){
            totalHeight = 540;
        }else{
            for (int i = 0; i < length; i++) {
                View listItem = adapter.getView(i, null, vg);
                // MeasureSpec value 0 is UNSPECIFIED with size 0, so each row reports its natural
                // height.
                listItem.measure(0, 0);
                totalHeight = totalHeight+listItem.getMeasuredHeight();
            }
        }


        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // The divider term uses the adapter's full count, not length. For example, one 120 px row,
        // a 2 px divider and 3 items give 120 + 2 * 2 = 124 px.
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);

        listView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Undoes the overlay and tooltip that setAdapter showed.
                darkOverlayScreen.setVisibility(View.GONE);
                Utility.hideToolTip(5004);
                dialog.dismiss();
                break;
            case R.id.download_btn:
                // Without any network the dialog stays open and an alert is shown, with this
                // object as its listener.
                if (Utility.isWifiConnected(activity) || Utility.isMobileConnected(activity)) {
                    dialog.dismiss();

                    // The overlay is not hidden here, unlike on cancel.
                    Utility.enableTouchEvent(darkOverlayScreen);

                    onDoneClick();
                } else {
                    Utility.alertDialog(activity.getString(R.string.network_error_heading), activity.getString(R.string.unknown_error_message), activity, this);
                }
                break;
        }
    }

    @Override
    public void onPositiveClick(int methodType, String message) {
        // Every code dismisses the common dialog, and 9011 also closes the language dialog.
        switch (methodType) {
            case 9000:
                Utility.dismissCommonUtilDialog(activity);
                break;
            case 9011:
                Utility.dismissCommonUtilDialog(activity);
                dialog.dismiss();
                break;
            case 9035:
                Utility.dismissCommonUtilDialog(activity);
                break;
            default:
                Utility.dismissCommonUtilDialog(activity);
                break;

        }
    }

    private void onDoneClick() {
        // The name depends only on the movie id and matches the one intiateDownload uses, so id 42
        // gives track_42.mp3 whichever language is chosen.
        String filename = "track_" + moviePost.getId() + ".mp3";
        String fileContentPathIndex = activity.getFilesDir().getAbsolutePath() + "/" + filename;
        File file = null;
        if (!TextUtils.isEmpty(fileContentPathIndex))
            file = new File(fileContentPathIndex);
        // A saved track skips the network, and the update helper is called to update the content,
        // show the view and then show progress.
        if (!TextUtils.isEmpty(fileContentPathIndex) && file.exists()) {
            Utility.saveBooleanValueInSharedPrefrence(activity, "movie_downloading", false);

            updateHelper.updateMovieContent(moviePost);
            updateHelper.showPseduoDownloadingView(moviePost);
            updateHelper.showPseduoOnProgress();
        } else if (Utility.isMobileConnected(activity) || Utility.isWifiConnected(activity)) {
            intiateDownload(((MovieAudioTrack) moviePost.getCustom_fields().getAudio_tracks().get(0)).getTrack());
        } else {
            // When neither network is connected, an alert is shown with this object as its
            // listener.
            Utility.alertDialog(activity.getResources().getString(R.string.connection_not_found_heading), activity.getResources().getString(R.string.connection_not_found_message), activity, this);
        }
    }

    @Override
    public void onNegativeClick(int methodType) {
        // Only 9035 is handled, and other codes leave the common dialog open.
        switch (methodType) {
            case 9035:
                Utility.dismissCommonUtilDialog(activity);
                break;
        }
    }

    private void intiateDownload(String url) {
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        if(url != null && url.contains("staging.example")){
            // Only URLs containing that host are changed, and every "https" in the string becomes
            // "http".
            url = url.replace("https","http");
        }

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(true);
        // The download is hidden from the downloads app, but its notification stays visible.
        request.setVisibleInDownloadsUi(false);

        String localStorage = "track_" + moviePost.getId() + ".mp3";

        Log.d("TAG", "Download Title::::::" + localStorage);
        Log.d("TAG", "Path" + activity.getFilesDir().getAbsolutePath() + "/" + localStorage);
        //Set the local destination for the downloaded file to a path within the application's external files directory
        request.setDestinationInExternalFilesDir(activity, activity.getFilesDir().getAbsolutePath(), localStorage);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // enqueue returns the download's id, which is saved under this key in shared preferences.
        long reference = manager.enqueue(request);
        Utility.saveLongValueInSharedPrefrence(activity, "lanlalin:try_te_url_reference", reference);

        Utility.saveBooleanValueInSharedPrefrence(activity, "movie_downloading", true);

        // The listener is told about the movie with false as its second argument.
        listner.downloadInit(moviePost, false);
    }
}
