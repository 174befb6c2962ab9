/*
 * Shows the theaters and showtimes of one movie for a selected date, with banner ad rows mixed in,
 * and lets the user pick, change or pre-book a show. updateContent records the movie and reads its
 * download state from DBStore. It then fills the theater list and the theater-to-showtimes map on
 * the UI thread and calls loadBannerAds. loadBannerAds works out the row indexes for ads, and
 * addAdvertisementIntoList inserts a marker TheaterPost plus the view to display at each of them.
 * getView tells ad rows from theater rows by the marker id, builds one tappable button per
 * showtime and tracks the highlighted one in shared fields. Choosing a show for a downloaded or
 * pre-booked movie opens a confirmation dialog; onPositiveClick then stores the show in DBStore
 * and moves the calendar event through updateEvent.
 */
package net.lanlalin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.lanlalin.R;
import net.lanlalin.VideoViewActivity;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieTime;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.VastBannerModel;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.BannerAdvertisementHelper;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.DateViewHelper;
import net.lanlalin.utils.MusicService;
import net.lanlalin.utils.ShowSelectedListener;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.Utility;
import net.lanlalin.view.FlowLayout;

/**
 * The confirmation dialog opened with id 9041, and the alerts that get this adapter as their
 * listener, report their buttons back to onPositiveClick and onNegativeClick.
 */
public class MovieTheaterListAdapter extends BaseAdapter implements CustomUtilDialogListener {

    /**
     * Maps a theater id to the current movie's showtimes on the selected date, as read by
     * DBStore.getMovieShowsTime in updateContent. getView looks up each theater row here, and a
     * theater with no entry gets no time buttons.
     */
    private HashMap<Long, ArrayList<MovieTime>> theaterShowMap = new HashMap<>();

    private Activity context;
    private ArrayList<TheaterPost> theaters = new ArrayList<>();
    private DateViewHelper helper;
    private LayoutInflater layoutInflater;

    private Typeface tf;

    /**
     * Receives showSelected with the chosen start time in milliseconds, or -100 for an anytime
     * choice, together with the theater id, and receives movieBooked after a pre-book succeeds.
     * The selection callbacks are skipped when it is null.
     */
    private ShowSelectedListener listner;

    /**
     * Button and label currently drawn as selected. A new direct choice resets them to the normal
     * drawable and color before highlighting the tapped button, so the previous choice loses its
     * highlight.
     */
    private RelativeLayout lastSelectedButton;
    private TextView lastSelectedText;
    /**
     * The three flags below mirror the DBStore status code of the current movie.
     * downloadedMoviePost holds the matching downloaded, downloading or pre-booked record, and its
     * theater id and show time decide which button getView highlights.
     */
    private MoviePost downloadedMoviePost;
    private boolean isMovieDownloaded;
    private boolean isMovieDownloading;
    private boolean isMoviePreBooked;
    private long movieId;

    /**
     * Three hours in milliseconds, 3 x 60 x 60 x 1000 = 10,800,000. A show whose start lies before
     * now minus this amount is drawn dimmed and its taps are rejected.
     */
    public static final long SHOW_TIME_DISPLAY_TH = 3 * 60 * 60 * 1000;
    private DisplayImageOptions option;

    /**
     * Created by intializeAndShowProgress and set back to null by dismissProgress, so there is at
     * most one progress dialog from this adapter at a time.
     */
    private ProgressDialog progressDialog;

    private MoviePost moviePost;
    /**
     * Button and label tapped while the movie needed confirmation. They wait here until the
     * dialog's positive button applies the change in onPositiveClick.
     */
    private RelativeLayout changeSelectedButton;
    private TextView changeSelectedText;

    //banner ad objects*******************
    private String[] arrayOfFlexibleIndex;
    /**
     * Maps a final list index to the view shown in the ad row at that index, either a WebView or a
     * RelativeLayout around an image. getView reads it by row position, so each key must equal the
     * index where the marker TheaterPost was inserted.
     */
    private LinkedHashMap<Integer, Object> newWebViewList;
    private int totalAdsLeftToAdd = 0;
    /**
     * Whether each web ad may be shown. The value is set when the ad is built and overwritten by
     * its WebViewClient when the page finishes or reports an error. getView hides the ad row when
     * its entry is false.
     */
    public HashMap<WebView, Boolean> webViewVisibleStatus;
    private List<Object> totalUnwatchedAvailableAdsList;
    /**
     * Ad posts actually placed during one addAdvertisementIntoList run, with image and video ads
     * kept apart. Each list is reported as visible impressions in a single call at the end of that
     * run.
     */
    private List<MultiAdvertisementPost> bannerImageAdImpressionList;
    private List<MultiAdvertisementPost> bannerVideoAdImpressionList;
    private List<Object> totalAvailableAdsList;
    private List<Object> totalBannerAds;
    /**
     * Row indexes in the combined list where ads go, computed by loadBannerAds. They are counted
     * against a list that grows by one for each ad placed before them, so inserting the ads in
     * order lands each one at its own index.
     */
    private List<Integer> positionsToShowAdsList;
    //*****************************************

    public MovieTheaterListAdapter(Activity context, ShowSelectedListener listner, DateViewHelper helper) {
        this.context = context;
        this.listner = listner;
        // The typeface is loaded from assets once here and applied to every row's text views,
        // instead of being loaded again on each getView.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        this.helper = helper;
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.transparent_black)
                .showImageForEmptyUri(R.color.transparent_black)
                .showImageOnFail(R.color.transparent_black)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * Re-reads the movie's status from DBStore and maps it onto the three flags: 2 sets
     * downloaded, 1 sets downloading, 3 sets pre-booked, and any other value clears all three. In
     * that last case downloadedMoviePost keeps the value it had. movieId comes from the last
     * updateContent call and is 0 before the first one.
     */
    public void updateMovieStatusData() {
        int status = DBStore.getInstance(context).getMovieStatus(movieId);
        if (status == 2) {
            isMovieDownloaded = true;
            isMovieDownloading = false;
            isMoviePreBooked = false;
            downloadedMoviePost = DBStore.getInstance(context).getDownloadedMovie(movieId);
        } else if (status == 1) {
            isMovieDownloaded = false;
            isMovieDownloading = true;
            isMoviePreBooked = false;
            downloadedMoviePost = DBStore.getInstance(context).getDownloadingMovie(movieId);
        } else if (status == 3) {
            isMovieDownloaded = false;
            isMovieDownloading = false;
            isMoviePreBooked = true;
            downloadedMoviePost = DBStore.getInstance(context).getPreBookMovie(movieId);
        } else {
            isMovieDownloaded = false;
            isMovieDownloading = false;
            isMoviePreBooked = false;
        }
    }

