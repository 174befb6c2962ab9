// Stand-in for com.iab.omid.library.headspire.adsession.video.VideoEvents: video ad progress signals (nothing is sent).
package com.iab.omid.library.headspire.adsession.video;

import com.iab.omid.library.headspire.adsession.AdSession;

public final class VideoEvents {
    private VideoEvents() {
    }

    public static VideoEvents createVideoEvents(AdSession session) {
        return new VideoEvents();
    }

    public void loaded(VastProperties properties) {
    }

    public void start(float duration, float volume) {
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void thirdQuartile() {
    }

    public void complete() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void skipped() {
    }
}
