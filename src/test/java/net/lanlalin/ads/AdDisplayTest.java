package net.lanlalin.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import net.lanlalin.AppTestSupport;
import net.lanlalin.R;
import net.lanlalin.adapter.MovieTheaterListAdapter;
import net.lanlalin.db.DBStore;
import net.lanlalin.fragment.AdDialogFragment;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.utils.AdUpdateService;
import net.lanlalin.utils.BannerAdvertisementHelper;
import net.lanlalin.utils.DateViewHelper;
import net.lanlalin.utils.UpdateAdStatus;
import net.lanlalin.utils.Utility;
import net.lanlalin.view.SplashAdsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads shown from the stored inventory, with their views and clicks reported. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {
    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        BannerAdvertisementHelper.INSTANCE = null;
        AppTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        LoginDetail user = new LoginDetail();
        user.setId(1001);
        user.setEmail("ads@viewer.example");
        DBStore.getInstance(app).addUserDataInDB(user);
        Intent intent = new Intent(app, AdUpdateService.class).putExtra("lanlalin@ad_type_to_check_for_update", 4);
        Robolectric.buildIntentService(AdUpdateService.class, intent).create().startCommand(0, 1);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DBStore.getInstance(app).close();
    }

    /** Waits (at most ~20 s) until the stand-in has n ad reports, running the main looper meanwhile. */
    static List<Map<String, Object>> impressions(int n) throws InterruptedException {
        for (int i = 0; i < 200 && StandInServer.records("impressions").size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(100);
        }
        return StandInServer.records("impressions");
    }

    @Test
    public void splashImageAdIsReportedWhenSeenAndClickedAndThenMarkedShown() throws Exception {
        MultiAdvertisementPost ad = DBStore.getInstance(app).getSingleImageSplashAd();
        SplashAdsDialog dialog = new SplashAdsDialog();
        dialog.passData(activity, ad);
        dialog.show(activity.getSupportFragmentManager(), "splash_ad");
        List<Map<String, Object>> seen = impressions(1);
        assertEquals(1, seen.size());
        assertEquals("503:9003", seen.get(0).get("ad_id"));
        assertEquals("2", seen.get(0).get("ad_category"));
        assertEquals("0", seen.get(0).get("log_type"));

        View root = dialog.getView();
        root.findViewById(R.id.ad_imageview).performClick();
        List<Map<String, Object>> clicked = impressions(2);
        assertEquals("1", clicked.get(1).get("log_type"));
        assertEquals("503:9003", clicked.get(1).get("ad_id"));
        assertEquals("https://ads.example/click/503", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        assertEquals(View.GONE, root.findViewById(R.id.ad_cancel_btn).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View cancel = root.findViewById(R.id.ad_cancel_btn);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DBStore.getInstance(app).getSingleImageSplashAd().getAd_id() <= 0);
    }

    /** Turned, the screen closes the splash ad, which lost its ad. */
    @Test
    public void turningTheScreenClosesTheSplashAd() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        SplashAdsDialog dialog = new SplashAdsDialog();
        dialog.passData(screen.get(), DBStore.getInstance(app).getSingleImageSplashAd());
        dialog.show(screen.get().getSupportFragmentManager(), "splash_ad");
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("splash_ad"));
    }

    @Test
    public void theaterListGetsWebBannersThenImageBannersWhoseClicksOpenTheAdPage() throws Exception {
        MoviePost movie = new MoviePost();
        movie.setId(101);
        ArrayList<TheaterPost> theaters = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            TheaterPost t = new TheaterPost();
            t.setId(201 + i);
            theaters.add(t);
        }
        MovieTheaterListAdapter adapter = new MovieTheaterListAdapter(activity, null, new DateViewHelper(activity));
        adapter.updateContent(movie, theaters, null, false);
        shadowOf(Looper.getMainLooper()).idle();

        // an ad every 3 rows: rows 2 and 5 take the manifest's two web banners, row 8 an image banner
        assertEquals(10, adapter.getCount());
        ListView parent = new ListView(activity);
        WebView web = (WebView) ((ViewGroup) adapter.getView(5, null, parent).findViewById(R.id.ad_layout)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://ads.example/manager/service/public/srv/banner/?uid="));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&ad_index=1"));
        assertEquals(0, Utility.getIntValueFromSharedPrefernce(app, "webview_banner_ads_count"));
        Map<String, Object> seen = impressions(1).get(0);
        assertEquals("1", seen.get("ad_category"));
        assertEquals("0", seen.get("log_type"));
        String adId = (String) seen.get("ad_id");

        ViewGroup banner = (ViewGroup) ((ViewGroup) adapter.getView(8, null, parent).findViewById(R.id.ad_layout)).getChildAt(0);
        banner.getChildAt(0).performClick();
        Map<String, Object> clicked = impressions(2).get(1);
        assertEquals(adId, clicked.get("ad_id"));
        assertEquals("1", clicked.get("log_type"));
        assertEquals("https://ads.example/click/" + adId.split(":")[0], shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void interstitialLoadsTheUsersPageAndClosesAfterItsCountdown() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(-97.75);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Utility.saveStringValueInSharedPrefrence(app, "lanlaLin:username_key", "ads@viewer.example");

        AdDialogFragment dialog = new AdDialogFragment(activity, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = dialog.findViewById(R.id.ad_web_view);
        assertTrue(web.isShown());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://advertiser.sample-host.example/manager/service/public//srv/interstitial/?uid=ads@viewer.example&lat=30.27&lng=-97.75&lang=en"));

        View close = dialog.findViewById(R.id.ad_cancel_btn);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    /** Closing a video ad (IMA cannot play here) reports the ad with the time watched. */
    @Test
    public void videoAdReportCarriesTheWatchedDuration() throws Exception {
        MultiAdvertisementPost ad = DBStore.getInstance(app).getSingleImageSplashAd();
        ad.setDurationWatched(7);
        new UpdateAdStatus(activity, ad).execute();
        List<Map<String, Object>> sent = impressions(2);
        assertEquals("503:9003", sent.get(0).get("ad_id"));
        assertEquals("7", sent.get(0).get("duration"));
        assertEquals("/api/ads/log_impressions", sent.get(1).get("path"));
        assertEquals("503", sent.get(1).get("ad_id"));
    }
}
