// Stand-in for com.iab.omid.library.headspire.adsession.video.Position: where the video ad plays.
package com.iab.omid.library.headspire.adsession.video;

public enum Position {
    STANDALONE
}
