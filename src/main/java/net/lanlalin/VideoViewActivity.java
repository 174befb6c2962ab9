/*
 * Plays a video ad inside adViewLayout through the IMA SDK, either a stored ad chosen by ad id
 * (banner mode) or a trailer ad followed by the trailer's own VAST tag, and reports progress to an
 * Open Measurement session and to the server. onCreate reads intent extras and builds the ads
 * loader, then loadAd picks the ad post and calls requestAds, which opens a measurement session
 * and issues the tag request. onAdEvent starts playback on LOADED, starts a one-second UI timer on
 * STARTED, and on CONTENT_RESUME_REQUESTED either chains to the trailer tag or reports watched
 * time and finishes. Whether multiAdvertisementPost is null decides, across all these methods,
 * which session, labels and status upload apply.
 */
package net.lanlalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.common.collect.ImmutableSet;
import com.iab.omid.library.headspire.Omid;
import com.iab.omid.library.headspire.adsession.AdEvents;
import com.iab.omid.library.headspire.adsession.AdSession;
import com.iab.omid.library.headspire.adsession.video.Position;
import com.iab.omid.library.headspire.adsession.video.VastProperties;
import com.iab.omid.library.headspire.adsession.video.VideoEvents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.UpdateAdStatus;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.omsdk.AdSessionUtil;

