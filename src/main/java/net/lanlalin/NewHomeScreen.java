package net.lanlalin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;
import it.carlom.stikkyheader.core.animator.ScrollListner;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.lanlalin.adapter.CustomPagerAdapter;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.adapter.MovieTheaterListAdapter;
import net.lanlalin.adapter.SearchListAdapter;
import net.lanlalin.db.DBStore;
import net.lanlalin.fragment.AdDialogFragment;
import net.lanlalin.fragment.PermissionWindow;
import net.lanlalin.fragment.PrefferedLanguageWindow;
import net.lanlalin.fragment.SurveyFragmentWindow;
import net.lanlalin.model.Language;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.SurveyResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.model.UserProfile;
import net.lanlalin.request.RequestProcessor;
import net.lanlalin.utils.ContentUpdateService;
import net.lanlalin.utils.CriticalVersionCheckService;
import net.lanlalin.utils.CustomUtilDialogListener;
import net.lanlalin.utils.DateChangeListner;
import net.lanlalin.utils.DateViewHelper;
import net.lanlalin.utils.DownloadInitListener;
import net.lanlalin.utils.DownloadUpdateHelper;
import net.lanlalin.utils.HomePermissionHelper;
import net.lanlalin.utils.KeyUpdateService;
import net.lanlalin.utils.LanguageDownloadHelper;
import net.lanlalin.utils.LanguageSelectListner;
import net.lanlalin.utils.LanguageTrackDownloadService;
import net.lanlalin.utils.LocationEnableHelper;
import net.lanlalin.utils.MediaCompleteListner;
import net.lanlalin.utils.PermissionListener;
import net.lanlalin.utils.PreBookUpdateService;
import net.lanlalin.utils.ShowSelectedListener;
import net.lanlalin.utils.StickyService;
import net.lanlalin.utils.SyncHelper;
import net.lanlalin.utils.Utility;
import net.lanlalin.utils.VelocityViewPager;
import net.lanlalin.view.SplashAdsDialog;

/**
 * The app's hub: posters of the movies near the chosen place, the theaters and show times of the
 * centred one for the picked date, search, sort and the menu, and the download and sync widget over
 * the sliding player panel. TryTEActivity is its tutorial twin, with the same views and listeners.
 */
public class NewHomeScreen extends AppCompatActivity implements ScrollListner, View.OnClickListener, CustomUtilDialogListener, DateChangeListner, DownloadInitListener, MediaCompleteListner, PermissionListener, ShowSelectedListener, LanguageSelectListner {

    public static final int LOCATION_REQUEST = 7001, PROFILE_REQUEST = 7002;
    private static final String LOCALE_KEY = "@lanlalin:current_locale_selected";
    /** Menu ids 2001-2007 are RequestProcessor's sort codes. */
    private static final int[] SORT_CODES = {2001, 2002, 2003, 2004, 2006, 2007};
    /** The Settings entry's switches, in the order of home_settings_items. */
    private static final String[] SETTING_KEYS = {"@lanlalin:subtitle_switch_key", "@lanlalin:descriptive_switch_key", "@lanlalin:assistive_switch_key"};
    private VelocityViewPager moviePager;
    private ListView movieTheaterList;
    private RelativeLayout progressBar, permissionLayout;
    private TextView errorMessage, noShowText, actionBarHeadingText, locationText;
    private View searchLayout;
    private DisplayImageOptions options;
    private ArrayList<MoviePost> movies = new ArrayList<>();
    private MoviePost currentPost;
    private MovieTheaterListAdapter adapter;
    private SearchListAdapter searchAdapter;
    private DownloadUpdateHelper updateHelper;
    private SyncHelper syncHelper;
    private SlidingUpPanelLayout slidingLayout;
    private DateViewHelper dateViewHelper;
    private HomePermissionHelper permissionHelper;
    private int sortCode = 2007;
    private boolean adShown;