    /**
     * Entry point for a new movie or date. It records the movie and refreshes its download flags
     * in the same way as updateMovieStatusData. The list work then runs inside runOnUiThread,
     * because an adapter's data and its notify calls belong on the UI thread. isAnyAdsIds only
     * matters when theaters is null or empty: when it is true, the whole empty-state branch is
     * skipped and no message or placeholder is set.
     */
    public void updateContent(final MoviePost post, final ArrayList<TheaterPost> theaters, final TextView movieNoShowText, final boolean isAnyAdsIds) {
        //clear adds listsss
        if (webViewVisibleStatus != null || newWebViewList != null) {
            webViewVisibleStatus = null;
            newWebViewList = null;
        }
        movieId = post.getId();
        moviePost = post;
        int status = DBStore.getInstance(context).getMovieStatus(movieId);
        if (status == 2) {
            isMovieDownloaded = true;
            isMovieDownloading = false;
            isMoviePreBooked = false;
            downloadedMoviePost = DBStore.getInstance(context).getDownloadedMovie(movieId);
        } else if (status == 1) {
            isMovieDownloaded = false;
            isMovieDownloading = true;
            isMoviePreBooked = false;
            downloadedMoviePost = DBStore.getInstance(context).getDownloadingMovie(movieId);
        } else if (status == 3) {
            isMovieDownloaded = false;
            isMovieDownloading = false;
            isMoviePreBooked = true;
            downloadedMoviePost = DBStore.getInstance(context).getPreBookMovie(movieId);
        } else {
            isMovieDownloaded = false;
            isMovieDownloading = false;
            isMoviePreBooked = false;
        }
        context.runOnUiThread(() -> {
            // This local map shadows the field. It holds the DB shows for the helper's selected
            // date index and date, and is copied into the field map further down after the list is
            // set.
            HashMap<Long, ArrayList<MovieTime>> theaterShowMap = DBStore.getInstance(context).getMovieShowsTime(movieId, helper.getDateIndex(), helper.getCurrentDateRequiredforDB());
            // When fewer than four theaters arrive, new list and map objects replace the old ones
            // and notifyDataSetInvalidated is also called at the end. Larger lists reuse the
            // existing objects and only notify a change.
            if(theaters != null && theaters.size() < 4) {
                this.theaters = null;
                this.theaterShowMap = null;
                this.theaters = new ArrayList<>();
                this.theaterShowMap = new HashMap<>();
            }
            // Clearing removes the old theaters and also any ad marker rows that an earlier
            // addAdvertisementIntoList inserted into the same list.
            this.theaters.clear();
            if (this.theaters != null && theaters != null && theaters.size() > 0) {
                this.theaters.addAll(theaters);
                if (movieNoShowText != null) {
                    movieNoShowText.setVisibility(View.GONE);
                }
            } else if (!isAnyAdsIds ) {
                // A pre-book movie with no shows anywhere gets one placeholder TheaterPost with id
                // 888. That id is not one of the ad markers, so getView sends the row to the
                // theater branch, where the pre-book check on moviePost draws the pre-book button.
                if (post.getCustom_fields().isPre_book() && !DBStore.getInstance(context).isAnyShowAvailable(post.getId())) {
                    movieNoShowText.setVisibility(View.INVISIBLE);
                    this.theaters = new ArrayList<>();
                    TheaterPost theaterPost = new TheaterPost();
                    theaterPost.setId(888);
                    this.theaters.add(theaterPost);
                    this.theaterShowMap = new HashMap<>();
                } else {
                    if (movieNoShowText != null) {
                        movieNoShowText.setVisibility(View.VISIBLE);
                        // If the movie has shows somewhere, the message is built around the
                        // selected date from helper. Otherwise the general no-shows string is
                        // shown.
                        if (DBStore.getInstance(context).isAnyShowAvailable(moviePost.getId())) {
                            movieNoShowText.setText(context.getString(R.string.no_show_available_city_date_start)
                                    + " " +helper.getCurrentDateRequiredforMeesage()+ context.getString(R.string.no_show_available_city_date_end));
                        } else {
                            movieNoShowText.setText(context.getResources().getString(R.string.no_shows_available_in_your_city));
                            Log.d("TAGTAG", "show time nooooooooooo availaibleeee");
                        }
                    }
                }
            }
            // Copies the DB result into the field map, which is the object getView reads when it
            // builds time buttons.
            if (this.theaterShowMap != null) {
                this.theaterShowMap.clear();
                this.theaterShowMap.putAll(theaterShowMap);
            }
            if(theaters != null && theaters.size() < 4) {
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
                Log.d("NEWADSLOADED", "updateContent: ");
            }

            // Ads are only requested while Wi-Fi or mobile data is connected. Offline, the list
            // shows theaters only.
            if (Utility.isWifiConnected(context) || Utility.isMobileConnected(context)) {
                loadBannerAds(context);
            }
        });

    }

