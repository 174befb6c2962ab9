// Stand-in for com.iab.omid.library.headspire.adsession.video.VastProperties: a video ad's skip offset and position, not kept as nothing is measured.
package com.iab.omid.library.headspire.adsession.video;

public final class VastProperties {
    private VastProperties() {
    }

    public static VastProperties createVastPropertiesForSkippableVideo(float skipOffset, boolean isAutoPlay, Position position) {
        return new VastProperties();
    }

    public static VastProperties createVastPropertiesForNonSkippableVideo(boolean isAutoPlay, Position position) {
        return new VastProperties();
    }
}
