/*
 * Runs a guided walk-through of picking a movie, a date and a show time, using movie and theater
 * lists taken from Utility. onCreate wires the poster pager, whose header shrinks as the theater
 * list scrolls, together with the date, sync and download helpers. It then checks permissions and
 * location to decide whether the welcome screen or the permission layout is shown. Tooltips lead
 * the user through the steps: the start button shows the movie tip, a settled swipe shows the date
 * tip, a date tap shows the show-time tip, and picking a show hands off to the language download
 * helper. Dark overlays are cleared as each step is done, and finishView either just finishes or,
 * in a sign-up flow, opens the home screen with the incoming flags.
 */
package net.lanlalin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;
import it.carlom.stikkyheader.core.animator.ScrollListner;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

import net.lanlalin.adapter.TryTEPagerAdapter;
import net.lanlalin.adapter.TryTeMovieTheaterListAdapter;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.SurveyResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.model.UpdateProfileResponse;
import net.lanlalin.model.UserProfile;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.DateChangeListner;
import net.lanlalin.utils.DateViewHelper;
import net.lanlalin.utils.DownloadInitListener;
import net.lanlalin.utils.HomePermissionHelper;
import net.lanlalin.utils.LocationEnableHelper;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.MediaCompleteListner;
import net.lanlalin.utils.PermissionListener;
import net.lanlalin.utils.ShowSelectedListener;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.TryTECompleteListener;
import net.lanlalin.utils.TryTEDownloadUpdateHelper;
import net.lanlalin.utils.TryTELanguageDownloadHelper;
import net.lanlalin.utils.TryTESyncHelper;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.VelocityViewPager;

/**
 * The activity is the callback target for every helper it builds and for the sticky header, which
 * is why it implements so many listeners. Many of those callbacks are left empty. Only the ones
 * that move the walk-through on, react to permissions or location, or close the screen do any
 * work.
 */
public class TryTEActivity extends AppCompatActivity implements ScrollListner, View.OnClickListener, CustomUtilDialogListener,DateChangeListner, DownloadInitListener, MediaCompleteListner, PermissionListener,ShowSelectedListener, TryTECompleteListener {

    private VelocityViewPager moviePager;
    private RelativeLayout progressBar;
    private TextView errorMessage;
    /**
     * Top padding for the list. onCreate picks it from one of two dimension sets, depending on
     * screen density.
     */
    private int movieListPading = 0;
    private ImageButton cancelBtn;
    private ImageView backgroundImage;
    private DisplayImageOptions options;
    private ListView movieTheaterList;
    private ArrayList<TheaterPost> theaterPosts;
    private ArrayList<MoviePost> posts;
    private MoviePost currentPost;
    /**
     * Page the pager opens on. Content is read from posts at currentItem + 1, so starting here
     * shows posts[2], and the list needs at least three entries for the first refresh to show
     * anything.
     */
    private static final int CURRENT_ITEM_POSITION = 1;
    /**
     * The tooltip ids are handed to Utility.showToolTip and later to hideToolTip, so each step's
     * tip can be removed by its id once that step is done.
     */
    private static final int SHOW_TOOLTIP_FOR_MOVIE_ID = 5001;
    private static final int SHOW_TOOLTIP_FOR_DATE_ID = 5002;
    private static final int SHOW_TOOLTIP_FOR_SHOW_TIME_ID = 5003;
    /**
     * onPositiveClick dismisses the common dialog only when this result id comes back.
     */
    private static final int TRANSPARENCY_DIALOG_ID = 9000;
    private TryTEPagerAdapter moviePagerAdapter;
    /**
     * Stays true until the date tip has been shown once. updateParams also clears it, so once the
     * show-time tip has appeared the date tip is never offered.
     */
    private boolean isToolTipVisible = true;
    /**
     * Stays true until the show-time tip has been shown once, so that tip appears at most one time
     * even if the date is tapped again.
     */
    private boolean isToolTipNewVisible = true;
    private TryTEDownloadUpdateHelper updateHelper;
    private TryTESyncHelper tryTESyncHelper;

    private SlidingUpPanelLayout slidingLayout;

    private int viewWidth = 0;
    private View tryTEView;


    private MusicIntentReceiver myReceiver;

    /**
     * Anchor view for the first, movie-selection tooltip, which is shown from the start button's
     * click.
     */
    private View arbitraryView;