    /**
     * Decides which list indexes get ads, asks BannerAdvertisementHelper for that many unwatched
     * ads and, when any come back, inserts them and refreshes the list. Two shared-preference
     * values drive the layout: an integer spacing between ads and a comma-separated list of fixed
     * indexes. A spacing of 5001 turns off both the spacing loop and the single-theater rule.
     */
    private void loadBannerAds(Context context) {
        if (webViewVisibleStatus != null || newWebViewList != null) {
            webViewVisibleStatus = null;
            newWebViewList = null;
        }

        // Fresh impression lists and ad maps are made on each call, so ads from an earlier load
        // are neither reported again nor found by getView.
        bannerImageAdImpressionList = new ArrayList<>();
        bannerVideoAdImpressionList = new ArrayList<>();
        webViewVisibleStatus = new HashMap<>();
        newWebViewList = new LinkedHashMap<>();
        int showBannerAdAlongWithMovieList = Utility.getIntValueFromSharedPrefernce(context, "@lanlalin:banner_ad_display_config");
        String showBannerAdFlexibleList = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:banner_ad_display_config_flexible");
        // A stored spacing of zero or less falls back to one ad every third row.
        if (showBannerAdAlongWithMovieList == 0 || showBannerAdAlongWithMovieList < 0) {
            showBannerAdAlongWithMovieList = 3;
        }
        if (showBannerAdFlexibleList != null) {
            arrayOfFlexibleIndex = showBannerAdFlexibleList.split(",");
        }

        positionsToShowAdsList = new ArrayList<>();
        // With exactly one theater, and a spacing other than 5001, the only ad goes at index 1,
        // right after that theater, and the fixed indexes are ignored.
        if (theaters.size() == 1 && showBannerAdAlongWithMovieList != 5001) {
            positionsToShowAdsList.add(theaters.size());
        } else {
            //this is for flexible ones
            if (arrayOfFlexibleIndex != null) {
                // A fixed index is accepted only when it is not 0 and lies below the current
                // bound, which starts at the theater count. Each accepted index raises the bound
                // by one, because its ad lengthens the list. Example: 10 theaters with "2,5"
                // accept 2 (bound becomes 11) and then 5 (bound becomes 12). An entry that is not
                // a number, such as an empty string, ends the scan and keeps the indexes accepted
                // before it.
                int indexForFlexible = theaters.size();
                for (int i = 0; i < arrayOfFlexibleIndex.length; i++) {
                    try {
                        int positionIndex = Integer.parseInt(arrayOfFlexibleIndex[i]);
                        if (positionIndex < indexForFlexible && positionIndex != 0) {
                            positionsToShowAdsList.add(Integer.valueOf(arrayOfFlexibleIndex[i]));
                            indexForFlexible++;
                        }
                    } catch (NumberFormatException numberFormatException) {
                        break;
                    } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                        break;
                    }
                }
            }
            //this is for how many ads to be inserted in the list.
            if (showBannerAdAlongWithMovieList != 5001) {
                int index = 0;
                if (positionsToShowAdsList.size() == 0) {
                    index = showBannerAdAlongWithMovieList - 1;
                } else {
                    index = positionsToShowAdsList.get(positionsToShowAdsList.size() - 1) + showBannerAdAlongWithMovieList;
                }
                for (int totalItemsInList = theaters.size() + positionsToShowAdsList.size(); index < totalItemsInList; totalItemsInList++, index += showBannerAdAlongWithMovieList) {
                    if (index < totalItemsInList) {
                        positionsToShowAdsList.add(index);
                    } else {
                        break;
                    }
                }
            }
        }

