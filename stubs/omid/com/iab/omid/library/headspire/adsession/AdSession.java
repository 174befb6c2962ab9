// Stand-in for com.iab.omid.library.headspire.adsession.AdSession: an ad measurement session that measures nothing.
package com.iab.omid.library.headspire.adsession;

import android.view.View;

public class AdSession {
    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View view) {
    }

    public void start() {
    }

    public void finish() {
    }
}
