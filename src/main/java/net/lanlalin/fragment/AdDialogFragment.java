/*
 * Shows a full-screen advertisement dialog in one of two modes. With no advertisement it loads an
 * ad web page into a WebView and starts a countdown. With an advertisement that has a tag URL it
 * requests a VAST video through the IMA SDK and mirrors playback into an Open Measurement session.
 * The loader's callback creates an AdsManager whose events reach onAdEvent, where LOADED starts
 * playback and STARTED starts the countdown. When the countdown ends the cancel button appears. In
 * video mode, cancelling or completing records the ad as shown, stores its watch time and closes
 * the dialog, while ad errors and failed page loads just close it.
 */
package net.lanlalin.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

import java.util.Objects;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.utils.UpdateAdStatus;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.omsdk.AdSessionUtil;

/**
 * One instance serves as the click listener for its cancel button and as the IMA error and event
 * listener, registered on both the loader and the manager.
 */
public class AdDialogFragment extends Dialog implements View.OnClickListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    private Context context;
    /**
     * Seconds shown on the countdown. It starts from the ad's splash timeout, or 3 when that is
     * missing or not positive, and each timer tick lowers it until it reaches 0.
     */
    private int timerRemaining;
    private TextView timerText;
    private ImageButton cancelAdBtn;
    /**
     * Null selects the web page mode, and a non-null value with a tag URL selects the IMA video
     * mode.
     */
    private MultiAdvertisementPost advetisement;
    private DisplayImageOptions options;

    private ImaSdkFactory mSdkFactory;
    private String trailerVastUrl;
    private AdsLoader mAdsLoader;
    /**
     * Set only when the loader reports ads loaded and null before that, so every use outside the
     * IMA callbacks checks it first.
     */
    private AdsManager mAdsManager;
    private AdsRenderingSettings adsRenderingSettings;
    private RelativeLayout adViewLayout, timerView;
    private LinearLayout progressBar;
    private WebView adWebView;
    private ProgressBar imageProgressBar;

    private String deviceId;

    //omsdk
    private AdSession adSession;
    /**
     * Both are created from the Open Measurement session in requestAdVideoSession before any ad is
     * requested, and onAdEvent drives them; in web page mode they stay null.
     */
    private VideoEvents videoEvents;
    private AdEvents adEvents;

    /**
     * The shared-preference flag saying an advertisement was shown is written as soon as the
     * dialog is built, before it is displayed.
     */
    public AdDialogFragment(Context context, MultiAdvertisementPost advertisement) {
        super(context, android.R.style.Theme_Holo_Light);

        Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_advertisement_shown", true);

        this.advetisement = advertisement;
        this.context = context;
        if (advertisement != null) {
            timerRemaining = advertisement.getSplash_timeout();
        }
        // Covers a null advertisement as well as a zero or negative timeout, so a splash timeout
        // of 0 gives a countdown that starts at 3.
        if (timerRemaining <= 0) {
            timerRemaining = 3;
        }

        // Grey placeholder for loading, empty URI and failure, with memory and disk caching and
        // RGB_565 bitmaps.
        options = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(android.R.color.darker_gray)
                .showImageForEmptyUri(android.R.color.darker_gray)
                .showImageOnFail(android.R.color.darker_gray)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView and throws
        // otherwise, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ad_layout);

        // requireNonNull turns a missing window into an immediate NullPointerException instead of
        // a later one.
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        adViewLayout = (RelativeLayout) findViewById(R.id.ad_view_layout);
        mSdkFactory = ImaSdkFactory.getInstance();

        adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
        // IMA waits up to 40000 ms for the video media to load before it raises an error.
        adsRenderingSettings.setLoadVideoTimeout(40 * 1000); // 40 sec

        AdDisplayContainer container = mSdkFactory.createAdDisplayContainer();
        // IMA draws the video and its own controls inside adViewLayout.
        container.setAdContainer(adViewLayout);
        // Of IMA's built-in controls, only the countdown element is shown.
        adsRenderingSettings.setUiElements(ImmutableSet.of(UiElement.COUNTDOWN));

        ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();
        // The container is fixed when the loader is created, and every request made later in
        // requestAds renders into it.
        mAdsLoader = mSdkFactory.createAdsLoader(context, settings, container);

        mAdsLoader.addAdErrorListener(this);
        // Runs once the VAST response is parsed. init with the rendering settings makes IMA start
        // loading the media, and the LOADED event that follows starts playback in onAdEvent.
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                // Errors raised during playback come from the manager, so it needs this listener too.
                mAdsManager.addAdErrorListener(AdDialogFragment.this);
                mAdsManager.addAdEventListener(AdDialogFragment.this);
                mAdsManager.init(adsRenderingSettings);
            }
        });

        deviceId = Utility.getDeviceID(context);
        try {
            // Open Measurement must be active before requestAdVideoSession creates a session. An
            // IllegalArgumentException is only printed, so the dialog still opens.
            Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        adWebView = (WebView) findViewById(R.id.ad_web_view);
        progressBar = (LinearLayout) findViewById(R.id.progress_dialog_layout);
        imageProgressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
        adWebView.setBackgroundColor(Color.BLACK);
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.getSettings().setDomStorageEnabled(true);

        // Remembers whether any request of the page failed and closes the dialog when the page
        // finishes in that state.
        adWebView.setWebViewClient(new WebViewClient() {
            // Only the first page start reaches the base class; later starts, such as for
            // redirects, return early.
            private boolean alreadyLoaded = false;
            boolean webViewIsSuccess = true;

            @Override
            public void onPageFinished(WebView view, String url) {
                // This variant of onReceivedError also fires for subresource failures, so any
                // failed request marks the page as failed.
                if (!webViewIsSuccess) {
                    // Any exception thrown by dismiss is swallowed here.
                    try {
                        dismiss();
                    } catch (Exception es) {
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webViewIsSuccess = false;
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (alreadyLoaded) return;
                alreadyLoaded = true;
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(request.getUrl())));
                context.startActivity(intent);
                return true;
            }
        });

        adWebView.setClickable(true);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        cancelAdBtn = (ImageButton) findViewById(R.id.ad_cancel_btn);
        cancelAdBtn.setOnClickListener(this);
        // Hidden until startCountTimer's onFinish shows it, so the user can close the ad only
        // after the countdown.
        cancelAdBtn.setVisibility(View.GONE);

        timerView = (RelativeLayout) findViewById(R.id.timer_view);
        timerView.setVisibility(View.VISIBLE);
        timerText = (TextView) findViewById(R.id.timer_view_text);
        timerText.setTypeface(typeface);
        // Shows the starting count before the first tick.
        timerText.setText("" + timerRemaining);

        // Web page mode hides the video container and the spinner and shows only the WebView.
        if (advetisement == null) {
            progressBar.setVisibility(View.GONE);
            adViewLayout.setVisibility(View.GONE);
            adWebView.setVisibility(View.VISIBLE);
            Location currentLocation = Utility.getBestLocation(context);
            String userName = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
            String Locale = "";
            // Only a stored "es" locale is passed as es; any other or missing value falls back to
            // en.
            if ("es".equals(Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected"))) {
                Locale = "es";
            } else {
                Locale = "en";
            }
            // The query carries user name, location, language, device id and OS, plus the current
            // time in milliseconds so each request URL differs.
            String strURL = ("https://advertiser.sample-host.example/manager/service/public/" + "/srv/interstitial/?uid=" + userName
                    + "&lat=" + currentLocation.getLatitude() + "&lng=" + currentLocation.getLongitude()
                    + "&lang=" + Locale + "&dev_id=" + Utility.getDeviceID(context)
                    + "&dev_os=Android&cb=" + System.currentTimeMillis());
            adWebView.loadUrl(strURL);
            // Here the countdown starts right away; in video mode it waits for the STARTED event.
            startCountTimer();
        } else if (advetisement != null && advetisement.getTag_url() != null) {
            adWebView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The spinner stays visible until the video starts.
            adViewLayout.setVisibility(View.VISIBLE);
            try {
                Log.d("AdDialogFragment",""+advetisement.getTag_url());
                Log.d("AdDialogFragment",""+advetisement.getMedia_url());
                adViewLayout.requestFocus();
                // Any exception from creating the measurement session or requesting the ad is
                // logged, and the dialog stays open.
                requestAds(advetisement.getTag_url());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting a dismiss listener also unregisters this dialog from any existing AdsManager and
     * destroys it, so no more ad events arrive after that.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        if (mAdsManager != null) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
        }
        super.setOnDismissListener(listener);

    }

    /**
     * Creates the measurement session only on the first request, then asks IMA for the ad at the
     * tag URL and allows 20000 ms for the VAST response. The answer comes back through the loaded
     * listener or onAdError.
     */
    private void requestAds(String adsTagUrl) {
        Log.d("AdDialogFragment","requestAds is called ");
        if (adSession == null) requestAdVideoSession();
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adsTagUrl);
        request.setVastLoadTimeout(20 * 1000);
        mAdsLoader.requestAds(request);
    }

    /**
     * Opens a native Open Measurement session for the logged-in user, the device and the ad,
     * registers adViewLayout as the measured view and starts it. It then reports the video as
     * loaded, autoplaying, non-skippable and standalone.
     */
    private void requestAdVideoSession() {
         adSession = AdSessionUtil.
                getNativeAdSession(context,
                        DBStore.getInstance(context).
                                getUserLogInDetail().getId(),
                        Utility.getDeviceID(context),
                        "Android",
                        advetisement.getAd_id(),
                        0);

        videoEvents = VideoEvents.createVideoEvents(adSession);
        adSession.registerAdView(adViewLayout);
        adSession.start();

        VastProperties vastProperties = VastProperties
                .createVastPropertiesForNonSkippableVideo(true, Position.STANDALONE);
        videoEvents.loaded(vastProperties);

        adEvents = AdEvents.createAdEvents(adSession);
        // The impression is reported once the IMA ad starts playing, in onAdEvent.
    }

    private void startCountTimer() {
        // Ticks every second for four seconds. Each tick shows the value before lowering it, so
        // with a timeout of 3 the ticks show 3, 2 and 1, leave the value at 0, and 0 is never
        // displayed.
        new CountDownTimer(4000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                if (timerRemaining > 0) {
                    timerText.setText("" + timerRemaining);
                    timerRemaining--;
                }
            }

            public void onFinish() {
                if (advetisement == null) {
                    timerView.setVisibility(View.GONE);
                    cancelAdBtn.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                    cancelAdBtn.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // In video mode, cancel saves how far the ad played before it tears down the manager. In
        // web page mode it only closes.
        if (view.getId() == R.id.ad_cancel_btn) {
            if (advetisement != null) {
                if (mAdsManager != null) {
                    // The cast truncates IMA's progress time, so 7.8 seconds played is stored as
                    // 7.
                    long timeElapsed = (long) mAdsManager.getAdProgress().getCurrentTime();
                    advetisement.setDurationWatched(timeElapsed);
                    mAdsManager.removeAdErrorListener(this);
                    mAdsManager.removeAdEventListener(this);
                    mAdsManager.destroy();
                }
                // The ad is recorded locally and its status sent through UpdateAdStatus even when
                // no video ever loaded.
                DBStore.getInstance(context).updateAdvertisementShownInDBForSplash(advetisement);
                new UpdateAdStatus(context,advetisement).execute();
                try {
                    dismiss();
                } catch (Exception e) {
                }
            } else {
                try {
                    dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.d("AdDialogFragment","onAdError: "+adErrorEvent.getError());

        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

        Log.d("AdDialogFragment","adEvent is called !! "+adEvent.getType());
        // Forwards IMA playback events to the matching Open Measurement video events, and other
        // event types are ignored.
        switch (adEvent.getType()) {
            case LOADED:
                // Ads are ready, start playing them.
                 mAdsManager.start();
                break;
            case STARTED:

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The volume is reported as a fraction of the stream's maximum.
                float deviceVolume = (float) currentVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The duration comes from IMA's progress. With music at 6 of a maximum 15, the
                // reported volume is 0.4.
                videoEvents.start(mAdsManager.getAdProgress().getDuration(), deviceVolume);
                adEvents.impressionOccurred();
                progressBar.setVisibility(View.GONE);
                // The countdown, and so the cancel button, begins only once the video is actually
                // playing.
                startCountTimer();
                break;
            case AD_BUFFERING:
                // Buffering shows the spinner again, and RESUMED hides it.
                progressBar.setVisibility(View.VISIBLE);
                break;
            case PAUSED:
                videoEvents.pause();
                break;

            case FIRST_QUARTILE:
                videoEvents.firstQuartile();
                break;

            case MIDPOINT:
                videoEvents.midpoint();
                break;

            case RESUMED:
                videoEvents.resume();
                progressBar.setVisibility(View.GONE);
                break;

            case SKIPPED:
                videoEvents.skipped();
                break;
            case THIRD_QUARTILE:
                videoEvents.thirdQuartile();
                break;

            case COMPLETED:
                // This records the ad, reports the watch time, releases the manager and closes the
                // dialog, as the cancel button does.
                videoEvents.complete();
                // release the ads manager once the ad has fully played
                if (mAdsManager != null) {
                    advetisement.setDurationWatched((long) mAdsManager.getAdProgress().getCurrentTime());
                    mAdsManager.removeAdErrorListener(this);
                    mAdsManager.removeAdEventListener(this);
                    mAdsManager.destroy();
                }
                DBStore.getInstance(context).updateAdvertisementShownInDBForSplash(advetisement);
                new UpdateAdStatus(context,advetisement).execute();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mAdsManager != null) {
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
            mAdsManager = null;
            mAdsLoader = null;
        }
        super.onBackPressed();
    }
}