        totalBannerAds = new ArrayList<>();
        // One ad is requested per planned index. The insert loop stops at whichever list is
        // shorter, so any extra indexes stay without an ad.
        totalUnwatchedAvailableAdsList = BannerAdvertisementHelper.getInstance(context, movieId).getTotalUnwatchedBannerAds(positionsToShowAdsList.size());
        totalBannerAds.addAll(totalUnwatchedAvailableAdsList);
        // When no ad is available, nothing is inserted and no refresh happens.
        if (totalBannerAds.size() > 0) {
            addAdvertisementIntoList();
            notifyDataSetChanged();
        }
    }

    /**
     * Walks the planned indexes and the available ads together. For each ad it inserts a marker
     * TheaterPost into theaters at the index and stores the row's view in newWebViewList under the
     * same index. The ad kind is chosen by runtime class: video banner model, WebView or image
     * post, each with its own marker id that getView matches. An exception while building one ad
     * is swallowed and the loop moves on to the next.
     */
    private void addAdvertisementIntoList() {
        int adHeight = 0;
        // Ad height is 50/320 of the second screen dimension from Utility.getScreenHeightAndWidth,
        // the same value sent as w in the web ad URL. For 1080 that is 1080 / 320 x 50 = 168.75,
        // cast to 168 pixels.
        adHeight = (int) ((float) (double) ((Integer) Utility.getScreenHeightAndWidth(context).get(1)) / 320.0 * 50.0);
        // Indexes are used in list order. Each earlier insert has already shifted the rows behind
        // it, and the precomputed indexes allow for that shift.
        for (int i = 0; i < positionsToShowAdsList.size() && i <= totalBannerAds.size() - 1; i++) {
            Object object = totalBannerAds.get(i);
            if (object instanceof VastBannerModel) {
                try {
                    final VastBannerModel vastBannerModel = (VastBannerModel) object;
                    TheaterPost theaterPost = new TheaterPost();
                    theaterPost.setId(555666);
                    theaterPost.setAd(true);
                    // Inserting the marker is what makes getCount include the ad row and makes
                    // getView reach the ad branch at this index.
                    theaters.add(positionsToShowAdsList.get(i), theaterPost);
                    RelativeLayout linearLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
                    linearLayout.setBackgroundColor(Color.BLACK);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    linearLayout.setLayoutParams(layoutParams);

                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    LinearLayout.LayoutParams layoutParams_image_view = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
                    imageView.setLayoutParams(layoutParams_image_view);
                    linearLayout.addView(imageView);
                    // A play icon centred over the thumbnail is the tap target that opens the
                    // video.
                    ImageView imageButton = new ImageView(context);
                    RelativeLayout.LayoutParams layoutParams_imageButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams_imageButton.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imageButton.setLayoutParams(layoutParams_imageButton);
                    imageButton.setImageResource(R.drawable.play_icon_video_ad);
                    imageButton.setPadding(Utility.dpToPx(context, 10), Utility.dpToPx(context, 10), Utility.dpToPx(context, 10), Utility.dpToPx(context, 10));
                    linearLayout.addView(imageButton);
                    // Recorded for the visible-impression report that is sent after the loop.
                    bannerVideoAdImpressionList.add(vastBannerModel.getAdvertisementPost());
                    // Both listener callbacks return false, so Glide still sets the loaded image,
                    // or handles the failure, on the target itself.
                    Glide.with(context)
                            .load(vastBannerModel.getAdvertisementPost().getVideo_image_url()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageView);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While the music service is playing, taps on the play icon do
                            // nothing. Otherwise, when a connection is up, a click impression is
                            // sent and VideoViewActivity is opened with the ad id.
                            if (MusicService.mediaPlayer != null && MusicService.isPlaying() == true) {

                            } else if (Utility.isWifiConnected(context) || Utility.isMobileConnected(context)) {
                                TELogsUpdateEngine.getInstance(context).sendBannerAdClickImpression(context, vastBannerModel.getAdvertisementPost());
                                Intent intent = new Intent(context, VideoViewActivity.class);
                                intent.putExtra("is_banner_video", true);
                                intent.putExtra("ad_id", vastBannerModel.getAdvertisementPost().getAd_id());
                                context.startActivity(intent);
                            }
                        }
                    });

                    newWebViewList.put(positionsToShowAdsList.get(i), linearLayout);
                } catch (Exception e) {
                }
            } else if (object instanceof WebView) {
                try {

                    TheaterPost theaterPost = new TheaterPost();
                    theaterPost.setId(111222);
                    theaterPost.setAd(true);
                    theaters.add(positionsToShowAdsList.get(i), theaterPost);
                    // The request URL carries the user id and the location, with 0.00 for both
                    // coordinates when no location is known. It also carries the language (es only
                    // when that locale is stored, en otherwise), the device id, the current time
                    // in milliseconds as cb, both screen dimensions and this ad's loop index.
                    Location location = Utility.getBestLocation(context);
                    final String adUrl;
                    String userId = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
                    String lang = "en";
                    if ("es".equals(Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected"))) {
                        lang = "es";
                    }
                    if (location != null) {
                        adUrl = "https://ads.example/manager/service/public/srv/banner/" + "?uid=" + userId + "&lat=" + location.getLatitude() + "&" + "lng=" + location.getLongitude() + "&lang=" + lang + "&dev_id=" + Utility.getDeviceID(context) + "&dev_os=Android&cb=" + System.currentTimeMillis() + "&h=" + Utility.getScreenHeightAndWidth(context).get(0) + "&w=" + Utility.getScreenHeightAndWidth(context).get(1) + "&ad_index=" + i;
                    } else {
                        adUrl = "https://ads.example/manager/service/public/srv/banner/" + "?uid=" + userId + "&lat=0.00" + "&" + "lng=0.00" + "&lang=" + lang + "&dev_id=" + Utility.getDeviceID(context) + "&dev_os=Android&cb=" + System.currentTimeMillis() + "&h=" + Utility.getScreenHeightAndWidth(context).get(0) + "&w=" + Utility.getScreenHeightAndWidth(context).get(1) + "&ad_index=" + i;
                    }
                    // Inflated without a parent; getView attaches it to a row's ad container
                    // later.
                    WebView webView = (WebView) layoutInflater.inflate(R.layout.ad_webview, null, false);
                    webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
                    // JavaScript is enabled and the app cache and WebView cache are turned off, so
                    // each load requests the ad page from the network.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAppCacheEnabled(false);
                    webView.clearCache(true);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.setBackgroundColor(Color.parseColor("#242424"));
                    webView.setWebViewClient(new WebViewClient() {
                        private boolean alreadyLoaded = false;
                        // Set to false by either error callback. onPageFinished reads it to set
                        // the final visible status, so an error reported before the finish keeps
                        // the ad hidden.
                        boolean webViewIsSuccess = true;

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            view.clearCache(true);
                            if (webViewVisibleStatus != null) {
                                if (webViewIsSuccess) {
                                    webViewVisibleStatus.put(webView, true);
                                } else {
                                    webViewVisibleStatus.put(webView, false);
                                }
                            }
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            super.onReceivedHttpError(view, request, errorResponse);
                            try {
                                webViewIsSuccess = false;
                                if (webViewVisibleStatus != null) {

                                    webViewVisibleStatus.put(webView, false);

                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            webViewIsSuccess = false;
                            if (webViewVisibleStatus != null) {
                                webViewVisibleStatus.put(webView, false);
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            if (alreadyLoaded) return;
                            alreadyLoaded = true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                            // links clicked inside the ad open in an external app
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.valueOf(request.getUrl())));
                            context.startActivity(intent);
                            return true;

                        }
                    });
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    // Only the ad at loop index 0 starts out visible. The others stay hidden until
                    // their page finishes without an error.
                    if (i == 0) {
                        webViewVisibleStatus.put(webView, true);
                    } else {
                        webViewVisibleStatus.put(webView, false);
                    }
                    Log.d("MYLOGSSSS", "loadWebView: " + adUrl);
                    webView.loadUrl(adUrl);
                    newWebViewList.put(positionsToShowAdsList.get(i), webView);
                } catch (Exception e) {
                }
            } else if (object instanceof MultiAdvertisementPost) {
                try {
                    final MultiAdvertisementPost normalBannerModel = (MultiAdvertisementPost) object;
                    TheaterPost theaterPost = new TheaterPost();
                    theaterPost.setId(333444);
                    theaterPost.setAd(true);
                    theaters.add(positionsToShowAdsList.get(i), theaterPost);
                    RelativeLayout linearLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    linearLayout.setLayoutParams(layoutParams);

                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams layoutParams_image_view = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
                    imageView.setLayoutParams(layoutParams_image_view);
                    linearLayout.addView(imageView);
                    // Recorded for the visible-impression report that is sent after the loop.
                    bannerImageAdImpressionList.add(normalBannerModel);
                    Glide.with(context).load(normalBannerModel.getMedia_url()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageView);
                    // A tap sends a click impression. A URL containing one of the three
                    // social-network names opens through an ACTION_VIEW intent, and any other URL
                    // opens in an in-app FinestWebView with a dark toolbar and white text.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TELogsUpdateEngine.getInstance(context).sendBannerAdClickImpression(context, normalBannerModel);
                            String url = normalBannerModel.getAd_url();
                            if (url.contains("facebook") || url.contains("twitter") || url.contains("instagram")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(intent);
                            } else {
                                new FinestWebView.Builder(context)
                                        .toolbarColor(Color.parseColor("#242424"))
                                        .iconDefaultColor(Color.parseColor("#FFFFFF"))
                                        .titleColor(Color.parseColor("#FFFFFF"))
                                        .urlColor(Color.parseColor("#FFFFFF"))
                                        .show(url);
                            }
                        }
                    });
                    newWebViewList.put(positionsToShowAdsList.get(i), linearLayout);
                } catch (Exception e) {
                }
            }
        }
        // Impressions are sent once per run, one batch per list. Web ads are in neither list, so
        // none are reported for them here.
        if (bannerImageAdImpressionList != null && bannerImageAdImpressionList.size() > 0) {
            TELogsUpdateEngine.getInstance(context).sendBannerAdVisibleImpression(context, bannerImageAdImpressionList);
        }
        if (bannerVideoAdImpressionList != null && bannerVideoAdImpressionList.size() > 0) {
            TELogsUpdateEngine.getInstance(context).sendBannerAdVisibleImpression(context, bannerVideoAdImpressionList);
        }

    }

    /**
     * Counts ad marker rows as well, because they live in theaters alongside the real theaters.
     */
    @Override
    public int getCount() {
        return theaters.size();
    }

    @Override
    public Object getItem(int i) {
        return theaters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Caches a row's child views after the first inflate, so a reused row skips findViewById.
     */
    private class ViewHolder {
        private TextView theaterName;
        private TextView theaterAddress;
        private FlowLayout timingButton;
        public TextView distance;
        private ImageView topShadow;
        private ImageView bottomShadow;
        private ImageView adPlayButton;
        private RelativeLayout adView;
    }

    /**
     * Rows are recycled, so each branch resets the visibility of the children it uses. The ad
     * branches hide the theater texts and buttons, and the theater branch hides adView. Ad rows
     * are recognised by the marker ids that addAdvertisementIntoList sets.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.movie_detail_theater_cell, null);
            holder = new ViewHolder();
            holder.theaterName = (TextView) rowView.findViewById(R.id.MD_list_theater_text);
            holder.theaterName.setTypeface(tf);
            holder.theaterAddress = (TextView) rowView.findViewById(R.id.MD_list_theater_address_text);
            holder.theaterAddress.setTypeface(tf);
            holder.timingButton = (FlowLayout) rowView.findViewById(R.id.MD_theater_time_buttons_layout);
            holder.distance = (TextView) rowView.findViewById(R.id.TL_theater_distance);
            holder.distance.setTypeface(tf);
            holder.topShadow = (ImageView) rowView.findViewById(R.id.top_shadow);
            holder.bottomShadow = (ImageView) rowView.findViewById(R.id.bottom_shadow);
            holder.adView = (RelativeLayout) rowView.findViewById(R.id.ad_layout);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Shadows are off by default. Only a row drawn while the movie is downloaded, downloading
        // or pre-booked turns them back on, as the branches below decide.
        holder.topShadow.setVisibility(View.GONE);
        holder.bottomShadow.setVisibility(View.GONE);
        final TheaterPost post = theaters.get(i);
        Log.d("MYPOSTID", "getView: " + post.getId());
        if (post.getId() == 555666) {//video ad

            // The ad view is looked up by row position, the same index it was stored under.
            RelativeLayout frameLayout = (RelativeLayout) newWebViewList.get(i);
            if (frameLayout != null) {

                // An Android view can have only one parent, and a recycled row may still hold this
                // ad, so the view is detached before it is added here.
                if (frameLayout.getParent() != null) {
                    ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                }


                holder.adView.addView(frameLayout);
                holder.adView.setVisibility(View.VISIBLE);


            }
            holder.timingButton.removeAllViews();
            holder.timingButton.setVisibility(View.GONE);
            holder.theaterName.setVisibility(View.GONE);
            holder.theaterAddress.setVisibility(View.GONE);
            holder.distance.setVisibility(View.GONE);
            holder.adView.setTag(i);

        } else if (post.getId() == 333444) {//image ad

            // Same lookup and detach as the video ad row.
            RelativeLayout frameLayout = (RelativeLayout) newWebViewList.get(i);
            if (frameLayout != null) {

                if (frameLayout.getParent() != null) {
                    ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                }

                holder.adView.addView(frameLayout);
                holder.adView.setVisibility(View.VISIBLE);

            }
            holder.timingButton.removeAllViews();
            holder.timingButton.setVisibility(View.GONE);
            holder.theaterName.setVisibility(View.GONE);
            holder.theaterAddress.setVisibility(View.GONE);
            holder.distance.setVisibility(View.GONE);
            holder.adView.setTag(i);
        } else if (post.getId() == 111222) {//webview ad

            // Any failure here, including a missing visibility entry that cannot be unboxed, hides
            // the ad row instead of breaking the list.
            try {
                WebView webView = (WebView) newWebViewList.get(i);
                if (webView != null) {
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);

                    }
                    holder.adView.addView(webView);

                    if (webViewVisibleStatus != null) {

                        // A web ad is shown once its page has loaded without an error, or straight
                        // away when it was the first ad of the run.
                        if (webViewVisibleStatus.get(webView)) {
                            holder.adView.setVisibility(View.VISIBLE);
                        } else {
                            holder.adView.setVisibility(View.GONE);
                        }

                    } else {
                        holder.adView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                holder.adView.setVisibility(View.GONE);
            }
            holder.timingButton.removeAllViews();
            holder.timingButton.setVisibility(View.GONE);
            holder.theaterName.setVisibility(View.GONE);
            holder.theaterAddress.setVisibility(View.GONE);
            holder.distance.setVisibility(View.GONE);
            holder.adView.setTag(i);
        } else {
            holder.adView.setVisibility(View.GONE);
            holder.timingButton.setVisibility(View.VISIBLE);
            holder.theaterName.setVisibility(View.VISIBLE);
            holder.theaterAddress.setVisibility(View.VISIBLE);
            holder.distance.setVisibility(View.VISIBLE);
            holder.timingButton.removeAllViews();

            // The pre-book state comes from the movie, not from the row. A pre-book movie with no
            // shows turns any theater row into a coming-soon row with one pre-book button and no
            // address.
            if ((moviePost != null && moviePost.getCustom_fields().isPre_book()) && !DBStore.getInstance(context).isAnyShowAvailable(moviePost.getId())) {
                holder.distance.setVisibility(View.INVISIBLE);
                RelativeLayout button = (RelativeLayout) View.inflate(context, R.layout.button_layout, null);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(40, 40);
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_height);
                button.setLayoutParams(layoutParams);
                TextView time_text = (TextView) button.findViewById(R.id.button_text);
                time_text.setTypeface(tf);
                MovieTime time = new MovieTime();
                // The "no time" MovieTime only fills the tag. This button's tap starts
                // RequestUpdateBookedMovie and never reaches the show-change dialog.
                time.setHours("no time");
                time_text.setTag(time);
                button.setTag(post.getId());
                time_text.setText(R.string.pre_book_btn_text);
                holder.theaterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pre_book_text_size));
                holder.theaterName.setText(R.string.coming_soon_text);
                holder.theaterAddress.setVisibility(View.GONE);
                // Offline taps show the no-connection alert with this adapter as listener. Online
                // taps mark the button selected and start the pre-book request.
                button.setOnClickListener(view -> {
                    if (Utility.isWifiConnected(context) || Utility.isMobileConnected(context)) {
                        RelativeLayout button1 = (RelativeLayout) view;
                        TextView time_text1 = (TextView) button1.findViewById(R.id.button_text);
                        button1.setBackgroundResource(R.drawable.img_theater_time_selected);
                        time_text1.setTextColor(ContextCompat.getColor(context, R.color.white));
                        new RequestUpdateBookedMovie().execute();
                    } else {
                        Utility.alertDialog(context.getResources().getString(R.string.connection_not_found_heading), context.getResources().getString(R.string.connection_not_found_message), context, this);
                    }
                });
                holder.timingButton.addView(button);
            } else if (post != null && post.getCustom_fields() != null && post.getCustom_fields().is_anywhere()) {
                // The title is HTML-decoded twice, so doubly escaped text such as &amp;amp;
                // becomes &amp; and then &.
                holder.theaterName.setText(Html.fromHtml(Html.fromHtml(post.getTitle()).toString()));
                holder.theaterAddress.setText(post.getCustom_fields().getFormatted_address());
                Log.d("TAAAAAATTTATATATAT", "movie " + post.getTitle() + " is test anywhere:::::: " + post.getCustom_fields().is_anywhere());
                if (post.getCustom_fields() != null && post.getCustom_fields().getGeoCordinate() != null) {
                    String distance = post.getCustom_fields().getGeoCordinate().getDistance();
                    if (distance != null && distance.length() > 0) {
                        holder.distance.setVisibility(View.VISIBLE);
                        holder.distance.setText(distance + " " + context.getResources().getString(R.string.mi_label));
                    } else {
                        holder.distance.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.distance.setVisibility(View.INVISIBLE);
                }

                holder.theaterAddress.setVisibility(View.VISIBLE);
                holder.theaterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TL_theater_name_font_size));
                holder.distance.setVisibility(View.INVISIBLE);
                RelativeLayout button = (RelativeLayout) View.inflate(context, R.layout.button_layout, null);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(40, 40);
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_width);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_height);
                button.setLayoutParams(layoutParams);
                TextView time_text = (TextView) button.findViewById(R.id.button_text);
                time_text.setTypeface(tf);
                MovieTime time = new MovieTime();
                // The "anytime" hours value is what onPositiveClick checks before storing this
                // choice with -100 as the time.
                time.setHours("anytime");
                time_text.setTag(time);
                button.setTag(post.getId());
                time_text.setText(context.getResources().getString(R.string.anytime));
                // The button is highlighted when the movie is downloaded or downloading, the
                // stored record is for this theater and the record is an anywhere choice. The row
                // shadows appear whenever the movie is downloaded or downloading, whether or not
                // this row matches.
                if (isMovieDownloaded || isMovieDownloading) {
                    if (downloadedMoviePost != null && post.getId() == downloadedMoviePost.getTheaterId() && downloadedMoviePost.is_anywhere()) {
                        button.setBackgroundResource(R.drawable.img_theater_time_selected);
                        time_text.setTextColor(ContextCompat.getColor(context, R.color.white));
                        lastSelectedButton = button;
                        lastSelectedText = time_text;
                    }
                    holder.topShadow.setVisibility(View.VISIBLE);
                    holder.bottomShadow.setVisibility(View.VISIBLE);
                } else {
                    holder.topShadow.setVisibility(View.GONE);
                    holder.bottomShadow.setVisibility(View.GONE);
                }
                // Taps are ignored while DBStore reports a download in progress, or while this
                // movie is the one stored under the in-sync preference. The downloaded flag is
                // then read again from DBStore, and re-tapping the current choice of a downloaded
                // movie does nothing.
                button.setOnClickListener(view -> {
                    if (DBStore.getInstance(context).isMovieDownloading(movieId)) {
                        return;
                    }
                    long syncMovieId = Utility.getLongValueFromSharedPrefernce(context, "@lanlalin:movie_in_sync");
                    if (syncMovieId > 0 && syncMovieId == movieId) {
                        return;
                    }
                    if (DBStore.getInstance(context).isMovieDownloaded(movieId)) {
                        isMovieDownloaded = true;
                    } else {
                        isMovieDownloaded = false;
                    }
                    if (isMovieDownloaded) {
                        if (view == lastSelectedButton) {
                            return;
                        }
                    }
                    RelativeLayout button1 = (RelativeLayout) view;
                    TextView time_text1 = (TextView) button1.findViewById(R.id.button_text);
                    // A downloaded movie needs confirmation: the tapped button waits in the
                    // changeSelected fields and the dialog's positive button applies it. Here a
                    // pre-booked movie skips the dialog and is selected at once.
                    if (isMovieDownloaded) {
                        final CommonUtilDialogParams params = new CommonUtilDialogParams();
                        params.setContext(context);
                        params.setTitle(context.getResources().getString(R.string.movie_downloaded_heading));
                        params.setMessage(context.getResources().getString(R.string.movie_downloaded_message));
                        params.setListener(MovieTheaterListAdapter.this);
                        params.setPositiveBtnText(context.getResources().getString(R.string.alert_positive_text));
                        params.setNegativeBtnText(context.getResources().getString(R.string.alert_negative_text));
                        params.setId(9041);
                        Utility.openCommonUtilDialog(params);
                        changeSelectedButton = button1;
                        changeSelectedText = time_text1;
                    } else {
                        if (lastSelectedButton != null) {
                            lastSelectedButton.setBackgroundResource(R.drawable.show_timing_btn);
                            lastSelectedText.setTextColor(ContextCompat.getColor(context, R.color.profile_cell));
                        }
                        button1.setBackgroundResource(R.drawable.img_theater_time_selected);
                        time_text1.setTextColor(ContextCompat.getColor(context, R.color.white));
                        long theaterId = (Long) button1.getTag();
                        lastSelectedButton = button1;
                        lastSelectedText = time_text1;
                        if (listner != null) {
                            // -100L is passed as the time for an anytime choice, the same value
                            // onPositiveClick stores for it.
                            listner.showSelected(-100L, theaterId);
                        }
                    }
                });
                holder.timingButton.addView(button);
            } else {
                holder.theaterName.setText(Html.fromHtml(Html.fromHtml(post.getTitle()).toString()));
                holder.theaterAddress.setText(post.getCustom_fields().getFormatted_address());
                Log.d("TAAAAAATTTATATATAT", "movie " + post.getTitle() + " is test anywhere:::::: " + post.getCustom_fields().is_anywhere());
                if (post.getCustom_fields() != null && post.getCustom_fields().getGeoCordinate() != null) {
                    String distance = post.getCustom_fields().getGeoCordinate().getDistance();
                    if (distance != null && distance.length() > 0) {
                        holder.distance.setVisibility(View.VISIBLE);
                        holder.distance.setText(distance + " " + context.getResources().getString(R.string.mi_label));
                    } else {
                        holder.distance.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.distance.setVisibility(View.INVISIBLE);
                }
                holder.theaterAddress.setVisibility(View.VISIBLE);
                holder.theaterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TL_theater_name_font_size));
                // Showtimes come from the map filled in updateContent. Only entries with non-empty
                // hours and minutes get a button.
                ArrayList<MovieTime> list = theaterShowMap.get(post.getId());
                if (list != null && list.size() > 0) {
                    for (MovieTime time : list) {
                        if (time.getHours() != null && time.getHours().length() > 0 &&
                                time.getMinutes() != null && time.getMinutes().length() > 0) {
                            RelativeLayout button = (RelativeLayout) View.inflate(context, R.layout.button_layout, null);
                            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(40, 40);
                            layoutParams.width = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_width);
                            layoutParams.height = (int) context.getResources().getDimension(R.dimen.TL_theater_show_button_height);
                            button.setLayoutParams(layoutParams);
                            TextView time_text = (TextView) button.findViewById(R.id.button_text);
                            time_text.setTypeface(tf);
                            time_text.setTag(time);
                            button.setTag(post.getId());
                            time_text.setText(Utility.getShowTimingFormat(time.getHours(), time.getMinutes()));
                            // Show start is the selected-date calendar plus the show's minutes and
                            // hours. Example: if that calendar reads 00:00, hours 16 and minutes
                            // 30 give 16:30. At 20:00 that is earlier than 17:00, so the button is
                            // dimmed, while a 17:30 show stays active.
                            Calendar calender = helper.getCurrentSelectDate();
                            calender.add(Calendar.MINUTE, Integer.parseInt(time.getMinutes()));
                            calender.add(Calendar.HOUR, Integer.parseInt(time.getHours()));

                            if (calender.getTimeInMillis() < System.currentTimeMillis() - SHOW_TIME_DISPLAY_TH) {
                                button.setFocusable(false);
                                button.setClickable(false);
                                button.setAlpha(0.5f);
                            }
                            if (isMovieDownloaded || isMovieDownloading || isMoviePreBooked) {
                                if (downloadedMoviePost != null) {
                                    if (post.getId() == downloadedMoviePost.getTheaterId()) {
                                        Calendar cal1 = helper.getCurrentSelectDate();
                                        cal1.add(Calendar.MINUTE, Integer.parseInt(time.getMinutes()));
                                        cal1.add(Calendar.HOUR, Integer.parseInt(time.getHours()));
                                        // Times are compared in whole seconds, so a stored time
                                        // that differs only in milliseconds still matches this
                                        // button.
                                        if (cal1.getTimeInMillis() / 1000 == downloadedMoviePost.getDownloadedShowTime() / 1000) {
                                            button.setBackgroundResource(R.drawable.img_theater_time_selected);
                                            time_text.setTextColor(ContextCompat.getColor(context, R.color.white));
                                            lastSelectedButton = button;
                                            lastSelectedText = time_text;
                                            holder.topShadow.setVisibility(View.VISIBLE);
                                            holder.bottomShadow.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            // Uses the same guards as the anytime button. The show start is then
                            // rebuilt from the MovieTime stored on the label.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (DBStore.getInstance(context).isMovieDownloading(movieId)) {
                                        return;
                                    }
                                    long syncMovieId = Utility.getLongValueFromSharedPrefernce(context, "@lanlalin:movie_in_sync");
                                    if (syncMovieId > 0 && syncMovieId == movieId) {
                                        return;
                                    }
                                    if (DBStore.getInstance(context).isMovieDownloaded(movieId)) {
                                        isMovieDownloaded = true;
                                    } else {
                                        isMovieDownloaded = false;
                                    }
                                    if (isMovieDownloaded) {
                                        if (v == lastSelectedButton) {
                                            return;
                                        }
                                    }
                                    RelativeLayout button = (RelativeLayout) v;
                                    TextView time_text = (TextView) button.findViewById(R.id.button_text);
                                    MovieTime time = (MovieTime) time_text.getTag();
                                    Calendar cal = helper.getCurrentSelectDate();
                                    cal.add(Calendar.MINUTE, Integer.parseInt(time.getMinutes()));
                                    cal.add(Calendar.HOUR, Integer.parseInt(time.getHours()));
                                    // This check rejects taps on past shows. The dimmed button
                                    // still receives clicks, because setting a click listener
                                    // marks a view clickable.
                                    if (cal.getTimeInMillis() < System.currentTimeMillis() - SHOW_TIME_DISPLAY_TH) {
                                        return;
                                    }
                                    // Downloaded and pre-booked movies both need confirmation
                                    // before the show changes. Otherwise the highlight moves at
                                    // once and the listener gets the show's start in milliseconds
                                    // and the theater id.
                                    if (isMovieDownloaded || isMoviePreBooked) {
                                        final CommonUtilDialogParams params = new CommonUtilDialogParams();
                                        params.setContext(context);
                                        params.setTitle(context.getResources().getString(R.string.movie_downloaded_heading));
                                        params.setMessage(context.getResources().getString(R.string.movie_downloaded_message));
                                        params.setListener(MovieTheaterListAdapter.this);
                                        params.setPositiveBtnText(context.getResources().getString(R.string.alert_positive_text));
                                        params.setNegativeBtnText(context.getResources().getString(R.string.alert_negative_text));
                                        params.setId(9041);
                                        Utility.openCommonUtilDialog(params);
                                        changeSelectedButton = button;
                                        changeSelectedText = time_text;
                                    } else {
                                        if (lastSelectedButton != null) {
                                            lastSelectedButton.setBackgroundResource(R.drawable.show_timing_btn);
                                            lastSelectedText.setTextColor(ContextCompat.getColor(context, R.color.profile_cell));
                                        }
                                        button.setBackgroundResource(R.drawable.img_theater_time_selected);
                                        time_text.setTextColor(ContextCompat.getColor(context, R.color.white));
                                        long theaterId = (Long) button.getTag();
                                        lastSelectedButton = button;
                                        lastSelectedText = time_text;
                                        if (listner != null) {
                                            listner.showSelected(cal.getTimeInMillis(), theaterId);
                                        }
                                    }
                                }
                            });
                            holder.timingButton.addView(button);
                        }
                    }
                }
            }
        }
        return rowView;
    }

    /**
     * Shows a non-cancelable progress dialog unless one is already up, so repeated calls do not
     * stack dialogs. Any exception while showing it is ignored.
     */
    private void intializeAndShowProgress(String message) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Dismisses the dialog and forgets it, so the next intializeAndShowProgress creates a new one.
     * Exceptions are ignored.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the pre-book update for movieId off the UI thread behind a blocking progress dialog.
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground makes the request.
     */
    private class RequestUpdateBookedMovie extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            intializeAndShowProgress(context.getResources().getString(R.string.downloading_message));
        }

        @Override
        protected void onPostExecute(Boolean success) {
            dismissProgress();
            // On success the movie is also recorded as pre-booked locally and the listener is
            // told. On failure an alert is shown with this adapter as its listener.
            if (success) {
                Utility.addMovieInPreBook(context, movieId);
                listner.movieBooked(movieId);
            } else {
                Utility.alertDialog(context.getString(R.string.pre_book_fail_heading), context.getString(R.string.pre_book_fail_message), context, MovieTheaterListAdapter.this);
            }
            super.onPostExecute(success);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return RequestProcessor.getInstance().updateMoviePreBookStatus(context, movieId);
        }
    }

    /**
     * Id 9041 is the show-change confirmation opened from getView. It reads the pending button's
     * tags, the MovieTime on the label and the theater id on the button, and moves the selection
     * only when DBStore.updateShowTiming returns true. Other ids just close the dialog.
     */
    @Override
    public void onPositiveClick(int id, String tag) {
        switch (id) {
            case 9000:
                Utility.dismissCommonUtilDialog(context);
                break;
            case 9041:
                Utility.dismissCommonUtilDialog(context);
                MovieTime time = (MovieTime) changeSelectedText.getTag();
                long theaterId = (long) changeSelectedButton.getTag();
                // Anytime choices are stored with time -100 and the flag set to true, and no
                // calendar update follows them.
                if (time.getHours().equalsIgnoreCase("anytime")) {
                    if (DBStore.getInstance(context).updateShowTiming(-100, theaterId, movieId, true)) {
                        if (downloadedMoviePost != null) {
                            downloadedMoviePost.setDownloadedShowTime(-100);
                            downloadedMoviePost.setTheaterId(theaterId);
                        }
                        changeSelectedButton.setBackgroundResource(R.drawable.img_theater_time_selected);
                        changeSelectedText.setTextColor(ContextCompat.getColor(context, R.color.white));
                        if (lastSelectedButton != null) {
                            lastSelectedButton.setBackgroundResource(R.drawable.show_timing_btn);
                            lastSelectedText.setTextColor(ContextCompat.getColor(context, R.color.profile_cell));
                        }
                        lastSelectedButton = changeSelectedButton;
                        lastSelectedText = changeSelectedText;
                    }
                } else {
                    // Rebuilds the show start the same way getView does. It then stores it, copies
                    // it onto downloadedMoviePost and moves the calendar event.
                    Calendar cal = helper.getCurrentSelectDate();
                    cal.add(Calendar.MINUTE, Integer.parseInt(time.getMinutes()));
                    cal.add(Calendar.HOUR, Integer.parseInt(time.getHours()));
                    if (DBStore.getInstance(context).updateShowTiming(cal.getTimeInMillis(), theaterId, movieId, false)) {
                        if (downloadedMoviePost != null) {
                            downloadedMoviePost.setDownloadedShowTime(cal.getTimeInMillis());
                            downloadedMoviePost.setTheaterId(theaterId);
                        }
                        changeSelectedButton.setBackgroundResource(R.drawable.img_theater_time_selected);
                        changeSelectedText.setTextColor(ContextCompat.getColor(context, R.color.white));
                        if (lastSelectedButton != null) {
                            lastSelectedButton.setBackgroundResource(R.drawable.show_timing_btn);
                            lastSelectedText.setTextColor(ContextCompat.getColor(context, R.color.profile_cell));
                        }
                        lastSelectedButton = changeSelectedButton;
                        lastSelectedText = changeSelectedText;
                        updateEvent(downloadedMoviePost);
                    }
                }
                break;
            default:
                Utility.dismissCommonUtilDialog(context);
                break;
        }
    }

    /**
     * Moves the calendar event stored for this movie to the new show time. With no stored event
     * id, meaning a value below 1, it does nothing. Any failure, including a null post, is
     * swallowed.
     */
    private void updateEvent(MoviePost post) {
        try {
            ContentValues values = new ContentValues();
            long l_id = DBStore.getInstance(context).getEventIdForMovie(post.getId());
            if(l_id < 1) return;
            values.put(CalendarContract.Events.DTSTART, post.getDownloadedShowTime());
            // default length of two hours when the movie duration can't be read
            values.put(CalendarContract.Events.DTEND, post.getDownloadedShowTime() + (60 * 60 * 1000 * 2));
            try {
                // A parsed duration in minutes replaces the default end. Example: "95" gives start
                // + 95 x 60,000 = start + 5,700,000 ms. A missing or non-numeric duration keeps
                // the two-hour end.
                values.put(CalendarContract.Events.DTEND, post.getDownloadedShowTime() + (60 * 1000 * Integer.parseInt(post.getCustom_fields().getDuration())));
            } catch (Exception e) {
            }
            // The event location becomes the formatted address of the first theater DBStore
            // returns for this theater and movie. If none is returned, the location is left out of
            // the update.
            ArrayList<TheaterPost> theaterPostArrayList = DBStore.getInstance(context).getTheater(post.getTheaterId(), post.getId());
            if (theaterPostArrayList != null && theaterPostArrayList.size() > 0) {
                values.put(CalendarContract.Events.EVENT_LOCATION, theaterPostArrayList.get(0).getCustom_fields().getFormatted_address());
            }
            Uri updateUri = null;
            updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, l_id);
            // Updates the event row by id through the calendar provider. The updated-row count is
            // only logged.
            int rows = context.getContentResolver().update(updateUri, values, null, null);
            Log.i("TAG", "Rows updated: " + rows);
        } catch (Exception e) {
        }
    }

    /**
     * Only the show-change dialog id is handled here. Negative clicks for other ids do nothing in
     * this method.
     */
    @Override
    public void onNegativeClick(int id) {
        switch (id) {
            case 9041:
                Utility.dismissCommonUtilDialog(context);
                break;
        }
    }

}
