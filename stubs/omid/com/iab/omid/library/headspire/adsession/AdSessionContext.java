// Stand-in for com.iab.omid.library.headspire.adsession.AdSessionContext: a session's partner and data, not kept as nothing is measured.
package com.iab.omid.library.headspire.adsession;

import java.util.List;

public final class AdSessionContext {
    private AdSessionContext() {
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String customReferenceData) {
        return new AdSessionContext();
    }
}
