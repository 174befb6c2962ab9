// Stand-in for com.iab.omid.library.headspire.adsession.AdSessionContext: partner, scripts and reference data of a session.
package com.iab.omid.library.headspire.adsession;

import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final List<VerificationScriptResource> resources;
    final String customReferenceData;

    private AdSessionContext(Partner partner, List<VerificationScriptResource> resources, String customReferenceData) {
        this.partner = partner;
        this.resources = resources;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String customReferenceData) {
        return new AdSessionContext(partner, resources, customReferenceData);
    }
}
