/*
 * Shows an ad video full screen while a movie download runs, along with the movie's thumbnail,
 * title, language, a progress wheel and cancel controls. onCreate sets up the IMA ads loader, Open
 * Measurement and the background image, fills in the movie details, then starts a polling thread
 * and a VideoViewHelper that plays the videos. Once a second the polling thread reads
 * shared-preference values. A completion flag closes the screen, an error flag cancels the
 * download, and otherwise the wheel shows the stored percentage. Cancelling through the
 * confirmation dialog deletes the download row, tells FetchDownloadService to cancel and reports
 * "is_cancel" to the server in the background.
 */
package net.lanlalin;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.common.collect.ImmutableSet;
import com.iab.omid.library.headspire.Omid;
import com.iab.omid.library.headspire.adsession.AdSession;
import com.iab.omid.library.headspire.adsession.video.VideoEvents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.DownloadBroadcastReceiver;
import net.lanlalin.utils.FetchDownloadService;
import net.lanlalin.utils.ImagesCache;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.VideoViewHelper;
import net.lanlalin.view.ProgressWheel;

/**
 * Receives view clicks, IMA ad errors and ad events, and the positive and negative buttons of the
 * common dialog. Only the cancel dialog's positive button leads to any action.
 */
public class HomeAdVideoActivity extends AppCompatActivity implements View.OnClickListener,AdErrorEvent.AdErrorListener, AdEvent.AdEventListener,CustomUtilDialogListener{
    private RelativeLayout adVideoView;

    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private AdsRenderingSettings adsRenderingSettings;
    private String trailerVastUrl;

    private AdSession adSession;
    private VideoEvents videoEvents;