public class VideoViewActivity extends AppCompatActivity implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    private static final String TAG = VideoViewActivity.class.getCanonicalName();
    private ImageView closeIcon;
    private RelativeLayout adViewLayout;
    /**
     * Whole seconds of the trailer stream played, copied from the ad progress on each timer tick
     * while no ad post is active, and sent by UpdateVideoStatus.
     */
    private int videoDurationWatched;

    private DisplayImageOptions options;
    /**
     * Set by the close icon after it has already reported progress, so onDestroy skips reporting a
     * second time.
     */
    private boolean closedClicked = false;
    private ProgressBar progressBar;
    private TextView runningDuration;
    private TextView adTimerText;
    private AdsManager mAdsManager;
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private TextView totalDurationTextView;
    private Timer timer;
    private ImageView uploadImage;
    private String trailerUrl;
    /**
     * Non-null while an ad post is playing; null means the trailer tag is the current stream,
     * which switches the session type, the timer labels and which status upload runs.
     */
    private MultiAdvertisementPost multiAdvertisementPost;
    /**
     * adDurationWatched holds the last whole second sampled by the timer during an ad post;
     * adDuration is set from the ad progress when the ad starts.
     */
    private int adDurationWatched, adDuration;
    private SeekBar adVideoSeekBar;
    private String imageUrl;
    private ImageView backgroundImage;
    /**
     * Tag requested when there is no usable ad post, after an ad post ends, and after each ad
     * error outside banner mode.
     */
    private String trailerVastUrl;
    private long trailerId;
    private long movieId;
    /**
     * Counts ad errors over the activity's whole life; it is never reset, so retries stop at the
     * fiftieth error.
     */
    private int errorCounter;
    /**
     * Trailer length from the intent; loadAd only looks up a trailer ad when it is above zero, and
     * the timer shows it as minutes and seconds.
     */
    private int duration;
    /**
     * Seconds an ad post must play before the skip button replaces the skip countdown.
     */
    private int skipThreshold = 10;
    private TextView skipAdButton, skipAdTimer;
    private VideoEvents videoEvents;
    private AdEvents adEvents;
    private AdSession adSession;
    /**
     * Banner mode plays one stored ad by adId and closes when it ends or fails, without falling
     * back to the trailer.
     */
    private boolean isBannerVideo = false;
    private long adId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        // One Roboto typeface from assets is shared by all the timer and skip labels below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        backgroundImage = (ImageView) findViewById(R.id.HS_background_image);
        uploadImage = (ImageView) findViewById(R.id.HS_background_upload_image);
        progressBar = (ProgressBar) findViewById(R.id.video_progress);

        trailerVastUrl = getIntent().getStringExtra("tag_url");
        // The spinner stays visible until the STARTED event hides it, and onAdError shows it
        // again.
        progressBar.setVisibility(View.VISIBLE);

        adVideoSeekBar = (SeekBar) findViewById(R.id.ad_video_seekbar);
        adVideoSeekBar.setVisibility(View.INVISIBLE);

        runningDuration = (TextView) findViewById(R.id.ad_running_duration);
        runningDuration.setTypeface(typeface);
        runningDuration.setVisibility(View.GONE);

        adTimerText = (TextView) findViewById(R.id.ad_timer_text);
        adTimerText.setTypeface(typeface);
        adTimerText.setVisibility(View.GONE);

        totalDurationTextView = (TextView) findViewById(R.id.ad_total_time);
        totalDurationTextView.setTypeface(typeface);
        totalDurationTextView.setVisibility(View.GONE);

        skipAdTimer = (TextView) findViewById(R.id.ad_skip_text);
        skipAdTimer.setTypeface(typeface);

        skipAdButton = (TextView) findViewById(R.id.skip_ad_button);
        skipAdButton.setTypeface(typeface);

        adViewLayout = (RelativeLayout) findViewById(R.id.video_view_layout);

        mSdkFactory = ImaSdkFactory.getInstance();
        AdsRenderingSettings adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
        // The IMA SDK takes this timeout in milliseconds, so media has 40 seconds to start
        // loading.
        adsRenderingSettings.setLoadVideoTimeout(40000);

        // The same adViewLayout is later registered with the measurement session, so IMA renders
        // into the view that is being measured.
        AdDisplayContainer container = mSdkFactory.createAdDisplayContainer();
        container.setAdContainer(adViewLayout);
        // Only the countdown element is enabled; the seek bar, timer text and skip button are this
        // activity's own views.
        adsRenderingSettings.setUiElements(ImmutableSet.of(UiElement.COUNTDOWN));

        ImaSdkSettings imaSdkSettings = mSdkFactory.createImaSdkSettings();
        mAdsLoader = mSdkFactory.createAdsLoader(this, imaSdkSettings, container);
        mAdsLoader.addAdErrorListener(this);
        // mAdsManager exists only after this callback runs, which is why the other handlers check
        // it for null; init leads to the LOADED event that onAdEvent answers with start.
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                mAdsManager.addAdErrorListener(VideoViewActivity.this);
                mAdsManager.addAdEventListener(VideoViewActivity.this);
                mAdsManager.init(adsRenderingSettings);
            }
        });

        // An IllegalArgumentException from activation is printed and setup continues without
        // measurement being active.
        try {
            Omid.activateWithOmidApiVersion(Omid.getVersion(), this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        closeIcon = (ImageView) findViewById(R.id.close_icon);
        // Cancels the timer first so no tick reads the manager after it is destroyed, then reports
        // progress and releases the manager before finishing.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                closedClicked = true;
                try {
                    // Progress is reported only when playback has moved past zero; a close before
                    // the first frame uploads nothing.
                    if (mAdsManager != null && mAdsManager.getAdProgress() != null && mAdsManager.getAdProgress().getCurrentTime() > 0) {
                        if (multiAdvertisementPost != null) {
                            multiAdvertisementPost.setDurationWatched(adDurationWatched);
                            new UpdateAdStatus(VideoViewActivity.this, multiAdvertisementPost).execute();
                        } else {
                            new UpdateVideoStatus(false).execute(videoDurationWatched);
                        }
                    }
                } catch (Exception ignored) {

                }
                if (mAdsManager != null) {
                    mAdsManager.removeAdErrorListener(VideoViewActivity.this);
                    mAdsManager.removeAdEventListener(VideoViewActivity.this);
                    mAdsManager.destroy();
                }
                finish();
            }
        });

        imageUrl = getIntent().getStringExtra("trailer_image_url");

        trailerUrl = getIntent().getStringExtra("trailer_url");
        // Numeric extras default to 0 and the banner flag to false when the intent omits them.
        trailerId = getIntent().getLongExtra("trailer", 0);
        movieId = getIntent().getLongExtra("movie_id", 0);
        duration = getIntent().getIntExtra("duration", 0);
        isBannerVideo = getIntent().getBooleanExtra("is_banner_video", false);
        adId = getIntent().getLongExtra("ad_id", 0);

        // The same placeholder is shown while loading, for an empty uri and on failure; RGB_565
        // stores two bytes per pixel instead of four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_movies_default_second)
                .showImageForEmptyUri(R.drawable.img_movies_default_second)
                .showImageOnFail(R.drawable.img_movies_default_second)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Runs last because it needs the views, display options and intent extras read above.
        loadAd();
    }

    /**
     * Opens a native measurement session keyed by the logged-in user id, device id and trailerId,
     * registers the ad layout, starts it and reports the loaded state before the IMA request is
     * sent.
     */
    private void requestTrailerAdSession() {
        Log.d(TAG, "long value " + trailerId);

        adSession = AdSessionUtil.getNativeAdSession(this, DBStore.getInstance(this).getUserLogInDetail().getId(), Utility.getDeviceID(this), "Android", trailerId, 0);
        videoEvents = VideoEvents.createVideoEvents(adSession);
        adSession.registerAdView(adViewLayout);
        adSession.start();

        // Skippable properties with a skip offset of five seconds, autoplay on and a standalone
        // position.
        VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableVideo(5, true, Position.STANDALONE);

        videoEvents.loaded(vastProperties);

        try {
            // The impression is reported once the IMA ad starts playing, and any failure here is
            // ignored.
            adEvents = AdEvents.createAdEvents(adSession);
        } catch (Exception e) {
        }
    }

    /**
     * Same session setup as requestTrailerAdSession but keyed by the ad post's id, so
     * multiAdvertisementPost must be set before it runs.
     */
    private void requestVideoAdSession() {
        adSession = AdSessionUtil.getNativeAdSession(this, DBStore.getInstance(this).getUserLogInDetail().getId(), Utility.getDeviceID(this), "Android", multiAdvertisementPost.getAd_id(), 0);

        videoEvents = VideoEvents.createVideoEvents(adSession);

        adSession.registerAdView(adViewLayout);
        adSession.start();

        VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableVideo(5, true, Position.STANDALONE);

        videoEvents.loaded(vastProperties);

        // A failure leaves adEvents unchanged, which is why impressionOccurred in the STARTED case
        // is inside a try.
        try {
            adEvents = AdEvents.createAdEvents(adSession);
        } catch (Exception e) {
        }
    }

    /**
     * <p/>
     * First we will check if we have an online advertisement available.
     * If advertisement url is right request for ad and if error comes then fall back to the trailer
     * If advertisement url is not available, request for ad from vast url
     */
    private void loadAd() {

        // Banner mode reads the stored ad for adId; otherwise a trailer ad is requested only when
        // duration is positive, and in any other case the post stays as it was.
        if (isBannerVideo) {
            multiAdvertisementPost = DBStore.getInstance(this).getSingleVideoAdFromAdId(adId);
        } else if (duration > 0) {
            multiAdvertisementPost = RequestProcessor.getInstance().getVideoForMovieTrailer(this, movieId, duration);
        }

        // The post is used only with a positive id and a non-empty tag; for example an id of 0 or
        // an empty tag goes to the trailer or close branch below.
        if (multiAdvertisementPost != null && multiAdvertisementPost.getAd_id() > 0 && multiAdvertisementPost.getTag_url() != null && multiAdvertisementPost.getTag_url().length() > 0) {
            // The ad's image fills the upload view, and once it loads a blurred copy becomes the
            // background.
            ImageLoader.getInstance().displayImage(multiAdvertisementPost.getVideo_image_url(), uploadImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        new BlurMovieTask().execute(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // Banner tags are sent as stored; a skippable trailer ad gets "&skippable=true"
            // appended before requestAds adds the display position.
            if (isBannerVideo) {
                requestAds(multiAdvertisementPost.getTag_url());
            } else {
                requestAds(multiAdvertisementPost.is_skippable() ? multiAdvertisementPost.getTag_url() + "&skippable=true" : multiAdvertisementPost.getTag_url());
            }
        } else {
            // With no usable stored ad, banner mode closes without playing anything.
            if (isBannerVideo) {
                finish();
            } else {
                // Clearing the post makes requestAds open a trailer session and makes the timer
                // show trailer labels instead of the ad countdown.
                multiAdvertisementPost = null;
                ImageLoader.getInstance().displayImage(imageUrl, uploadImage, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            new BlurMovieTask().execute(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                requestAds(trailerVastUrl);
            }
        }
    }

    /**
     * Timer to calculate the time of the video being shown
     */
    private void timerCounter() {
        // TimerTask runs off the main thread, so each tick posts its view updates through
        // runOnUiThread; the timer fires at once and then every 1000 ms until cancelled.
        Log.d("AD", "timer called");
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    // A new Runnable is built on every tick, so these fields hold only that tick's
                    // values.
                    int totalDuration;
                    int currentTime;
                    int remainingTime;
                    int skiptime;

                    public void run() {

                        // Ad progress is in seconds as floats and the casts truncate them: a
                        // duration of 30.7 and current time of 12.4 give 30 and 12, so remaining
                        // is 18 and the ad label reads "Ad 0:18".
                        totalDuration = (int) mAdsManager.getAdProgress().getDuration();
                        currentTime = (int) mAdsManager.getAdProgress().getCurrentTime();

                        adVideoSeekBar.setMax(totalDuration);
                        adVideoSeekBar.setProgress(currentTime);

                        remainingTime = totalDuration - currentTime;

                        Log.d(TAG, "remaining Time:-" + remainingTime);
                        // For the trailer the total label uses the duration extra rather than the
                        // player's duration: an extra of 125 shows "2:05".
                        if (multiAdvertisementPost == null) {
                            videoDurationWatched = currentTime;

                            runningDuration.setVisibility(View.VISIBLE);
                            totalDurationTextView.setVisibility(View.VISIBLE);


                            totalDurationTextView.setText(String.format(Locale.US, "%1d:%02d", duration / 60, duration % 60));
                            runningDuration.setText(String.format(Locale.US, "%1d:%02d", currentTime / 60, currentTime % 60));
                        } else {
                            adDurationWatched = currentTime;
                            adTimerText.setText("Ad " + String.format(Locale.US, "%1d:%02d", remainingTime / 60, remainingTime % 60));

                            if (multiAdvertisementPost.is_skippable()) {
                                // The times are in whole seconds: the skip button replaces the
                                // countdown once skipThreshold seconds of the ad have played.
                                skiptime = skipThreshold - currentTime;
                                // With skipThreshold 10, a current time of 7 shows "in 3s"; from
                                // 10 on the countdown is hidden and the button shown.
                                if (skiptime > 0) {
                                    skipAdTimer.setText("You can skip \n multiAdvertisementPost in " + skiptime + "s");
                                } else {
                                    skipAdTimer.setVisibility(View.GONE);
                                    skipAdButton.setVisibility(View.VISIBLE);


                                }
                            }
                        }
                    }
                });
            }
        };

        // Delay 0 and period 1000 ms; STARTED calls this each time a stream starts, and every
        // earlier timer has already been cancelled by CONTENT_RESUME_REQUESTED or a close path.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Drives playback from IMA events: LOADED starts the ad, STARTED sets up the views and timer,
     * CONTENT_RESUME_REQUESTED ends the current stream, and the quartile, pause, resume, complete
     * and skip events are forwarded to the measurement video events.
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {


        Log.d(TAG, "onAdEvent: " + adEvent.getType());

        switch (adEvent.getType()) {
            case LOADED:
                mAdsManager.start();
                break;
            // The current stream has ended: the timer stops, the loader is told content is
            // complete and the manager is destroyed, so the next requestAds yields a new manager
            // through the loaded listener.
            case CONTENT_RESUME_REQUESTED:
                adTimerText.setVisibility(View.GONE);
                if (timer != null) {
                    timer.cancel();
                }
                if (mAdsLoader != null) {
                    mAdsLoader.contentComplete();
                }
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                }
                if (adVideoSeekBar != null) {
                    adVideoSeekBar.setVisibility(View.GONE);
                    adVideoSeekBar.setProgress(0);
                }
                if (isBannerVideo) {
                    // The reported time is the last sampled second plus one: a last tick at 29
                    // uploads 30.
                    new UpdateVideoStatus(false).execute(videoDurationWatched + 1);
                    finish();
                } else {
                    // After an ad post, the ad's watch time is uploaded, its session is finished
                    // and the trailer tag is requested; after the trailer itself, its time is
                    // uploaded and the screen closes.
                    if (multiAdvertisementPost != null && adSession != null) {
                        try {
                            multiAdvertisementPost.setDurationWatched(adDurationWatched + 1);
                            new UpdateAdStatus(VideoViewActivity.this, multiAdvertisementPost).execute();
                        } catch (Exception ignored) {

                        }
                        multiAdvertisementPost = null;
                        adSession.finish();
                        adSession = null;
                        Log.d("TRAILER", "requestTrailer vast is called ");
                        requestAds(trailerVastUrl);

                    } else {
                        new UpdateVideoStatus(false).execute(videoDurationWatched + 1);
                        finish();
                    }
                }


                break;
            case FIRST_QUARTILE:
                videoEvents.firstQuartile();
                break;
            case STARTED:
                try {
                    // Volume example: an index of 5 on a stream whose maximum is 15 is reported as
                    // about 0.33.
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Volume is the STREAM_MUSIC index as a fraction of the stream's maximum.
                    videoEvents.start(mAdsManager.getAdProgress().getDuration(), volume / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    adEvents.impressionOccurred();
                } catch (Exception e) {

                }
                // Records the current post as shown in the local store whenever playback starts.
                DBStore.getInstance(VideoViewActivity.this).updateAdvertisementShownInDB(multiAdvertisementPost);
                progressBar.setVisibility(View.GONE);

                // An ad post shows the remaining-time label; the trailer hides it and uses the
                // running and total duration labels set by the timer.
                if (multiAdvertisementPost != null) {
                    adDuration = (int) mAdsManager.getAdProgress().getDuration();
                    adVideoSeekBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    adTimerText.setVisibility(View.VISIBLE);

                } else {
                    adTimerText.setVisibility(View.GONE);
                    adVideoSeekBar.setVisibility(View.VISIBLE);
                }
                timerCounter();

                break;
            case MIDPOINT:
                videoEvents.midpoint();
                break;
            case THIRD_QUARTILE:
                videoEvents.thirdQuartile();
                break;
            case COMPLETED:
                videoEvents.complete();
                break;
            case RESUMED:
                videoEvents.resume();
                break;
            case PAUSED:
                videoEvents.pause();
                break;
            case SKIPPED:
                videoEvents.skipped();
                break;

        }
    }

    /**
     * Outside banner mode each error drops the ad post and requests the trailer tag again; banner
     * mode shows a toast and closes. Errors one to 49 retry, and the fiftieth closes the screen.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        progressBar.setVisibility(View.VISIBLE);
        errorCounter++;

        if (errorCounter < 50) {
            if (isBannerVideo) {
                Toast.makeText(this, "Unable to load trailer. Internet Might Be An Issue !", Toast.LENGTH_LONG).show();
                finish();
            } else {
                multiAdvertisementPost = null;
                requestAds(trailerVastUrl);
            }
        } else {
            Toast.makeText(this, "Unable to load trailer. Internet Might Be An Issue !", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Pauses and resumes playback with the activity; before the first load there is no manager and
     * nothing happens.
     */
    @Override
    public void onResume() {
        if (mAdsManager != null) {
            mAdsManager.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdsManager != null) {
            mAdsManager.pause();
        }
        super.onPause();
    }

    /**
     * Stops the timer, uploads progress unless the close icon already did, then releases the
     * manager; unlike the close icon, this upload runs whenever a manager exists, even at zero
     * seconds.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!closedClicked) {//Update Status
            try {
                if (mAdsManager != null) {
                    if (multiAdvertisementPost != null) {
                        multiAdvertisementPost.setDurationWatched(adDurationWatched);

                        new UpdateAdStatus(VideoViewActivity.this, multiAdvertisementPost).execute();
                    } else {
                        new UpdateVideoStatus(false).execute(videoDurationWatched);
                    }
                }
            } catch (Exception ignored) {

            }
        }
        if (mAdsManager != null) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a closing screen releases the ads manager; one that comes back resumes it in onResume.
        if (mAdsManager != null && isFinishing()) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
        }
    }

    /**
     * initial the add session
     */
    private void requestAds(String url) {
        if (multiAdvertisementPost != null) {
            Log.d("Trailer", "requestVideoAdSession");
            requestVideoAdSession();
        } else {
            // Only the trailer path finishes a session still open from before; the ad post path is
            // reached from loadAd before any session exists.
            if (adSession != null) {
                adSession.finish();
                adSession = null;
            }
            Log.d("Trailer", "requestTrailerAdSession");
            requestTrailerAdSession();

        }

        AdsRequest request = mSdkFactory.createAdsRequest();

        Log.d("URL", "VAST URL:::" + url);
        // The tag gets display_position=3 in banner mode and 2 otherwise, after any skippable flag
        // already added by loadAd.
        if (isBannerVideo) {
            request.setAdTagUrl(url + "&display_position=3");
        } else {
            request.setAdTagUrl(url + "&display_position=2");
        }


        // Milliseconds, so the VAST response has three seconds before IMA reports an error through
        // onAdError.
        request.setVastLoadTimeout(3000);

        mAdsLoader.requestAds(request);
    }

    /**
     * Stops the timer before leaving; progress is then uploaded by onDestroy because closedClicked
     * is still false.
     */
    @Override
    public void onBackPressed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onBackPressed();

    }

    /**
     * Blurs the loaded image on a background thread and sets it on the main thread; a null result
     * leaves the background unchanged.
     */
    private class BlurMovieTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return Utility.createHomeBlur(VideoViewActivity.this, bitmaps[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Uploads trailer progress for trailerId and movieId with the watched seconds passed as the
     * first execute argument; every call in this activity passes false for isCompleted.
     */
    private class UpdateVideoStatus extends AsyncTask<Integer, Void, Boolean> {
        boolean isCompleted;

        UpdateVideoStatus(boolean isCompleted) {
            this.isCompleted = isCompleted;
        }

        @Override
        protected void onPreExecute() {
            Log.d("TAG", "Upload Movie Status called");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.d("TAG", "Upload Movie Status done");

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Reads only params[0], so execute must be given exactly one value, the watched
            // seconds.
            return RequestProcessor.getInstance().uploadVideoStatusToServer(VideoViewActivity.this, trailerId, params[0], movieId, isCompleted);
        }
    }
}