    private LocationEnableHelper locationEnableHelper;
    private DateViewHelper dateViewHelper;
    private View darkOverlayList;
    private View darkOverlayDate;
    private View dateLayout;
    private View toolTipView;
    private Tooltip.TooltipView tooltip;
    private TextView actionBarHeadingText;
    private ImageButton locationButton;
    private RelativeLayout dateLayoutContainer;
    private RelativeLayout permissionLayout;
    /**
     * Set only on API 23 and up when a permission or a location is missing. onResume and
     * onRequestPermissionsResult test it for null before using it.
     */
    private HomePermissionHelper permissionHelper = null;
    private View rootView;
    private DisplayMetrics localDisplayMetrics;
    private View darkOverlayScreen;
    private boolean isSignUpRequest;
    private Button startButton;
    private TryTeMovieTheaterListAdapter adapter;
    private View darkFakeOverlay;
    /**
     * Vertical offset chosen in onCreate from the same density test as the other pager dimensions.
     */
    private int valueY = 0;
    private TryTELanguageDownloadHelper helper;

    /**
     * Registered in onCreate for the local "ACTION_DOWNLOADING_CANCELLED" broadcast and
     * unregistered in onDestroy. On receipt it lifts both dark overlays over the list, the same
     * pair that updateDarkViews clears after a show is picked.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            darkOverlayList.setVisibility(View.GONE);
            darkFakeOverlay.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Build.VERSION_CODES.O), where the
        // manifest or system orientation applies instead.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_try_te);
        View actionBarView = findViewById(R.id.home_action_bar);
        actionBarHeadingText = (TextView) actionBarView.findViewById(R.id.SU_AB_sign_up_text);
        rootView = findViewById(R.id.rootView);
        tryTEView = (View)rootView.findViewById(R.id.try_te_welcome_screen);
        Utility.enableTouchEvent(tryTEView);
        TextView preBookMovieText = (TextView)findViewById(R.id.pre_book_movie_text);
        preBookMovieText.setVisibility(View.GONE);
        arbitraryView= findViewById(R.id.arbitrary_view);
        dateLayout= findViewById(R.id.first_date);
        // finishView reads this flag to choose between simply finishing and opening the home
        // screen.
        isSignUpRequest = getIntent().getBooleanExtra("@lanlalin:is_sign_up_request_key", false);

        startButton = (Button)tryTEView.findViewById(R.id.enable_start_tutorial);
        startButton.setOnClickListener(this);

        ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.cancel_btn);
        backButton.setVisibility(View.GONE);
        locationButton = (ImageButton) actionBarView.findViewById(R.id.location_btn);
        locationButton.setVisibility(View.GONE);

        cancelBtn = (ImageButton)findViewById(R.id.tr_te_cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(this);

        progressBar = (RelativeLayout) findViewById(R.id.HS_progress_bar);
        errorMessage = (TextView) findViewById(R.id.HS_empty_list_message);
        backgroundImage = (ImageView) findViewById(R.id.HS_background_image);
        darkOverlayList = rootView.findViewById(R.id.dark_overlay_over_listview);
        darkOverlayDate = rootView.findViewById(R.id.dark_overlay_over_date);
        darkFakeOverlay = rootView.findViewById(R.id.dark_overlay_fake_listview);
        darkOverlayScreen = rootView.findViewById(R.id.dark_overlay_over_screen);
        dateLayoutContainer = (RelativeLayout) findViewById(R.id.date_layout_container);
        darkOverlayList.setVisibility(View.VISIBLE);
        darkOverlayDate.setVisibility(View.VISIBLE);
        darkFakeOverlay.setVisibility(View.VISIBLE);
        darkOverlayScreen.setVisibility(View.GONE);
        dateViewHelper = new DateViewHelper(this);
        dateViewHelper.init(this);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        // The sync helper must exist before updateHelper is built below, because updateHelper
        // takes it as an argument. The panel it manages starts hidden from the line above.
        tryTESyncHelper = new TryTESyncHelper(slidingLayout, findViewById(R.id.home_sync_layout), this, this,darkOverlayScreen,cancelBtn,this);
        tryTESyncHelper.initializePanelLayout();
        // Every poster uses the same default image while loading, for an empty URL and on failure.
        // Results are cached in memory and on disk, and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_movies_default)
                .showImageForEmptyUri(R.drawable.img_movies_default)
                .showImageOnFail(R.drawable.img_movies_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        movieTheaterList = (ListView) findViewById(R.id.HS_movie_theater_list);
        myReceiver = new MusicIntentReceiver();

        moviePager = (VelocityViewPager) findViewById(R.id.header_pager);
        moviePager.setClipToPadding(false);
        moviePager.setPageMargin(0);
        // The list adapter shares the date helper built above, so date picks made in the list
        // reach this activity through dateChange and sameDateClicked.
        adapter = new TryTeMovieTheaterListAdapter(this, this,dateViewHelper);
        movieTheaterList.setAdapter(adapter);

        updateHelper = new TryTEDownloadUpdateHelper(this, findViewById(R.id.home_sync_layout).findViewById(R.id.black_layout), options, slidingLayout, tryTESyncHelper, movieTheaterList, null,darkOverlayScreen,cancelBtn,this);
        // The shared image loader is initialised here, before updateMovieBackground asks it for a
        // background image.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        posts = new ArrayList<MoviePost>();
        // refreshMoviesShowTimeContent indexes this list at currentItem + 1.
        posts = Utility.getMoviePostData(this);
        theaterPosts = new ArrayList<TheaterPost>();
        // showSelected reads element 0, so this list must not be empty by the time a show is
        // picked.
        theaterPosts = Utility.getTheaterPostData();
        moviePagerAdapter = new TryTEPagerAdapter(this, posts, options, moviePager);
        moviePager.setAdapter(moviePagerAdapter);
        // The pager opens on page 1, so the first refresh, run by the timer below, shows posts[2].
        moviePager.setCurrentItem(CURRENT_ITEM_POSITION);
        permissionLayout = (RelativeLayout)findViewById(R.id.location_layout);
        permissionLayout.setVisibility(View.GONE);
        permissionLayout.setOnClickListener(this);


        // Only the idle state triggers a refresh. A swipe therefore updates the background, the
        // title and the show times once it settles, not on every scroll frame, and it passes
        // isScroll = true so the tooltip can move on.
        moviePager.setOnPageChangeListener(new VelocityViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 = scroll idle
                if (state == 0) {
                    updateContent(true);
                }
            }
        });

        // Horizontal target that the shrunken header pager is translated to by the animator below.
        int xCoordinate = (int) getResources().getDimension(R.dimen.pager_small_x);


        int yCoordinate;
        localDisplayMetrics = getResources().getDisplayMetrics();
        final int deviceWidth = localDisplayMetrics.widthPixels;
        int desity = localDisplayMetrics.densityDpi;
        valueY = 0;
        int valueDecimalDevice = 0;
        // A screen at 420 dpi has a scale of 420 / 160 = 2.625. Such screens get their own margin,
        // y offset, header minimum height and list padding, and every other screen uses the
        // default dimensions.
        if (desity == 420 && localDisplayMetrics.density == 2.625) {
            valueDecimalDevice = (int) getResources().getDimension(R.dimen.pager_left_margin_decimal_devices);
            valueY = (int) getResources().getDimension(R.dimen.pager_small_y_decimal_devices);
            yCoordinate = (int) getResources().getDimension(R.dimen.pager_small_min_height_decimal_devices);
            movieListPading = (int) getResources().getDimension(R.dimen.list_view_padding_top_decimal_devices);
        } else {
            valueDecimalDevice = (int) getResources().getDimension(R.dimen.pager_padding_left);
            valueY = (int) getResources().getDimension(R.dimen.pager_small_y);
            movieListPading = (int) getResources().getDimension(R.dimen.list_view_padding_top);
            yCoordinate = (int) getResources().getDimension(R.dimen.pager_small_min_height);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Logger.log("[DIMENSION]", "valueDecimalDevice : " + valueDecimalDevice, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        // The cast requires the pager's parent to be a LinearLayout. Any other parent throws a
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moviePager.getLayoutParams();
        // The left margin comes from the density branch above. Only the left side is offset.
        params.setMargins(valueDecimalDevice, 0, 0, 0);
        moviePager.setLayoutParams(params);

        // As the list scrolls, the pager is scaled into a rectangle the full device width wide and
        // pager_small_rectange_height high, and moved to (xCoordinate, pager_small_y).
        HeaderStikkyAnimator animator = new HeaderStikkyAnimator(this) {
            @Override
            public AnimatorBuilder getAnimatorBuilder() {
                final Rect rectabgular = new Rect(0, 0, deviceWidth, (int) getResources().getDimension(R.dimen.pager_small_rectange_height));
                return AnimatorBuilder.create()



                        .applyScale(moviePager, rectabgular)
                        .applyTranslation(moviePager, new Point(xCoordinate, (int) getResources().getDimension(R.dimen.pager_small_y)));
            }
        };
        // The header sticks to the theater list and never shrinks below yCoordinate. Its scroll
        // callbacks (value, maxHeightReached, minimumHeightReached, scaleRation) come back to this
        // activity, where they are empty.
        StikkyHeaderBuilder.stickTo(movieTheaterList)
                .setHeader(findViewById(R.id.header))
                .minHeightHeader(yCoordinate)
                .setListner(this)
                .animator(animator)
                .build();

        progressBar.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("ACTION_DOWNLOADING_CANCELLED"));


        // A single 500 ms countdown whose onFinish runs updateContent(false). The first movie's
        // background and show times therefore appear without a swipe, and because isScroll is
        // false the tooltips are left alone.
        CountDownTimer timer = new CountDownTimer(500,500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                updateContent(false);
            }
        }.start();

        // Runs last because it toggles the welcome screen, cancel button and permission layout,
        // all of which are looked up above.
        checkPermssionsAndUpdateContent();


    }

    /**
     * On API 23 and up the welcome screen shows only if network state, coarse and fine location
     * and audio recording are all granted and Utility has a best location. Otherwise the
     * permission layout and its helper take over until allPermissionComplete. Below 23 only a
     * location is needed.
     */
    private void checkPermssionsAndUpdateContent() {

        boolean hasAllPermssions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int connectivityPermission = ActivityCompat.checkSelfPermission(TryTEActivity.this, Manifest.permission.ACCESS_NETWORK_STATE);
            int coarseLocaiton = ActivityCompat.checkSelfPermission(TryTEActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocaiton = ActivityCompat.checkSelfPermission(TryTEActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int audioPermission = TryTEActivity.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            // A single missing grant, or a null best location even with every grant, is enough to
            // send the user to the permission layout.
            if ((connectivityPermission != PackageManager.PERMISSION_GRANTED ||
                    coarseLocaiton != PackageManager.PERMISSION_GRANTED ||
                    fineLocaiton != PackageManager.PERMISSION_GRANTED ||
                    audioPermission != PackageManager.PERMISSION_GRANTED) || Utility.getBestLocation(TryTEActivity.this) == null) {
                hasAllPermssions = false;
            }

            if (!hasAllPermssions) {
                permissionLayout.setVisibility(View.VISIBLE);
                permissionHelper = new HomePermissionHelper(TryTEActivity.this, permissionLayout, TryTEActivity.this, this);
                tryTEView.setVisibility(View.GONE);
                // The cancel button is hidden together with the welcome screen, so the only way
                // forward is through the permission layout.
                cancelBtn.setVisibility(View.GONE);
            }else {
                permissionLayout.setVisibility(View.GONE);
                tryTEView.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
            }

        } else {

            // Below API 23 permissions are granted at install, so only the GPS state and a
            // location fix are checked. The helper later reports a fix through locationEnable.
            locationEnableHelper = new LocationEnableHelper(TryTEActivity.this);
            Location location = locationEnableHelper.checkGPSAndGetLocation();
            if (location == null) {

                locationEnableHelper.initView(permissionLayout, TryTEActivity.this);
                tryTEView.setVisibility(View.GONE);
                // Unlike the API 23 path, the cancel button stays visible here while the location
                // prompt is shown.
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                permissionLayout.setVisibility(View.GONE);
                tryTEView.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The headset receiver is registered in onResume and removed here, so headset state is tracked
     * only while this screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(myReceiver, intentFilter);
        // Non-null only when permissions were missing at start. It is told of every resume so it
        // can act on the user's return.
        if(permissionHelper != null){
            permissionHelper.resumeCalled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // The media player is a static field on TryTESyncHelper. It is released and cleared here
        // only when it is playing, and then the sync helper is destroyed.
        if (TryTESyncHelper.mediaPlayer != null) {
            if (TryTESyncHelper.mediaPlayer.isPlaying()) {
                TryTESyncHelper.mediaPlayer.release();
                TryTESyncHelper.mediaPlayer = null;
            }
        }
        if (tryTESyncHelper != null) {
            tryTESyncHelper.destroyHelper();
        }
    }


    // Blurs the movie poster and fades it in as the screen background
    private class BlurMovieTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // The blur runs off the main thread. The result goes to onPostExecute on the main
            // thread.
            Bitmap theme_bg_blur = Utility.createHomeBlur(TryTEActivity.this, bitmaps[0]);
            return theme_bg_blur;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // The background is replaced only when the blur succeeded and the current post is real
            // (id > 0).
            if (bitmap != null && currentPost != null && currentPost.getId() > 0) {
                Drawable[] layers = new Drawable[2];
                // The first time through, the image view may hold no drawable. The null access in
                // the try then falls to the catch, and the fade starts from transparent.
                TransitionDrawable transitionDrawable = (TransitionDrawable) backgroundImage.getDrawable();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                Drawable drawable = null;
                try {
                    if (transitionDrawable.getDrawable(0) == null) {
                        drawable = new ColorDrawable(Color.TRANSPARENT);
                    } else {
                        // Later blurs fade from the previous background, layer 1 of the last
                        // transition, to the new one, so each change cross-fades instead of
                        // jumping.
                        drawable = transitionDrawable.getDrawable(1);
                    }
                } catch (Exception e) {
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                }
                layers[0] = drawable;
                layers[1] = bitmapDrawable;
                TransitionDrawable transitionDrawableNew = new TransitionDrawable(layers);
                backgroundImage.setImageDrawable(transitionDrawableNew);
                // Cross-fade between the two layers over 700 ms.
                transitionDrawableNew.startTransition(700);
            }
            super.onPostExecute(bitmap);
        }
    }

    @Override
    public void movieBooked(long position) {

    }

    @Override
    public void surveyDownloaded(SurveyResponse surveyResponse) {

    }

    @Override
    public void updateContentOnIntrupt() {

    }


    /**
     * Records wired headset state in shared preferences on each plug event. The standard "state"
     * extra is 0 for unplugged and 1 for plugged, and a missing extra defaults to -1, which counts
     * as unplugged.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Logger.log("[TESYNCPLAYER]", "Headset Plugged OOUUTTTTT==ACTIVITY", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Utility.saveBooleanValueInSharedPrefrence(TryTEActivity.this, "@lanlalin:is_wired_headset_plugged", false);
                        break;
                    case 1:
                        Logger.log("[TESYNCPLAYER]", "Headset Plugged INNNNNN==ACTIVITY", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Utility.saveBooleanValueInSharedPrefrence(TryTEActivity.this, "@lanlalin:is_wired_headset_plugged", true);
                        // Plugging in while the sync panel is collapsed asks the download helper
                        // to check its download and start syncing. In any other panel state, only
                        // the preference is saved.
                        if (updateHelper != null && slidingLayout != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            updateHelper.checkDownloadAndStartSync();
                        }
                        break;
                    default:
                        Utility.saveBooleanValueInSharedPrefrence(TryTEActivity.this, "@lanlalin:is_wired_headset_plugged", false);
                }
            }
        }
    }

    @Override
    public void value(int val) {

    }

    @Override
    public void maxHeightReached() {

    }

    @Override
    public void minimumHeightReached() {

    }

    /**
     * When playback ends, any open dialog is closed and the screen leaves through finishView.
     */
    @Override
    public void mediaCompleted() {
        Utility.dismissCommonUtilDialog(TryTEActivity.this);
        finishView();
    }

    @Override
    public void syncClosed() {
    }

    @Override
    public void downloadInit(MoviePost movie, boolean is4dSelected) {
        // The movie picked in the download flow is handed to updateHelper. The 4D flag is not
        // passed on.
        updateHelper.updateMovieContent(movie);

    }

    @Override
    public void downloadCancelled() {

    }

    @Override
    public void onBackPressed() {
         // The superclass is not called, so the back key leaves the screen only if updateHelper
         // decides to. The cancel button goes through the same call.
         updateHelper.onBackPressed();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes 95 and 96 are forwarded, and only when the permission helper was
        // created. Other results end at the superclass.
        if (requestCode == 95  || requestCode == 96) {
            if (permissionHelper != null) {
                permissionHelper.permissionCallBack(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void locationEnable(Location location) {
        // A null location is ignored. A real fix starts the background profile update.
        if (location != null) {
            new SignUpDataContent().execute(location);
        }
    }

    @Override
    public void allPermissionComplete() {
        // Undoes what checkPermssionsAndUpdateContent hides when something is missing, putting the
        // welcome screen and cancel button back.
        tryTEView.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void microPhoneEnable() {

    }

    /**
     * Saves the new location and pushes it to the user's profile on the server. When the server
     * answers "ok" with a profile, the returned city, state and country are written back to the
     * local database.
     */
    private class SignUpDataContent extends AsyncTask<Location, Void, TheaterResponse> {
        @Override
        protected void onPreExecute() {
            Log.d("TAG", "background update caleddddddddddddddd");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(TheaterResponse theaterResponse) {
            super.onPostExecute(theaterResponse);
        }

        @Override
        protected TheaterResponse doInBackground(Location... voids) {
            TheaterResponse theaterResponse = null;
            if (voids[0] != null) {
                Log.d("TAG", "location not nullll");
                Location location = voids[0];
                // Latitude and longitude are stored in preferences before the network call, so
                // they are kept even if the update fails.
                Utility.saveDoubleValueInSharedPrefrence(TryTEActivity.this, "lanlalin:location_selection_lat_key", location.getLatitude());
                Utility.saveDoubleValueInSharedPrefrence(TryTEActivity.this, "lanlalin:location_selection_lng_key", location.getLongitude());

                LoginDetail loginDetail = DBStore.getInstance(TryTEActivity.this).getUserLogInDetail();
                UserProfile profile = new UserProfile();
                UpdateProfileResponse response;
                String preffered_language = DBStore.getInstance(TryTEActivity.this).getLanguageCode(loginDetail.getPreferred_language());
                profile.setFirst_name(loginDetail.getFirst_name());
                profile.setLast_name(loginDetail.getLast_name());
                profile.setPreferred_language(preffered_language);
                profile.setTe_user_mobile(loginDetail.getTe_user_mobile());
                profile.setLatitude(location.getLatitude());
                profile.setLongitude(location.getLongitude());
                profile.setInfo_share_consent(1);
                profile.setEmail(loginDetail.getEmail());
                // The language sent is the one saved as the current locale. It replaces the code
                // looked up from the login detail a few lines above.
                profile.setPreferred_language(Utility.getStringValueFromSharedPrefernce(TryTEActivity.this, "@lanlalin:current_locale_selected"));
                String userName = Utility.getStringValueFromSharedPrefernce(TryTEActivity.this, "lanlaLin:username_key");
                response = RequestProcessor.getInstance().updateProfile(TryTEActivity.this, profile, userName);
                // The status is compared without regard to case. A null response or any other
                // status leaves the local database as it was.
                if (response != null && "ok".equalsIgnoreCase(response.getStatus())) {
                    if (response.getUser_profile() != null) {
                        Log.d("TAG", "profile update sucesssssss");
                        profile.setCity(response.getUser_profile().getCity());
                        profile.setState(response.getUser_profile().getState());
                        profile.setCountry(response.getUser_profile().getCountry());
                        DBStore.getInstance(TryTEActivity.this).updateUserDataInDB(profile);
                    }
                }
            }
            return theaterResponse;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enable_start_tutorial:
                // Logs that the tutorial was viewed, with the current time, before the
                // walk-through starts.
                TELogsUpdateEngine.getInstance(TryTEActivity.this).sendWatchmanLogsToServer("app", "viewed_tutorial", System.currentTimeMillis(), null);

                tryTEView.setVisibility(View.GONE);
                // The first tip, for picking a movie, sits below arbitraryView. Swiping to a movie
                // replaces it with the date tip.
                Utility.showToolTip(this, arbitraryView, getResources().getString(R.string.show_tooltip_for_movie),SHOW_TOOLTIP_FOR_MOVIE_ID, Tooltip.Gravity.BOTTOM);
                break;

            case R.id.tr_te_cancel_btn:
                // Cancel behaves like the back key and defers to updateHelper.
                updateHelper.onBackPressed();
                break;
        }
    }

    /**
     * The slider is first nudged into place, then the content for wherever the pager ended up is
     * shown.
     */
    private void updateContent(boolean isScroll) {
        setSliderLastPosition();
        refreshMoviesShowTimeContent(moviePager.getCurrentItem(),isScroll);
    }

    /**
     * Pages are found by a tag equal to their position, so both the current page and the next one
     * must already be laid out, or nothing happens.
     */
    private void setSliderLastPosition() {
        if (moviePager != null) {
            int currentPosition = moviePager.getCurrentItem();
            if (currentPosition < 0) {
                return;
            }
            View currentView = moviePager.findViewWithTag(currentPosition);
            View nextView = moviePager.findViewWithTag(currentPosition + 1);
            if (currentView == null || nextView == null) {
                return;
            }

            // Acts only when the current page is exactly four before the end, for example position
            // 6 of 10 pages.
            if (currentPosition + 4== moviePager.getAdapter().getCount()) {
                if ((ImageView) nextView.findViewById(R.id.ML_image_view) == null) {
                    return;
                } else {
                    int getCoordinatex = getXCoordinate(nextView);
                    int left1 = getCoordinatex;
                    int windowWidth1 = getWindowWidth();
                    int width11 = nextView.getMeasuredWidth();
                    // Scrolls to the next page when its left edge, plus 2 px, is left of where a
                    // centred page would start. For example, with a 1080 px window and a 400 px
                    // page, centre start is 340, so a page at x = 300 (302 < 340) is scrolled to.
                    if ((left1+2) < ((windowWidth1-width11)/2)) {

                        moviePager.smoothScrollTo(nextView);
                    }
                }
            }

        }
    }

    /**
     * Returns the view's left edge in screen coordinates, which is the first element
     * getLocationOnScreen fills.
     */
    public int getXCoordinate(View v) {
        int[] coord = new int[2];
        v.getLocationOnScreen(coord);
        int y = coord[0];
        return y;

    }

    public int getWindowWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    // Shows the selected movie's background and show times; after a scroll the tooltip moves on to the date row
    private void refreshMoviesShowTimeContent(int currentPosition,boolean isScroll)
    {
        // The post shown is one past the pager position: page 1 shows posts[2], and a list of size
        // 2 shows nothing there. Posts with an id of 0 or below change nothing and move no
        // tooltip.
        int moviesSize = posts.size();
        if (moviesSize > currentPosition + 1) {
            currentPost = posts.get(currentPosition + 1);
            if(currentPost!=null) {
                if (currentPost.getId() > 0) {
                    // Only a settled swipe moves the tutorial on. The movie tip is hidden, and the
                    // date tip with its overlay removed appears the first time only, because the
                    // flag is cleared right after.
                    if (isScroll) {
                        Utility.hideToolTip(SHOW_TOOLTIP_FOR_MOVIE_ID);
                        if (!isToolTipVisible) {
                            isToolTipVisible = false;
                        } else {
                            isToolTipVisible = true;
                        }
                        if (isToolTipVisible) {
                            Utility.showToolTip(this, dateLayout, getResources().getString(R.string.show_tooltip_for_date), SHOW_TOOLTIP_FOR_DATE_ID, Tooltip.Gravity.BOTTOM);
                            darkOverlayDate.setVisibility(View.GONE);
                            isToolTipVisible = false;
                        }
                    }
                    // The background is loaded and then blurred asynchronously, while the title
                    // and list update at once.
                    updateMovieBackground(currentPost);
                    updateMovieAndShowTimeView();
                }
            }
        }
    }

    private void updateMovieAndShowTimeView() {
        // Sets top padding to 0 and keeps the existing bottom padding.
        movieTheaterList.setPadding(0,0,0,movieTheaterList.getPaddingBottom());
        if(currentPost!=null) {
            actionBarHeadingText.setText(Html.fromHtml(currentPost.getTitle()));
            // The list is refilled for the current movie id from the same theater list every time.
            adapter.updateContent(currentPost.getId(), null,theaterPosts,null);
        }
    }

    private void updateMovieBackground(MoviePost currentPost) {
        // Needs a full-size thumbnail. Without one, the old background stays.
        if (currentPost.getThumbnail_images() != null && currentPost.getThumbnail_images().getFull() != null) {
            final ImageView uploadImage = (ImageView) findViewById(R.id.HS_background_upload_image);
            String url = currentPost.getThumbnail_images().getFull().getUrl();
            ImageLoader.getInstance().displayImage(url, uploadImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        // The blur starts only after a successful load. Failed or cancelled loads
                        // leave the background as it was.
                        new BlurMovieTask().execute(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        }
    }

    @Override
    public void dateChange() {
        // A new date and a tap on the current date are handled the same way: the date tip and its
        // overlay go, and the show-time step begins.
        Utility.hideToolTip(SHOW_TOOLTIP_FOR_DATE_ID);
        darkOverlayDate.setVisibility(View.GONE);
        updateParams();
    }

    @Override
    public void sameDateClicked() {
        Utility.hideToolTip(SHOW_TOOLTIP_FOR_DATE_ID);
        darkOverlayDate.setVisibility(View.GONE);
        updateParams();
    }



    @Override
    public void showSelected(long date,long movieId) {
        // Picking a show ends the tooltip steps and opens the language download step for the
        // current movie and the first theater, with updateHelper carrying out the download.
        Utility.hideToolTip(SHOW_TOOLTIP_FOR_SHOW_TIME_ID);
        helper = new TryTELanguageDownloadHelper(this,currentPost,this,theaterPosts.get(0),updateHelper,darkOverlayScreen);
        helper.setAdapter();
        updateDarkViews();
    }

    /**
     * Lifts the overlays over the list once a show has been chosen.
     */
    private void updateDarkViews() {
        darkFakeOverlay.setVisibility(View.GONE);
        darkOverlayList.setVisibility(View.GONE);
    }


    private void updateParams() {
        if (!isToolTipNewVisible) {
            isToolTipNewVisible = false;
        } else {
            isToolTipNewVisible = true;
        }
        // The show-time tip appears once. Clearing both flags also stops the date tip from coming
        // back on a later swipe.
        if (isToolTipNewVisible) {

            int itemHeightBeforeHeaderHeight = getItemHeightofListView(movieTheaterList);
            // The anchor is 0 px wide, as tall as all list rows together and placed below the
            // header, with a 100 px left margin.
            RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(0,itemHeightBeforeHeaderHeight);
            params.addRule(RelativeLayout.BELOW,R.id.header);
            params.setMargins(100,0,0,0);
            darkFakeOverlay.setLayoutParams(params);
            // INVISIBLE keeps the overlay in the layout, so the tooltip has a measured anchor,
            // while nothing is drawn.
            darkFakeOverlay.setVisibility(View.INVISIBLE);
            Utility.showToolTip(this, darkFakeOverlay, getResources().getString(R.string.show_tooltip_for_show_time),SHOW_TOOLTIP_FOR_SHOW_TIME_ID, Tooltip.Gravity.BOTTOM);
            isToolTipNewVisible = false;
            isToolTipVisible = false;
        }

    }

    /**
     * Inflates each row through the adapter, with no view to reuse, measures it without limits and
     * sums the heights. For example, 3 rows of 120 px with a 2 px divider give 360 + (2 * 3 - 1) =
     * 365.
     */
    public static int getItemHeightofListView(ListView listView) {

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
        for (int index = 0; index < listView.getCount(); index++) {
            View listItem = listView.getAdapter().getView(index, null , listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        return totalHeight + (listView.getDividerHeight() * listView.getCount() - 1);
    }

    @Override
    public void scaleRation(float ration) {

    }

    @Override
    public void onPositiveClick(int resultId, String tag) {
        // Other result ids are ignored, and so are negative clicks.
        if (resultId == TRANSPARENCY_DIALOG_ID) {
            Utility.dismissCommonUtilDialog(TryTEActivity.this);
        }
    }

    @Override
    public void onNegativeClick(int resultId) {
    }

    @Override
    public void finishScreen() {
        finishView();
    }

    /**
     * In a sign-up flow the home screen opens with the four incoming flags forwarded, each
     * defaulting to false, and finishAffinity closes this activity and those below it in the task.
     * Otherwise only this screen finishes.
     */
    private void finishView() {
        if (isSignUpRequest) {
            Intent intent = new Intent(TryTEActivity.this, NewHomeScreen.class);
            intent.putExtra("@lanlalin:is_sign_up_request_key", getIntent().getBooleanExtra("@lanlalin:is_sign_up_request_key", false));
            intent.putExtra("@lanlalin:is_demo_required", getIntent().getBooleanExtra("@lanlalin:is_demo_required", false));
            intent.putExtra("is_from_download_complete", getIntent().getBooleanExtra("is_from_download_complete", false));
            intent.putExtra("@lanlalin:is_login_request_key", getIntent().getBooleanExtra("@lanlalin:is_login_request_key", false));
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            finishAffinity();
        } else {
            finish();
        }
    }

}