    /** The app's own broadcasts about downloads, deletions, sync and the network. */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = String.valueOf(intent.getAction());
            if (action.endsWith("MOVIE_ADDED")) {
                MoviePost post = (MoviePost) intent.getSerializableExtra("lanlalin:moviename");
                updateHelper.updateDownloadedMovie();
                if (post != null) alert(getString(R.string.Download_complete_text), Html.fromHtml(post.getTitle()) + " " + getString(R.string.Download_complete_start));
            } else if (action.endsWith("MOVIE_DELETED") && intent.getBooleanExtra("@te_show_msg", false)) {
                alert(getString(R.string.download_failed_heading), getString(R.string.download_failed_message));
            } else if (action.endsWith("MOVIE_CONTENT_DELETED_PAUSED")) {
                alert(getString(R.string.movie_playback_cancel_heading), getString(R.string.home_content_paused_message));
            } else if (action.endsWith("SYNC_SUCCESS")) {
                String theater = intent.getStringExtra(intent.hasExtra("THEATER_NAME") ? "THEATER_NAME" : "GOOGLE_THEATER_NAME");
                if (intent.getBooleanExtra("IS_THEATER_DIFFERENT", false)) {
                    alert(getString(R.string.sync_fail_heading), getString(R.string.home_other_theater_message, theater));
                } else {
                    updateHelper.initPlayingWidget();
                }
                return;
            } else if (action.endsWith("NETWORK_AVAILABLE")) {
                if (movies.isEmpty() && permissionLayout.getVisibility() != View.VISIBLE) new LoadMovies().execute();
                return;
            }
            refreshCurrent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLocale(currentLocale());
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_new_home_screen);
        View actionBarView = findViewById(R.id.home_action_bar);
        actionBarHeadingText = (TextView) actionBarView.findViewById(R.id.SU_AB_sign_up_text);
        locationText = (TextView) actionBarView.findViewById(R.id.HS_location_text);
        actionBarView.findViewById(R.id.location_btn).setOnClickListener(this);
        actionBarView.findViewById(R.id.HS_search_btn).setOnClickListener(this);
        actionBarView.findViewById(R.id.HS_menu_btn).setOnClickListener(this);
        progressBar = (RelativeLayout) findViewById(R.id.HS_progress_bar);
        errorMessage = (TextView) findViewById(R.id.HS_empty_list_message);
        noShowText = (TextView) findViewById(R.id.HS_no_show_text);
        permissionLayout = (RelativeLayout) findViewById(R.id.location_layout);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        dateViewHelper = new DateViewHelper(this);
        dateViewHelper.init(this);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_movies_default)
                .showImageForEmptyUri(R.drawable.img_movies_default)
                .showImageOnFail(R.drawable.img_movies_default)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        View syncView = findViewById(R.id.home_sync_layout);
        syncHelper = new SyncHelper(slidingLayout, syncView, this, this);
        syncHelper.initializePanelLayout();
        movieTheaterList = (ListView) findViewById(R.id.HS_movie_theater_list);
        updateHelper = new DownloadUpdateHelper(this, syncView.findViewById(R.id.black_layout), options, slidingLayout, syncHelper, movieTheaterList, null, this, progressBar, null, null);
        adapter = new MovieTheaterListAdapter(this, this, dateViewHelper);
        movieTheaterList.setAdapter(adapter);

        moviePager = (VelocityViewPager) findViewById(R.id.header_pager);
        moviePager.setClipToPadding(false);
        moviePager.setPageMargin(0);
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
                if (state == 0) updateContent();
            }
        });
        final int smallHeight = (int) getResources().getDimension(R.dimen.pager_small_rectange_height);
        StikkyHeaderBuilder.stickTo(movieTheaterList)
                .setHeader(findViewById(R.id.header))
                .minHeightHeader((int) getResources().getDimension(R.dimen.pager_small_min_height))
                .setListner(this)
                .animator(new HeaderStikkyAnimator(this) {
                    @Override
                    public AnimatorBuilder getAnimatorBuilder() {
                        return AnimatorBuilder.create().applyScale(moviePager, new android.graphics.Rect(0, 0, getResources().getDisplayMetrics().widthPixels, smallHeight));
                    }
                }).build();

        searchLayout = findViewById(R.id.HS_search_layout);
        ListView searchList = (ListView) findViewById(R.id.HS_search_list);
        searchAdapter = new SearchListAdapter(this, (TextView) findViewById(R.id.HS_search_no_result));
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener((parent, view, position, id) -> {
            showSearch(false);
            moviePager.setCurrentItem(movies.indexOf(searchAdapter.getItem(position)));
            updateContent();
        });
        ((EditText) findViewById(R.id.HS_search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchAdapter.filter(s.toString(), movies);
            }
        });

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"MOVIE_DELETED", "MOVIE_ADDED", "MOVIE_DOWNLOAD_INIT", "MOVIE_CONTENT_DELETED_PAUSED", "NETWORK_AVAILABLE", "POSTS_UPDATED", "SYNC_SUCCESS"}) {
            filter.addAction("net.lanlalin." + action);
        }
        filter.addAction("MEDIA_PAUSE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(updateReceiver, filter);

        // Services no other class starts: the task-removal log, content expiry, the critical
        // version check, the sync-prompt voices and the push key registration.
        for (Class<?> service : new Class<?>[]{StickyService.class, ContentUpdateService.class, CriticalVersionCheckService.class, LanguageTrackDownloadService.class, KeyUpdateService.class}) {
            startService(new Intent(this, service));
        }
        updateHelper.initPlayingWidget();
        checkPermissionsAndLoad();
        if (getIntent().getBooleanExtra("@lanlalin:is_demo_required", false)) new DemoSync().execute();
    }

    /**
     * The demo sync that sign-up asks for: the tutorial's downloaded demo track, with the index served
     * beside it, played on DemoSyncActivity's sync panel.
     */
    private class DemoSync extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... none) {
            for (MoviePost demo : Utility.getMoviePostData(NewHomeScreen.this)) {
                File track = new File(getFilesDir(), "track_" + demo.getId() + ".mp3");
                if (track.exists()) {
                    String index = getFilesDir() + "/track_demo.fpi";
                    String url = ((MovieAudioTrack) demo.getCustom_fields().getAudio_tracks().get(0)).getTrack();
                    RequestProcessor.getInstance().downloadSrtFile(NewHomeScreen.this, url.replace(".mp3", ".fpi"), index);
                    return new String[]{track.getPath(), index};
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] paths) {
            if (paths == null) return;
            startActivity(new Intent(NewHomeScreen.this, DemoSyncActivity.class).putExtra("track", paths[0]).putExtra("index", paths[1]));
        }
    }

    private String currentLocale() {
        String locale = Utility.getStringValueFromSharedPrefernce(this, LOCALE_KEY);
        if (locale == null) {
            LoginDetail user = DBStore.getInstance(this).getUserLogInDetail();
            locale = user != null ? localeCode(user.getPreferred_language()) : null;
            if (locale == null) locale = "en";
            Utility.saveStringValueInSharedPrefrence(this, LOCALE_KEY, locale);
        }
        return locale;
    }

    private void applyLocale(String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, null);
    }

    /** Loads the catalogue once location and microphone are allowed; else shows the permission panel. */
    private void checkPermissionsAndLoad() {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        Location best = granted ? Utility.getBestLocation(this) : null;
        if (granted && (best != null || Utility.getDoubleValueFromSharedPrefernce(this, "lanlalin:location_selection_lat_key") != 0)) {
            permissionLayout.setVisibility(View.GONE);
            if (getIntent().getBooleanExtra("@lanlalin:is_login_request_key", false) && best != null) {
                locationEnable(best);
            } else {
                new LoadMovies().execute();
            }
            return;
        }
        permissionLayout.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new HomePermissionHelper(this, permissionLayout, this, this);
        } else {
            LocationEnableHelper locationEnableHelper = new LocationEnableHelper(this);
            Location location = locationEnableHelper.checkGPSAndGetLocation();
            if (location != null) locationEnable(location);
            else locationEnableHelper.initView(permissionLayout, this);
        }
    }

    /**
     * With a place it first fetches that place's catalogue; then reads the catalogue sorted by the
     * chosen code, which RequestProcessor refreshes when it is older than its threshold.
     */
    private class LoadMovies extends AsyncTask<Double, Void, ArrayList<MoviePost>> {
        private TheaterResponse response;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<MoviePost> doInBackground(Double... latLng) {
            if (latLng.length == 2) {
                response = RequestProcessor.getInstance().updateMovieAndTheaterData(NewHomeScreen.this,
                        Utility.getStringValueFromSharedPrefernce(NewHomeScreen.this, "lanlaLin:username_key"), latLng[0], latLng[1], false);
            }
            return RequestProcessor.getInstance().getSortedMovieList(NewHomeScreen.this, sortCode);
        }

        @Override
        protected void onPostExecute(ArrayList<MoviePost> list) {
            progressBar.setVisibility(View.GONE);
            if (isFinishing()) return;
            if (Utility.getBooleanValueFromSharedPrefernce(NewHomeScreen.this, "@lanlalin:is_app_logout_status")) {
                // The catalogue answered "logout": the session is over, back to the login screen.
                Utility.saveBooleanValueInSharedPrefrence(NewHomeScreen.this, "@lanlalin:is_app_logout_status", false);
                Utility.saveStringValueInSharedPrefrence(NewHomeScreen.this, "lanlaLin:password_key", null);
                startActivity(new Intent(NewHomeScreen.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? VLoginActivity.class : LoginActivity.class));
                finishAffinity();
                return;
            }
            showMovies(list, currentPost != null ? currentPost.getId() : Utility.getLongValueFromSharedPrefernce(NewHomeScreen.this, "lanlalin:showdownloadmovieIdtoShow"));
            if (response != null && !"ok".equalsIgnoreCase(response.getStatus()) && response.getError() != null) {
                errorMessage.setText(response.getError());
            }
            // Pre-booked movies that the new catalogue no longer flags as pre-book start downloading.
            startService(new Intent(NewHomeScreen.this, PreBookUpdateService.class));
            if (!adShown && !getSupportFragmentManager().isStateSaved()) {
                adShown = true;
                showLaunchAd();
            }
        }
    }

    private void showMovies(ArrayList<MoviePost> list, long selectedId) {
        movies = list != null ? list : new ArrayList<MoviePost>();
        errorMessage.setVisibility(movies.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter pads its list, one empty post before and two after, so movie i is centred
        // when the pager's current item is i.
        moviePager.setAdapter(new CustomPagerAdapter(this, new ArrayList<>(movies), options, moviePager, updateHelper));
        int index = 0;
        for (int i = 0; i < movies.size(); i++) {
            if (movies.get(i).getId() == selectedId) index = i;
        }
        moviePager.setCurrentItem(index);
        updateContent();
    }

    private void updateContent() {
        int position = moviePager.getCurrentItem();
        if (position < 0 || position >= movies.size()) return;
        currentPost = movies.get(position);
        actionBarHeadingText.setText(Html.fromHtml(currentPost.getTitle()));
        updateHelper.updateMovieContent(currentPost);
        refreshTheaters();
    }

    /** Theaters that show the centred movie on the picked date, nearest first. */
    private void refreshTheaters() {
        if (currentPost == null) return;
        ArrayList<TheaterPost> theaters = DBStore.getInstance(this).getTheaterForMovies(currentPost.getId(), this,
                dateViewHelper.getDateIndex(), dateViewHelper.getCurrentDateRequiredforDB(), null);
        adapter.updateContent(currentPost, theaters, noShowText, false);
    }

    /** Redraws what a download, deletion or pause changed: ribbons, play buttons, widget and shows. */
    private void refreshCurrent() {
        if (moviePager.getAdapter() != null) moviePager.getAdapter().notifyDataSetChanged();
        if (currentPost != null) {
            updateHelper.updateMovieContent(currentPost);
            refreshTheaters();
        }
    }

    /** The splash ad (video, else image) after the first catalogue load; the interstitial when there is none. */
    private void showLaunchAd() {
        MultiAdvertisementPost ad = DBStore.getInstance(this).getSingleSplashAd();
        if (ad.getAd_id() <= 0) ad = DBStore.getInstance(this).getSingleImageSplashAd();
        if (ad.getAd_id() > 0) {
            SplashAdsDialog splashAdsDialog = new SplashAdsDialog();
            splashAdsDialog.passData(this, ad);
            splashAdsDialog.show(getSupportFragmentManager(), "splash_ad");
        } else if (Utility.getIntValueFromSharedPrefernce(this, "webview_interstitial_ad_count") > 0 && Utility.getBestLocation(this) != null) {
            new AdDialogFragment(this, null).show();
        }
    }

    private void alert(String heading, String message) {
        if (!Utility.isCommonUtilDialogShowing()) Utility.alertDialog(heading, message, this, this);
    }

    /** Messages that background work left for the next time the screen shows. */
    private void showPendingMessages() {
        if (Utility.getBooleanValueFromSharedPrefernce(this, "lanlalin:showdownloadmessagepopup")) {
            Utility.saveBooleanValueInSharedPrefrence(this, "lanlalin:showdownloadmessagepopup", false);
            alert(getString(R.string.Download_complete_text), Html.fromHtml(String.valueOf(Utility.getStringValueFromSharedPrefernce(this, "lanlalin:showdownloadmovieanme"))) + " " + getString(R.string.Download_complete_start));
        }
        if (Utility.getBooleanValueFromSharedPrefernce(this, "lanlalin@showpausedeletecontentmessage")) {
            Utility.saveBooleanValueInSharedPrefrence(this, "lanlalin@showpausedeletecontentmessage", false);
            alert(getString(R.string.movie_playback_cancel_heading), getString(R.string.home_content_paused_message));
        }
        if (Utility.getBooleanValueFromSharedPrefernce(this, "@lanlalin:is_interrupt_occur")) {
            Utility.saveBooleanValueInSharedPrefrence(this, "@lanlalin:is_interrupt_occur", false);
            alert(getString(R.string.call_in_progress_heading), getString(R.string.sync_interruotion_message));
        }
        // A mandatory survey that a download fetched stays cached until it is answered and sent.
        String survey = Utility.getStringValueFromSharedPrefernce(this, "@lanlalin:surve_list_value _value_key");
        if (Utility.getBooleanValueFromSharedPrefernce(this, "@lanlalin:show_survey_available_key") && survey != null && getSupportFragmentManager().findFragmentByTag("survey") == null) {
            try {
                new SurveyFragmentWindow(new CustomJacksonObjectMapper().readValue(survey, SurveyResponse.class).getSurvey(), null).show(getSupportFragmentManager(), "survey");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.saveBooleanValueInSharedPrefrence(this, "@lanlalin:is_app_running", true);
        if (permissionHelper != null) permissionHelper.resumeCalled();
        showPendingMessages();
        refreshCurrent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utility.saveBooleanValueInSharedPrefrence(this, "@lanlalin:is_app_running", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
        syncHelper.destroyHelper(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_btn:
                startActivityForResult(new Intent(this, LocationActivity.class), LOCATION_REQUEST);
                break;
            case R.id.HS_search_btn:
                showSearch(searchLayout.getVisibility() != View.VISIBLE);
                break;
            case R.id.HS_menu_btn:
                PopupMenu popup = new PopupMenu(this, view);
                String[] items = getResources().getStringArray(R.array.home_menu_items);
                for (int i = 0; i < items.length; i++) popup.getMenu().add(0, i, i, items[i]);
                SubMenu sort = popup.getMenu().addSubMenu(0, 99, items.length, R.string.home_sort_by);
                String[] sorts = getResources().getStringArray(R.array.home_sort_items);
                for (int i = 0; i < sorts.length; i++) sort.add(1, SORT_CODES[i], i, sorts[i]);
                popup.setOnMenuItemClickListener(item -> openMenuItem(item.getItemId()));
                popup.show();
                break;
        }
    }

    /** Profile, app language, communication preferences, FAQ, terms, settings, or a sort code. */
    public boolean openMenuItem(int id) {
        switch (id) {
            case 0:
                startActivityForResult(new Intent(this, ProfileEditDialog.class), PROFILE_REQUEST);
                break;
            case 1:
                ArrayList<Language> languages = DBStore.getInstance(this).getPrefLanguage();
                for (Language language : languages) language.setKey(localeCode(language.getKey()));
                new PrefferedLanguageWindow(this, languages, this, getString(R.string.preferred_lang_text)).show(getSupportFragmentManager(), "language");
                break;
            case 2:
                new PermissionWindow(this).show(getSupportFragmentManager(), "permission");
                break;
            case 3:
                startActivity(new Intent(this, FaqAcitivity.class));
                break;
            case 4:
                startActivity(new Intent(this, TermActivity.class).putExtra("@lanlalin:is_login_request", true));
                break;
            case 5:
                boolean[] on = new boolean[SETTING_KEYS.length];
                for (int i = 0; i < on.length; i++) on[i] = Utility.getBooleanValueFromSharedPrefernce(this, SETTING_KEYS[i]);
                new AlertDialog.Builder(this).setTitle(R.string.settings_label).setMultiChoiceItems(R.array.home_settings_items, on,
                        (dialog, i, checked) -> Utility.saveBooleanValueInSharedPrefrence(this, SETTING_KEYS[i], checked)).show();
                break;
            case 99:
                return false;
            default:
                sortCode = id;
                currentPost = null;
                new LoadMovies().execute();
        }
        return true;
    }

    private void showSearch(boolean show) {
        searchLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) searchAdapter.filter(((EditText) findViewById(R.id.HS_search_text)).getText().toString(), movies);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_REQUEST && resultCode == RESULT_OK && data != null) {
            locationText.setText(data.getStringExtra("address"));
            currentPost = null;
            new LoadMovies().execute(data.getDoubleExtra("loc_lat", 0), data.getDoubleExtra("loc_lng", 0));
        } else if (requestCode == PROFILE_REQUEST && resultCode == RESULT_OK && data != null) {
            // The profile's preferred language is the app's locale: ProfileEditDialog sends the
            // languages table key (spa), TryTEActivity the locale code (es).
            UserProfile profile = (UserProfile) data.getSerializableExtra("@lanlalin:profile_update_key");
            if (profile != null && profile.getPreferred_language() != null && !localeCode(profile.getPreferred_language()).equals(currentLocale())) {
                Language language = new Language();
                language.setKey(profile.getPreferred_language());
                languageSelected(language);
            }
        } else if (requestCode == HomePermissionHelper.REQUEST_CHECK_PERMISSION_SETTINGS && permissionHelper != null) {
            permissionHelper.activityResultCallBack(requestCode, resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode == 95 || requestCode == 96) && permissionHelper != null) {
            permissionHelper.permissionCallBack(requestCode, permissions, grantResults);
        } else if (requestCode == 91) {
            // DownloadUpdateHelper asked for these before a sync; it starts once all are granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return;
            }
            updateHelper.startSync();
        }
    }

    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            showSearch(false);
        } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void languageSelected(Language lang) {
        String code = localeCode(lang.getKey());
        Utility.saveStringValueInSharedPrefrence(this, LOCALE_KEY, code);
        applyLocale(code);
        recreate();
    }

    /** The languages table keys by ISO 639-2 (spa); the locale, its readers and the window's marker by ISO 639-1 (es). */
    private static String localeCode(String key) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getISO3Language().equals(key)) return locale.getLanguage();
        }
        return key;
    }

    @Override
    public void showSelected(long showTime, long theaterId) {
        Location location = Utility.getBestLocation(this);
        ArrayList<TheaterPost> theaters = DBStore.getInstance(this).getTheater(theaterId, currentPost.getId());
        if (location == null) {
            alert(getString(R.string.unknown_location_heading), getString(R.string.unknown_location_message));
        } else if (theaters != null && theaters.size() > 0) {
            new LanguageDownloadHelper(this, currentPost, this, showTime, theaters.get(0), location.getLatitude(), location.getLongitude()).setAdapter();
        }
    }

    @Override
    public void movieBooked(long movieId) {
        refreshCurrent();
    }

    /** A download (progress screen with its video ads) or, with the flag, a pre-book has started. */
    @Override
    public void downloadInit(MoviePost moviePost, boolean isPreBook) {
        refreshCurrent();
        if (!isPreBook) {
            startActivity(new Intent(this, HomeAdVideoActivity.class).putExtra("movie_id", moviePost.getId()));
        }
    }

    @Override
    public void downloadCancelled() {
        refreshCurrent();
    }

    @Override
    public void surveyDownloaded(SurveyResponse surveyResponse) {
    }

    @Override
    public void locationEnable(Location location) {
        permissionLayout.setVisibility(View.GONE);
        new LoadMovies().execute(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void allPermissionComplete() {
        permissionLayout.setVisibility(View.GONE);
    }

    @Override
    public void microPhoneEnable() {
    }

    @Override
    public void mediaCompleted() {
        refreshCurrent();
    }

    @Override
    public void syncClosed() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        refreshCurrent();
    }

    @Override
    public void updateContentOnIntrupt() {
        refreshCurrent();
    }

    @Override
    public void dateChange() {
        refreshTheaters();
    }

    @Override
    public void sameDateClicked() {
    }

    @Override
    public void onPositiveClick(int id, String tag) {
        Utility.dismissCommonUtilDialog(this);
    }

    @Override
    public void onNegativeClick(int id) {
        Utility.dismissCommonUtilDialog(this);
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

    @Override
    public void scaleRation(float ration) {
    }
}
