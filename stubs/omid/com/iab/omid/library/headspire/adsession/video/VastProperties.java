// Stand-in for com.iab.omid.library.headspire.adsession.video.VastProperties: skip offset, autoplay and position of a video ad.
package com.iab.omid.library.headspire.adsession.video;

public final class VastProperties {
    final boolean skippable, autoPlay;
    final float skipOffset;
    final Position position;

    private VastProperties(boolean skippable, float skipOffset, boolean autoPlay, Position position) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableVideo(float skipOffset, boolean isAutoPlay, Position position) {
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableVideo(boolean isAutoPlay, Position position) {
        return new VastProperties(false, 0, isAutoPlay, position);
    }
}
