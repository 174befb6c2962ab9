package net.lanlalin.ads;

import android.content.Intent;

import net.lanlalin.account.Accounts;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.utils.AdUpdateService;
import net.lanlalin.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad manifest the catalogue refresh asks AdUpdateService for is stored with its counters. */
@RunWith(RobolectricTestRunner.class)
public class AdInventoryTest extends Accounts.StoredUser {
    @Test
    public void manifestIsStoredWithItsCounters() throws Exception {
        Intent intent = new Intent(app, AdUpdateService.class).putExtra("lanlalin@ad_type_to_check_for_update", 4);
        Robolectric.buildIntentService(AdUpdateService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 200 && DBStore.getInstance(app).getBannerAllNormalAds(101).size() < 2; i++) Thread.sleep(100);

        assertEquals(2, Utility.getIntValueFromSharedPrefernce(app, "webview_banner_ads_count"));
        assertEquals(2, Utility.getIntValueFromSharedPrefernce(app, "webview_banner_ad_count_const"));
        assertEquals(1, Utility.getIntValueFromSharedPrefernce(app, "webview_interstitial_ad_count"));
        MultiAdvertisementPost splash = DBStore.getInstance(app).getSingleImageSplashAd();
        assertEquals(503, splash.getAd_id());
        assertEquals(9003, splash.getServe_id());
        assertTrue(splash.getMedia_url().endsWith("/media/img/ad-503.png"));
        assertEquals(2, DBStore.getInstance(app).getBannerAllNormalAds(101).size());
    }
}
