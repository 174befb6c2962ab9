// Stand-in for com.iab.omid.library.headspire.adsession.AdSessionConfiguration.
package com.iab.omid.library.headspire.adsession;

public final class AdSessionConfiguration {
    final Owner impressionOwner, videoEventsOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner,
            boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner);
    }
}
