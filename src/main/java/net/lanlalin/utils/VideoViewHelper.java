/*
 * Plays a queue of video ads while a movie download is in progress, and closes the hosting
 * activity when the queue ends. startVideos reads the ad post from the local database, shows its
 * blurred thumbnail and calls requestAds, which opens an Open Measurement session and sends an IMA
 * request. When the ads manager loads, this class listens for its events: LOADED starts playback,
 * STARTED reports the impression and starts a one-second countdown timer, and
 * CONTENT_RESUME_REQUESTED or an error tears down the manager, timer and session before loadNextAd
 * picks the next post. The fields adPost, mAdsManager, adSession, videoEvents and timer are shared
 * across these callbacks and are replaced for each ad.
 */
package net.lanlalin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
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

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.omsdk.AdSessionUtil;

/**
 * Registers itself as the error and event listener on every ads manager it receives, so both
 * callbacks always refer to the most recently loaded ad.
 */
public class VideoViewHelper implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    private ImageView videoBackground, videoUpload;
    private ProgressBar videoProgress;
    private SeekBar videoSeek;
    private TextView durationText;
    private MultiAdvertisementPost adPost;
    private AdsLoader mAdsLoader;
    /**
     * Starts as the constructor argument but is overwritten each time the loader delivers a new
     * manager.
     */
    private AdsManager mAdsManager;
    private AdsRenderingSettings adsRenderingSettings;
    private ImaSdkFactory mSdkFactory;
    private DisplayImageOptions videoThumbnailOption;
    private Timer timer;
    /**
     * Ad length in whole seconds, refreshed on every timer tick.
     */
    private long totalDuration;

    /**
     * Set to null after each ad finishes, so the next requestAds opens a fresh session.
     */
    private AdSession adSession;
    /**
     * Recreated together with adSession so that video events always go to the current session.
     */
    private VideoEvents videoEvents;
    private RelativeLayout adVideoView;

    private Activity context;

    public VideoViewHelper(Activity context, ImageView videoBackground, ImageView videoUpload, ProgressBar progressBar, SeekBar videoSeekBar,
                           TextView durationTextView, AdsLoader adsLoader, AdsManager adsManager, ImaSdkFactory imaSdkFactory,
                           AdsRenderingSettings adsRenderingSettings, AdSession adSession, VideoEvents videoEvents, RelativeLayout adVideoView) {
        this.videoProgress = progressBar;
        this.videoBackground = videoBackground;
        this.videoUpload = videoUpload;
        this.videoSeek = videoSeekBar;
        this.durationText = durationTextView;
        this.context = context;
        this.mAdsLoader = adsLoader;
        this.mAdsManager = adsManager;
        this.mSdkFactory = imaSdkFactory;
        this.adsRenderingSettings = adsRenderingSettings;
        this.adSession = adSession;
        this.videoEvents = videoEvents;
        this.adVideoView = adVideoView;

        // Registered once here; every later requestAds call completes through this listener.
        this.mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                mAdsManager.addAdErrorListener(VideoViewHelper.this);
                mAdsManager.addAdEventListener(VideoViewHelper.this);
                // After init the manager fires LOADED, which onAdEvent answers by calling start.
                mAdsManager.init(VideoViewHelper.this.adsRenderingSettings);
            }
        });

        // Dark grey is shown while loading, for an empty URI and on failure; RGB_565 uses 2 bytes
        // per pixel instead of 4, with no alpha channel.
        videoThumbnailOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.dark_grey)
                .showImageForEmptyUri(R.color.dark_grey)
                .showImageOnFail(R.color.dark_grey)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Move on to the next ad.
        Log.d("VideoViewHelper", "onAdError: " + adErrorEvent.getError());
        // Stops the countdown, discards the failed manager and closes the measurement session
        // before moving on, so no tick or event reaches a dead ad.
        if (timer != null) {
            timer.cancel();
        }
        if (mAdsManager != null) {
            mAdsManager.destroy();
        }
        if (adSession != null) {
            adSession.finish();
            adSession = null;
        }
        // Passing false still marks the post as shown but does not credit any watched duration.
        loadNextAd(false);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

        switch (adEvent.getType()) {
            case FIRST_QUARTILE:
                videoEvents.firstQuartile();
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
            case PAUSED:
                videoEvents.pause();
                break;
            case RESUMED:
                videoEvents.resume();
                break;
            case SKIPPED:
                videoEvents.skipped();
                break;
            case STARTED:
                // Volume is the music stream's share of its maximum; for example, 7 of 15 gives
                // about 0.467.
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                try {
                    // The stream volume is reported as a fraction of the maximum. Failures are
                    // swallowed so the impression below is still attempted.
                    videoEvents.start(mAdsManager.getAdProgress().getDuration(), (currentVolume / (float) maxVolume));
                } catch (Exception e) {

                }
                // Any exception here is swallowed so that the UI switch below still happens.
                try {
                    AdEvents adEvents = AdEvents.createAdEvents(adSession);
                    adEvents.impressionOccurred();
                } catch (Exception e) {

                }

                // Replaces the loading spinner with the seek bar and the countdown text.
                videoSeek.setVisibility(View.VISIBLE);
                videoSeek.setVisibility(View.VISIBLE);
                videoProgress.setVisibility(View.GONE);
                durationText.setVisibility(View.VISIBLE);
                timerCounter();

                break;
            case LOADED:

                // Call play when the video is loaded.
                mAdsManager.start();
                break;
            // Treated as the end of the current ad: the loader is told the content is complete
            // before the manager is destroyed, and the seek bar is hidden and reset to 0 for the
            // next ad.
            case CONTENT_RESUME_REQUESTED:
                durationText.setVisibility(View.GONE);
                if (timer != null) {
                    timer.cancel();
                }
                if (mAdsLoader != null) {
                    mAdsLoader.contentComplete();
                }
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                }

                if (videoSeek != null) {
                    videoSeek.setVisibility(View.GONE);
                    videoSeek.setProgress(0);
                }
                if (adSession != null) {
                    adSession.finish();
                    adSession = null;
                }


                // Passing true credits the post with its full video duration.
                loadNextAd(true);
                break;


            default:
                break;
        }

    }

    public void startVideos() {


        // Nothing is shown unless the database says a movie is downloading.
        if (!DBStore.getInstance(context).isMovieDownloading()) {
            return;
        }

        long adID = DBStore.getInstance(context).getMovieInDownloading();
        adPost = RequestProcessor.getInstance().getVideoFromDB(context, adID);
        // An id of zero or less, or no post at all, closes the activity immediately.
        if (adPost != null && adPost.getId() > 0) {
            ImageLoader.getInstance().displayImage(adPost.getVideo_image_url(), videoUpload, videoThumbnailOption, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The blur runs in BlurMovieTask so that the main thread is not blocked.
                    if (loadedImage != null)
                        new BlurMovieTask().execute(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            videoProgress.setVisibility(View.VISIBLE);

            //save advertisement shown
            DBStore.getInstance(context).updateAdvertisementShownInDB(adPost);
            Log.d("VideoViewHelper", "tag url " + adPost.getTag_url());
            Log.d("VVH", "getTag_Url");
            // The post is marked as shown before the request, so it counts even if loading fails.
            requestAds(adPost.getTag_url());
        } else {
            context.finish();
        }
    }

    private void requestAds(String adTagUrl) {
        Log.d("VideoViewHelper", "requestAds:  is called");
        // Because adSession is nulled after each ad, in practice every request opens a new
        // session.
        if (adSession == null) {
            requestAdSession();
        }
        // Create an ad request and load the ad.
        AdsRequest request = mSdkFactory.createAdsRequest();
        // The suffix is joined with '&', so the tag URL is expected to already carry a query
        // string; for example, "...?sz=640x480" becomes "...?sz=640x480&display_position=1".
        request.setAdTagUrl(adTagUrl + "&display_position=1");
        // A VAST response that takes longer than 20,000 ms to load fails the request through
        // onAdError.
        request.setVastLoadTimeout(20 * 1000);
        this.mAdsLoader.requestAds(request);
    }

    private void requestAdSession() {
        // Requires adPost to be set, since its ad id is passed along with the logged-in user's id
        // and the device id.
        adSession = AdSessionUtil.getNativeAdSession(context,
                DBStore.getInstance(context).getUserLogInDetail().getId(),
                Utility.getDeviceID(context), "Android", adPost.getAd_id(), 0);
        // The ad view is registered and the session started before the loaded event below, so that
        // later quartile events have an active session.
        videoEvents = VideoEvents.createVideoEvents(adSession);
        adSession.registerAdView(adVideoView);

        adSession.start();
        // Describes the ad as skippable after 5 seconds, set to autoplay, and in a standalone
        // position.
        VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableVideo(5, true,
                Position.STANDALONE);
        videoEvents.loaded(vastProperties);
    }


    /**
     * Records the finished post, then either requests the next post's ad or closes the player.
     */
    private void loadNextAd(boolean adSuccess) {
        if (adPost != null) {
            DBStore.getInstance(context).updateAdvertisementShownInDB(adPost);
            if (adSuccess) {
                adPost.setDurationWatched(adPost.getVideo_duration());
                new UpdateAdStatus(context, adPost).execute();
            }
        }
        // The queue keeps going only while the download flag stays set. If the stored id yields no
        // valid post, no request is made and the activity stays open.
        if (DBStore.getInstance(context).isMovieDownloading()) {
            long adID = DBStore.getInstance(context).getMovieInDownloading();
            adPost = RequestProcessor.getInstance().getVideoFromDB(context, adID);

            if (adPost != null && adPost.getId() > 0) {
                videoProgress.setVisibility(View.VISIBLE);
                requestAds(adPost.getTag_url());
            }
        } else
            closePlayerViewWithAnimation();
    }

    /**
     * Cancels the timer first so that no tick touches the views while the activity finishes.
     */
    private void closePlayerViewWithAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        context.finish();
    }

    /**
     * Credits the current post with its full duration and closes the player.
     */
    public void stopVideos() {
        stopVideos(false);
    }

    /**
     * Expects adPost to have been set by startVideos; with isSkip true the activity stays open.
     */
    private void stopVideos(boolean isSkip) {
        DBStore.getInstance(context).updateAdvertisementShownInDB(adPost);
        adPost.setDurationWatched(adPost.getVideo_duration());
        new UpdateAdStatus(context, adPost).execute();
        if (!isSkip)
            closePlayerViewWithAnimation();
    }

    /**
     * Blurs the downloaded thumbnail off the main thread and shows it as the background.
     */
    private class BlurMovieTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return Utility.createHomeBlur(context, params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves the background unchanged.
            if (bitmap != null) {
                videoBackground.setImageBitmap(bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Ticks once a second to sync the seek bar and the remaining-time text with the ad's progress.
     */
    private void timerCounter() {
        Log.d("AD", "timer called");
        // A cancelled Timer cannot be rescheduled, so a new one replaces any previous timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's own thread, so view updates are posted to the UI
                // thread.
                context.runOnUiThread(new Runnable() {
                    int remainingTime; // Time Remaining in seconds

                    @Override
                    public void run() {
                        // Values are truncated to whole seconds; for example, a duration of 30.6
                        // gives a seek bar maximum of 30.
                        totalDuration = (int) mAdsManager.getAdProgress().getDuration();
                        videoSeek.setMax((int) mAdsManager.getAdProgress().getDuration());
                        videoSeek.setProgress((int) mAdsManager.getAdProgress().getCurrentTime());
                        Log.d("AD", "timer Inside");
                        Log.d("AD", "Show Trailer total In Seconds::: " + totalDuration);
                        Log.d("AD", "Show Trailer current In Seconds::: " + mAdsManager.getAdProgress().getCurrentTime());
                        // For example, a duration of 30.6 and a current time of 10.2 give (int)
                        // 20.4 = 20, shown as "Ad 0:20"; 75 would be shown as "Ad 1:15".
                        remainingTime = (int) (mAdsManager.getAdProgress().getDuration() - mAdsManager.getAdProgress().getCurrentTime());
                        durationText.setText("Ad " + String.format(Locale.US, "%1d:%02d", remainingTime / 60, remainingTime % 60));
                    }

                });
            }

        };

        // The first tick runs at once, then one runs every 1000 ms until cancelled.
        timer.schedule(tt, 0, 1 * 1000);
    }
}
