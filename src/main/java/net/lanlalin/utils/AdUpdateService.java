package net.lanlalin.utils;

import android.app.IntentService;
import android.content.Intent;

import net.lanlalin.model.MultiAdvertisement;
import net.lanlalin.request.RequestProcessor;

/**
 * Refreshes the stored ad manifest of the requested ad type. RequestProcessor replaces the stored
 * ads and resets the banner and interstitial counters when the server answers "ok".
 */
public class AdUpdateService extends IntentService {

    private static final String AD_TYPE_KEY = "lanlalin@ad_type_to_check_for_update";

    public AdUpdateService() {
        super("AdUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int adType = intent.getIntExtra(AD_TYPE_KEY, 4);
        double lat = Utility.getDoubleValueFromSharedPrefernce(this, "lanlalin:location_selection_lat_key");
        double lng = Utility.getDoubleValueFromSharedPrefernce(this, "lanlalin:location_selection_lng_key");
        MultiAdvertisement result = RequestProcessor.getInstance().getAdvertisementByType(this, lat, lng, adType);
        Logger.log("[AdUpdateService]", "Ad type " + adType + " update: " + result.getStatus(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
    }
}