    private ImaSdkFactory mSdkFactory;
    /**
     * The one polling thread. InitUpdate stops any earlier instance before starting a new one, and
     * onPositiveClick and onDestroy stop it.
     */
    private MyThread thread;
    private DownloadManager manager;
    private int groupId;
    private ProgressWheel progressWheel;
    private RelativeLayout widgetView;
    private VideoViewHelper videoViewHelper;
    private MoviePost currentMoviePost;
    private TextView downloadingText,curPlayingMovieText,curPlayingMovieLanguageText;
    private ImageView curPlayingMovieThumb,homeBackground;
    private DisplayImageOptions options;
    /**
     * Filled by getDownloadingMovies for the current movie. onPositiveClick cancels only when it
     * holds at least two entries.
     */
    private ArrayList<Long> status;
    private String reasonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_ad_video_view);

        Typeface type_reg = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        // A missing extra gives 0. InitUpdate then finishes the screen, because it rejects a null
        // movie or an id below 1.
        long movieId = getIntent().getLongExtra("movie_id",0);
        currentMoviePost = DBStore.getInstance(this).getDownloadingMovie(movieId);

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_movies_default_second)
                    .showImageForEmptyUri(R.drawable.img_movies_default_second)
                    .showImageOnFail(R.drawable.img_movies_default_second)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            adVideoView = (RelativeLayout) findViewById(R.id.video_view_layout);
            mSdkFactory = ImaSdkFactory.getInstance();
            adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
            // The IMA timeout is in milliseconds, so a media file gets 40 seconds to load.
            adsRenderingSettings.setLoadVideoTimeout(40000);

            AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();

            adDisplayContainer.setAdContainer(adVideoView);

            // Only the countdown element is requested, so the ad shows no other IMA controls.
            adsRenderingSettings.setUiElements(ImmutableSet.of(UiElement.COUNTDOWN));

            ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();

            mAdsLoader = mSdkFactory.createAdsLoader(this, settings, adDisplayContainer);

            // mAdsManager is assigned only when this callback fires, after the request completes.
            // onResume therefore checks it for null.
            mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
                @Override
                public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                    mAdsManager = adsManagerLoadedEvent.getAdsManager();
                    mAdsManager.addAdErrorListener(HomeAdVideoActivity.this);
                    mAdsManager.addAdEventListener(HomeAdVideoActivity.this);
                    mAdsManager.init(adsRenderingSettings);

                }
            });

            try {
                // Only an IllegalArgumentException is caught here. It is logged, and the screen
                // carries on without Open Measurement.
                Omid.activateWithOmidApiVersion(Omid.getVersion(), this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            {
                homeBackground = (ImageView)findViewById(R.id.HS_home_movie_bg);
                // The cache is keyed by movie id. On a hit the bitmap goes straight into
                // homeBackground. On a miss, the full-size thumbnail loads into a separate view
                // and a blurred copy goes into homeBackground. With neither, the layout's own
                // image stays.
                Bitmap cachedBitmap = ImagesCache.getInstance().getBitmapFromMemCache(movieId);
                if(cachedBitmap == null && currentMoviePost != null){
                    ImageView homeLoadBackground =(ImageView)findViewById(R.id.HS_load_home_movie_bg);
                    // Skipped when there is no movie. InitUpdate then closes the screen.
                    ImageLoader.getInstance().displayImage(currentMoviePost.getThumbnail_images().getFull().getUrl(), homeLoadBackground, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null){
                                // Blurring runs off the UI thread, and onPostExecute puts the
                                // result on homeBackground.
                                new BlurMovieTask().execute(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                else if(cachedBitmap != null){
                    homeBackground.setImageBitmap(cachedBitmap);
                }
            }

        ImageView homePageBackground = (ImageView) findViewById(R.id.HS_background_image);
        ImageView homePageUploadBackground = (ImageView) findViewById(R.id.HS_background_upload_image);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.video_progress);
        // The bar starts visible and is passed to VideoViewHelper, which drives it from then on.
        progressBar.setVisibility(View.VISIBLE);

        Typeface type_med = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        Typeface type_italic = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Italic.ttf");

        curPlayingMovieText = (TextView)findViewById(R.id.HS_cur_playing_movie_text);
        curPlayingMovieText.setTypeface(type_med);
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            downloadingText = (TextView)findViewById(R.id.dowloading_text);
            downloadingText.setTypeface(type_italic);

        curPlayingMovieLanguageText = (TextView) findViewById(R.id.HS_cur_playing_language);
        curPlayingMovieLanguageText.setTypeface(type_med);

        curPlayingMovieThumb = (ImageView)findViewById(R.id.HS_cur_playing_movie_thumb);

        widgetView = (RelativeLayout) findViewById(R.id.widget_view);

        ImageView playBttn = (ImageView) findViewById(R.id.HS_cur_play__btn);

        ImageView downloadBttn = (ImageView) findViewById(R.id.HS_download__btn);

        ImageView cancelSyncBttn = (ImageView) findViewById(R.id.HS_cancel_sync);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        RelativeLayout cancelLayout = (RelativeLayout) findViewById(R.id.cancel_layout);

        ImageView cancelBtn = (ImageView) findViewById(R.id.HS_cur_downloading_cancel_btn);

        TextView textView = (TextView) findViewById(R.id.ad_timer_text);
        textView.setTypeface(type_reg);
        // The timer text and the seek bar start hidden. They are handed to VideoViewHelper along
        // with the other views.
        textView.setVisibility(View.GONE);

        SeekBar adVideoProgress = (SeekBar) findViewById(R.id.ad_video_seekbar);
        adVideoProgress.setVisibility(View.GONE);

        playBttn.setOnClickListener(this);
        downloadBttn.setOnClickListener(this);
        cancelSyncBttn.setOnClickListener(this);
        progressWheel.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

            Log.d("MYTAG", "movid downloading view update");
            // The screen always opens in the downloading state. The cancel area shows, while play
            // and cancel-sync are hidden. onClick handles only the three cancel views, so the
            // download button's taps do nothing.
            cancelLayout.setVisibility(View.VISIBLE);
            playBttn.setVisibility(View.GONE);
            cancelSyncBttn.setVisibility(View.GONE);

        // updateData returns for a null movie, while InitUpdate finishes the activity. finish only
        // takes effect after onCreate returns, so the helper below is still created and started.
        updateData(currentMoviePost);
        InitUpdate(currentMoviePost);

        // The helper receives the views, the ad objects and the current field values. Its
        // stopVideos is called on every path that closes this screen.
        videoViewHelper = new VideoViewHelper(this,homePageBackground,homePageUploadBackground,progressBar,adVideoProgress,textView,mAdsLoader,mAdsManager,mSdkFactory,adsRenderingSettings,adSession,videoEvents,adVideoView);
        videoViewHelper.startVideos();
    }

    /**
     * Fills the details panel. The title is parsed as HTML so entities show as text, and the label
     * is the stored language followed by a space and the translation string.
     */
    private void updateData(MoviePost moviePost){
        if(moviePost == null)
            return;

        ImageLoader.getInstance().displayImage(moviePost.getThumbnail_images().getFull().getUrl(), curPlayingMovieThumb, options, null);

        String movieName = Html.fromHtml(moviePost.getTitle()).toString();
        curPlayingMovieText.setText(movieName);

        String language ="";
        language = DBStore.getInstance(this).getDownloadingMovieLanguage(moviePost.getId());
        language = language + " " + getResources().getString(R.string.translation_text);
        curPlayingMovieLanguageText.setText(language);
            downloadingText.setText(getResources().getString(R.string.downloading_text));
            downloadingText.setVisibility(View.VISIBLE);
    }
    /**
     * Closes the screen for a movie that is null or has an id below 1. Otherwise it loads the
     * download ids and replaces any running poller with a fresh one, so two threads never poll at
     * once.
     */
    private void InitUpdate(MoviePost moviePost){
        if((moviePost == null) || (moviePost.getId() < 1)) {
            finish();
            return;
        }

        status = DBStore.getInstance(this).getDownloadingMovies(moviePost.getId());

        if(thread != null){
            thread.stopUpdate();
            thread = null;
        }
        thread = new MyThread();
        thread.start();
    }

    @Override
    public void onPositiveClick(int from, String title) {

        if(from == 9015) {
            Utility.dismissCommonUtilDialog(this);
            if((currentMoviePost == null ) || (currentMoviePost.getId() < 1))
                return;

            if ((status == null) || (status.size()<2))
                return;

            // The poller is stopped before the row is deleted, so it makes no further checks
            // against the download being cancelled.
            if(thread != null){
                thread.stopUpdate();
                thread = null;
            }

            DBStore.getInstance(HomeAdVideoActivity.this).deleteDownlodingFromTable(currentMoviePost.getId());

            Intent fetchService = new Intent(HomeAdVideoActivity.this, FetchDownloadService.class);
            fetchService.setAction("te_cancel_downloading_content");
            startService(fetchService);

            if(videoViewHelper != null){
                videoViewHelper.stopVideos();
            }

            // The status request runs in an AsyncTask that keeps going after finish(). It reads
            // currentMoviePost, which this check has already confirmed.
            new UpdateMovieStatus().execute("is_cancel");
            finish();
        }
    }

    @Override
    public void onNegativeClick(int from) {
        Utility.dismissCommonUtilDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Stopping the poller only sets its flag. The loop ends after its current sleep, so at
        // most one more check may run.
        super.onDestroy();
        if(videoViewHelper != null){
            videoViewHelper.stopVideos();
        }
        if(thread != null){
            thread.stopUpdate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the details panel in landscape so the video fills the screen, and shows it in
        // portrait. Other orientation values leave it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widgetView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            widgetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mAdsManager != null){
            mAdsManager.resume();
        }
    }

    /**
     * The back key is ignored. The screen closes only through completion, an error or a confirmed
     * cancel.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

    }

    @Override
    public void onClick(View v) {

        int current_id = v.getId();
        switch (current_id){

            case R.id.HS_cur_downloading_cancel_btn:
            case R.id.cancel_layout:
            case R.id.progress_wheel:

                // The guard stops repeated taps from stacking several cancel dialogs.
                if(!Utility.isCommonUtilDialogShowing()) {
                    CommonUtilDialogParams commonUtilDialogParams = new CommonUtilDialogParams();
                    commonUtilDialogParams.setContext(HomeAdVideoActivity.this);
                    commonUtilDialogParams.setTitle(getResources().getString(R.string.cancel_download_heading));
                    commonUtilDialogParams.setMessage(getResources().getString(R.string.cancel_download_message));
                    commonUtilDialogParams.setListener(this);
                    commonUtilDialogParams.setPositiveBtnText(getResources().getString(R.string.alert_positive_text));
                    commonUtilDialogParams.setNegativeBtnText(getResources().getString(R.string.alert_negative_text));
                    commonUtilDialogParams.setId(9015);
                    Utility.openCommonUtilDialog(commonUtilDialogParams);
                }
                break;
        }

    }
    /**
     * Polls the download state shared through preferences, about once a second, until stop is set.
     */
    private class MyThread extends Thread{
        boolean stop = false;
        @Override
        public void run() {
            while (!stop) {
                try {

                    // The completion flag is checked first, so if the error flag is also set,
                    // completion wins.
                    int isDownloadCompleted = Utility.getIntValueFromSharedPrefernce(HomeAdVideoActivity.this,"te_is_movie_download_completed");
                    if (isDownloadCompleted == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(videoViewHelper != null) {
                                    videoViewHelper.stopVideos();
                                    // The broadcast is sent only when the helper exists. The
                                    // screen finishes either way.
                                    Intent intent = new Intent(HomeAdVideoActivity.this, DownloadBroadcastReceiver.class);
                                    sendBroadcast(intent);
                                }
                                finish();
                            }
                        });
                        // The UI work is only posted at this point, and the loop ends after the
                        // sleep below.
                        stopUpdate();
                    } else {
                        boolean errorInDownloading = Utility.getBooleanValueFromSharedPrefernce(HomeAdVideoActivity.this,"te_is_error_in_downloading");
                        if (errorInDownloading) {

                            // currentMoviePost is non-null here, because only InitUpdate starts
                            // this thread, and it does so after its null check.
                            DBStore.getInstance(HomeAdVideoActivity.this).deleteDownlodingFromTable(currentMoviePost.getId());
                            // The flag is reset so that a later poll or screen does not cancel
                            // this download again.
                            Utility.saveBooleanValueInSharedPrefrence(HomeAdVideoActivity.this,"te_is_error_in_downloading",false);
                            Intent fetchService = new Intent(HomeAdVideoActivity.this, FetchDownloadService.class);
                            fetchService.setAction("te_cancel_downloading_content");
                            startService(fetchService);

                            stopUpdate();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoViewHelper != null) {
                                        videoViewHelper.stopVideos();
                                    }
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(progressWheel != null) {
                                        // A stored value of 50 becomes 180 on the wheel, and 100
                                        // becomes 360.
                                        int curProgressPercentage = Utility.getIntValueFromSharedPrefernce(HomeAdVideoActivity.this, "te_movie_download_current_progress");

                                        // percentage mapped onto the wheel's 360 degrees
                                        int progress = (int) (curProgressPercentage * 3.6);
                                        progressWheel.setProgress(progress);
                                    }
                                }
                            });
                        }
                    }
                    // This sleep sets the polling interval and also runs after the stop branches,
                    // before the loop condition is checked again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interruption re-enters run(), which keeps polling until stop is set.
                    run();
                } catch (ConcurrentModificationException e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ee) {
                        run();
                    }
                }
            }
        }

        public void stopUpdate() {
            stop = true;
        }
    }

    /**
     * Produces the blurred home background with Utility.createHomeBlur on a worker thread. A null
     * result leaves the current image in place.
     */
    private class BlurMovieTask extends AsyncTask<Bitmap,Void,Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return Utility.createHomeBlur(HomeAdVideoActivity.this,params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap blurBitmap) {
            if (blurBitmap != null){
                homeBackground.setImageBitmap(blurBitmap);
            }

            super.onPostExecute(blurBitmap);
        }
    }

    /**
     * Sends the given status string (onPositiveClick passes "is_cancel") for the current movie.
     * The response is not used.
     */
    private class UpdateMovieStatus extends AsyncTask<String, Void, MovieStatusResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected MovieStatusResponse doInBackground(String... params) {
            String language = DBStore.getInstance(HomeAdVideoActivity.this).getDownloadingMovieLanguage(currentMoviePost.getId());
            // An empty or missing stored language falls back to "spa", so the request always
            // carries a language value.
            if ((language == null) || (language.length() <= 0)) {
                language = "spa";
            }

            MovieStatusResponse movieStatusResponse = RequestProcessor.getInstance().updateMovieStatusRequest(HomeAdVideoActivity.this, currentMoviePost.getId(), language, params[0]);

            return movieStatusResponse;
        }

        @Override
        protected void onPostExecute(MovieStatusResponse movieStatusResponse) {
        }
    }
}
