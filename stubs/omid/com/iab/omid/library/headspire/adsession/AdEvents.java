// Stand-in for com.iab.omid.library.headspire.adsession.AdEvents: impression signal of a session (nothing is sent).
package com.iab.omid.library.headspire.adsession;

public final class AdEvents {
    private AdEvents() {
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents();
    }

    public void impressionOccurred() {
    }
}
