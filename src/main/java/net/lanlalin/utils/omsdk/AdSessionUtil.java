package net.lanlalin.utils.omsdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.iab.omid.library.headspire.adsession.AdSession;
import com.iab.omid.library.headspire.adsession.AdSessionConfiguration;
import com.iab.omid.library.headspire.adsession.AdSessionContext;
import com.iab.omid.library.headspire.adsession.Owner;
import com.iab.omid.library.headspire.adsession.Partner;
import com.iab.omid.library.headspire.adsession.VerificationScriptResource;

import java.util.ArrayList;

/**
 * Builds the native OM SDK session for a video ad or trailer. The user, device, platform and ad
 * are sent as the session's custom reference data; the callers have activated Omid already.
 */
public final class AdSessionUtil {

    private AdSessionUtil() {
    }

    public static AdSession getNativeAdSession(Context context, long userId, String deviceId, String platform, long adId, int adType) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        Partner partner = Partner.createPartner("Headspire", version);
        String customReferenceData = "uid=" + userId + "&dev_id=" + deviceId + "&dev_os=" + platform + "&ad_id=" + adId + "&type=" + adType;
        AdSessionContext adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, "", new ArrayList<VerificationScriptResource>(), customReferenceData);
        AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);
        return AdSession.createAdSession(configuration, adSessionContext);
    }
}
