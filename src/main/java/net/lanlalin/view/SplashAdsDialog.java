/*
 * Shows a full-screen splash advertisement as a dialog fragment and closes it when the user taps
 * cancel, when loading fails or when a video ad completes. The caller hands over a context and the
 * ad through passData before showing it. onViewCreated then takes one of three display paths: a
 * prebuilt WebView, an image post loaded with Glide, or a video post whose VAST tag URL is
 * requested from the IMA SDK. Each path starts a countdown once its content is ready, and when the
 * countdown ends the timer is swapped for the cancel button. For video, IMA ad events are
 * forwarded to an Open Measurement session, and cancelling saves the watched time and the shown
 * status.
 */
package net.lanlalin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.List;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.UpdateAdStatus;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.omsdk.AdSessionUtil;

/**
 * One instance acts as the cancel button's click listener, as the loader's error listener, and as
 * the manager's error and event listener, so it is detached from the manager before each destroy.
 */
public class SplashAdsDialog extends DialogFragment implements View.OnClickListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    /**
     * Set only by passData; the methods here use it without null checks.
     */
    private Context context;
    /**
     * Either a WebView to embed or a MultiAdvertisementPost; any other type leaves the views set
     * up but shows no ad content.
     */
    private Object advertisementObject;

    private ImageView adImageView;
    /**
     * Container that the passed WebView is added to.
     */
    private RelativeLayout adWebView;
    /**
     * Handed to the IMA display container, so video ads render here; it is also the view
     * registered for viewability.
     */
    private RelativeLayout adViewLayout;

    private AdsLoader mAdsLoader;
    private ImaSdkFactory mSdkFactory;
    /**
     * Created in onViewCreated and reused when the manager is initialised after ads load.
     */
    private AdsRenderingSettings adsRenderingSettings;

    /**
     * Stays null until onAdsManagerLoaded runs, so the code outside the event handlers checks it
     * first; event callbacks only arrive once it exists.
     */
    private AdsManager mAdsManager;

    private TextView adBufferingMessage, timerText;
    private ImageButton cancelAdBtn;
    private ProgressBar imageProgressBar;
    /**
     * Buffering layout; it is hidden when the image is ready, on RESUMED or STARTED, and at once
     * for a WebView ad.
     */
    private LinearLayout progressBar;
    private RelativeLayout timerView;

    private String deviceId;
    /**
     * Seconds left on the countdown; it starts from the post's splash timeout or 3, and onTick
     * lowers it, so it is also the number on screen.
     */
    private int timerRemaining = 0;
    /**
     * Created once in requestAds; videoEvents and adEvents are built from it and then used by
     * onAdEvent.
     */
    private AdSession adSession;
    private VideoEvents videoEvents;
    private AdEvents adEvents;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
        // Recreated by the system, the dialog has no passData values and closes.
        if (context == null) dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog style is also applied as the window's animation set; by this callback the
        // dialog window exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_ad_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad is recorded as shown as soon as the view exists, before any content loads, so the
        // flag is set even if loading later fails.
        Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_advertisement_shown", true);

        // Only a post carries its own timeout; a WebView ad always uses the default.
        if(advertisementObject != null && advertisementObject instanceof MultiAdvertisementPost) {
            this.timerRemaining = ((MultiAdvertisementPost)advertisementObject).getSplash_timeout();
        }

        // A zero or negative timeout becomes 3 seconds; for example, a splash_timeout of 0 gives a
        // 3-second countdown.
        if(this.timerRemaining <= 0){
            this.timerRemaining = 3;
        }

        adImageView = view.findViewById(R.id.ad_imageview);
        adViewLayout = view.findViewById(R.id.ad_view_layout);
        mSdkFactory = ImaSdkFactory.getInstance();
        adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
        // Allows up to 40 seconds (the value is in milliseconds) for the video media to load.
        adsRenderingSettings.setLoadVideoTimeout(40000);
        AdDisplayContainer mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setAdContainer(adViewLayout);
        // Of IMA's own ad UI, only the countdown element is requested.
        adsRenderingSettings.setUiElements(ImmutableSet.of(UiElement.COUNTDOWN));
        ImaSdkSettings mImaSdkSettings = mSdkFactory.createImaSdkSettings();
        // The loader is bound to adViewLayout through the display container, so adViewLayout must
        // be looked up before this line.
        mAdsLoader = mSdkFactory.createAdsLoader(context, mImaSdkSettings, mAdDisplayContainer);
        mAdsLoader.addAdErrorListener(this);
        // Requests made later by requestAds finish here. Calling init with the shared rendering
        // settings leads the SDK to fire LOADED, and onAdEvent answers that by starting playback.
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                // events for ad playback and errors.
                mAdsManager = adsManagerLoadedEvent.getAdsManager();

                // Attach event and error event listeners.
                mAdsManager.addAdErrorListener(SplashAdsDialog.this);
                mAdsManager.addAdEventListener(SplashAdsDialog.this);
                mAdsManager.init(adsRenderingSettings);
            }
        });

        deviceId = Utility.getDeviceID(context);
        // Open Measurement has to be active before requestAdVideoSession builds a session; an
        // IllegalArgumentException is only printed and setup continues.
        try {
            Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        adWebView = view.findViewById(R.id.ad_web_view);
        progressBar = view.findViewById(R.id.progress_dialog_layout);
        imageProgressBar = view.findViewById(R.id.image_progress_bar);

        adWebView.setBackgroundColor(Color.BLACK);
        // The same asset font is used for the buffering message and the timer.
        Typeface fontType = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        adBufferingMessage = view.findViewById(R.id.ad_buffering_message);
        adBufferingMessage.setTypeface(fontType);

        cancelAdBtn = view.findViewById(R.id.ad_cancel_btn);
        cancelAdBtn.setOnClickListener(this);
        // Hidden until the countdown finishes; onFinish reveals it.
        cancelAdBtn.setVisibility(View.GONE);

        timerView = view.findViewById(R.id.timer_view);
        timerView.setVisibility(View.VISIBLE);
        timerText = view.findViewById(R.id.timer_view_text);
        timerText.setTypeface(fontType);
        // Shows the starting value before the first tick arrives.
        timerText.setText(""+this.timerRemaining);

        // A prebuilt WebView needs no loading here, so it is shown and its countdown starts at
        // once.
        if (advertisementObject instanceof WebView) {
            adImageView.setVisibility(View.GONE);
            adViewLayout.setVisibility(View.GONE);
            adWebView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            WebView webView = (WebView) advertisementObject;
            // The WebView must not already have a parent, since addView rejects a child that is
            // attached elsewhere.
            adWebView.addView(webView);
            startCountTimer();

        } else if(advertisementObject instanceof MultiAdvertisementPost) {
            final MultiAdvertisementPost splashAdsPost = (MultiAdvertisementPost)advertisementObject;
            // Image case: category 2, type 1 with a media URL. The video case below needs category
            // 3, type 2 and a tag URL. Any other combination shows nothing further.
            if(splashAdsPost.getAd_category() == 2 && splashAdsPost.getAd_type() == 1 && splashAdsPost.getMedia_url() != null) {
                adImageView.setVisibility(View.VISIBLE);
                adViewLayout.setVisibility(View.GONE);
                adWebView.setVisibility(View.GONE);
                // Tapping the image logs a click impression and then opens the post's ad URL in an
                // in-app browser.
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TELogsUpdateEngine.getInstance(context).sendSplashAdClickImpression(context, splashAdsPost);
                        final FinestWebView.Builder activityBuilder = new FinestWebView.Builder(context);
                        activityBuilder.toolbarColor(Color.parseColor("#242424"));
                        activityBuilder.iconDefaultColor(Color.parseColor("#FFFFFF"));
                        activityBuilder.titleColor(Color.parseColor("#FFFFFF"));
                        activityBuilder.urlColor(Color.parseColor("#FFFFFF"));
                        activityBuilder.show(splashAdsPost.getAd_url());
                    }
                });
                // The timer and the visible impression wait for the image to be ready, so a slow
                // download delays the cancel button.
                Glide.with(context)
                        .load(splashAdsPost.getMedia_url())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // A failed image closes the whole dialog; returning false lets
                                // Glide still run the target's own failure handling.
                                SplashAdsDialog.this.dismiss();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                // do something when picture already loaded
                                SplashAdsDialog.this.progressBar.setVisibility(View.GONE);
                                // The impression call takes a list, so the single post is wrapped
                                // in a one-element list.
                                List<MultiAdvertisementPost> multiAdvertisementListSplash = new ArrayList<>();
                                multiAdvertisementListSplash.add(splashAdsPost);
                                TELogsUpdateEngine.getInstance(context).sendSplashAdVisibleImpression(context, multiAdvertisementListSplash);
                                adBufferingMessage.setVisibility(View.GONE);
                                startCountTimer();
                                // Returning false lets Glide go on and set the drawable into
                                // adImageView.
                                return false;
                            }
                        })
                        .into(adImageView);

            } else if(splashAdsPost.getAd_category() == 3 && splashAdsPost.getAd_type() == 2 && splashAdsPost.getTag_url() != null) {

                // Video case: the buffering layout stays visible until RESUMED or STARTED hides
                // it.
                adWebView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                adViewLayout.setVisibility(View.VISIBLE);

                try {
                    Log.d("AdDialogFragment", ""+splashAdsPost.getTag_url());
                    Log.d("AdDialogFragment", ""+splashAdsPost.getMedia_url());
                    adViewLayout.requestFocus();
                    // The request is asynchronous; its result comes back through
                    // onAdsManagerLoaded or onAdError.
                    requestAds(splashAdsPost.getTag_url(), splashAdsPost);
                } catch (Exception e) {
                    // Any exception while requesting closes the dialog, and a failure from dismiss
                    // itself is ignored.
                    Log.e("Error", "requestAds failed", e);
                    e.printStackTrace();
                    try {
                        this.dismiss();
                    } catch (Exception ignored) {

                    }
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Background and size are set in onStart, when the dialog window exists, just before it
        // becomes visible.
        Window window = this.getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawableResource(R.drawable.gradient_black);
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT on both sides makes the dialog fill the screen instead of wrapping its
            // content.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView normally runs first and nulls the manager, so this branch only runs if the
        // manager is still set.
        if(mAdsManager != null) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
        }
    }

    private void requestAds(String url, MultiAdvertisementPost splashAdsPost) {
        Log.d("AdDialogFragment", "requestAds is called ");
        // The measurement session is built once, before the request, so videoEvents and adEvents
        // already exist when LOADED and later events reach onAdEvent.
        if(adSession == null) {
            requestAdVideoSession(splashAdsPost);
        }
        // Request video ads from Google's IMA SDK.

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(url);
        // The VAST response gets up to 20 seconds.
        request.setVastLoadTimeout(20000);
        mAdsLoader.requestAds(request);
    }

    private void requestAdVideoSession(MultiAdvertisementPost splashAdsPost)
    {
        // The session is keyed on the logged-in user's id, the device id, the platform and the ad
        // id, so a logged-in user detail must be available here.
        adSession = AdSessionUtil.getNativeAdSession(context,
                DBStore.getInstance(context).getUserLogInDetail().getId(),
                Utility.getDeviceID(context),
                "Android",
                splashAdsPost.getAd_id(),
                0);

        videoEvents = VideoEvents.createVideoEvents(adSession);
        adEvents = AdEvents.createAdEvents(adSession);
        // Start ad session
        // Register the view that will fire viewability measurement event
        adSession.registerAdView(adViewLayout);
        // The session starts only after the view is registered, so measurement covers adViewLayout
        // from the beginning.
        adSession.start();
    }


    private void startCountTimer() {
        Log.d("COUNTERHASSTARE", "startCountTimer: " + this.timerRemaining);
        // Runs for timerRemaining seconds with one-second ticks; for example, 5 seconds remaining
        // gives a 5000 ms timer.
        CountDownTimer countDownTimer = new CountDownTimer(this.timerRemaining * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick shows the current value and then lowers it by one, never below zero.
                if (SplashAdsDialog.this.timerRemaining > 0) {
                    timerText.setText(""+SplashAdsDialog.this.timerRemaining);
                    SplashAdsDialog.this.timerRemaining -= 1;
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the timer is replaced by the cancel button. Nothing
                // here closes the dialog; the user has to tap cancel.
                if(advertisementObject == null) {
                    timerView.setVisibility(View.GONE);
                    cancelAdBtn.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                    cancelAdBtn.setVisibility(View.VISIBLE);
                }
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ad_cancel_btn) {

            // Only a post has status to save; a WebView ad just closes.
            if(advertisementObject != null && advertisementObject instanceof MultiAdvertisementPost) {

                MultiAdvertisementPost splashAds = (MultiAdvertisementPost)advertisementObject;

                // The manager exists only after IMA has returned an ad, so an image post or a
                // video that is still loading skips this block.
                if( mAdsManager != null) {
                    if(splashAds.getAd_category() == 3 && splashAds.getAd_type() == 2) {
                        // The watched time is read before the manager is destroyed.
                        splashAds.setDurationWatched((long)mAdsManager.getAdProgress().getCurrentTime());
                    }
                    // Listeners are detached before destroy so no further events or errors reach
                    // this dialog during teardown.
                    mAdsManager.removeAdErrorListener(SplashAdsDialog.this);
                    mAdsManager.removeAdEventListener(SplashAdsDialog.this);
                    mAdsManager.destroy();
                }

                // The shown state is saved for every post, however long it was watched; the status
                // update runs only for video posts.
                DBStore.getInstance(context).updateAdvertisementShownInDBForSplash(splashAds);
                if(splashAds.getAd_category() == 3 && splashAds.getAd_type() == 2) {
                    // UpdateAdStatus gets the post with the watched duration set above whenever a
                    // manager existed.
                    new UpdateAdStatus(context, splashAds).execute();
                }

                try {
                    this.dismiss();
                } catch (Exception e) {

                }

            } else {

                try {
                    this.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Any error from the loader or the manager, including a failed VAST request, closes the
        // dialog without the database update that onClick performs.
        Log.d("AdDialogFragment", "onAdError: " + adErrorEvent.getError());
        try {
            this.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d("AdDialogFragment", "adEvent is called !! " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback. This method is ignored for VMAP or
                // ad rules playlists, as the SDK will automatically start executing the
                // playlist.
                // The video is reported as non-skippable and standalone, and loaded is signalled
                // with those properties once the ad is ready.
                VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableVideo(true, Position.STANDALONE);
                videoEvents.loaded(vastProperties);
                mAdsManager.start();

                break;
            case RESUMED:
                // RESUMED also hides the buffering layout, since playback is running again.
                videoEvents.resume();
                this.progressBar.setVisibility(View.GONE);
                break;
            case STARTED:
                // The volume is read from the music stream when playback starts; for example,
                // level 6 of a maximum of 15 reports 0.4.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int volume_level
                        = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // The stream volume is scaled by the stream maximum to a value between 0 and 1.
                videoEvents.start(mAdsManager.getAdProgress().getDuration(), volume_level / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                // When the ad impression happens
                adEvents.impressionOccurred();
                // AdEventType.STARTED will be fired when a new ad starts playing.
                this.progressBar.setVisibility(View.GONE);
                // The video's countdown starts with playback, so buffering time does not count
                // toward it.
                startCountTimer();
                break;
            case PAUSED:
                videoEvents.pause();
                break;
            // Quartile, pause and skip events are passed one to one to the measurement session.
            case FIRST_QUARTILE:
                videoEvents.firstQuartile();
                break;
            case MIDPOINT:
                videoEvents.midpoint();
                break;
            case THIRD_QUARTILE:
                videoEvents.thirdQuartile();
                break;
            case SKIPPED:
                videoEvents.skipped();
                break;
            case COMPLETED:
                videoEvents.complete();
                // AdEventType.COMPLETED will be fired when an ad has completed.
                if( mAdsManager != null) {
                    mAdsManager.removeAdErrorListener(SplashAdsDialog.this);
                    mAdsManager.removeAdEventListener(SplashAdsDialog.this);
                    // After completion the manager is destroyed and the dialog closed directly,
                    // without the database update that onClick performs.
                    mAdsManager.destroy();
                }
                this.dismiss();

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing both references here means onDestroy, which runs later, finds a null manager
        // and does not destroy it again.
        if (mAdsManager != null) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
            mAdsManager = null;
            mAdsLoader = null;
        }
    }

    /**
     * Must run before the fragment is shown. Nothing else sets context, so a dialog recreated
     * without this call closes in onCreate.
     */
    public void passData(Context context, Object message) {
        // Both values are kept as given; the type of advertisementObject decides which display
        // path onViewCreated takes.
        this.context = context;
        advertisementObject = message;
    }
}
