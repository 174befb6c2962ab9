// Stand-in for com.iab.omid.library.headspire.adsession.Owner: who reports impressions and video events.
package com.iab.omid.library.headspire.adsession;

public enum Owner {
    NATIVE
}
