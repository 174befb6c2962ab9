// Stand-in for com.iab.omid.library.headspire.adsession.Partner: the integrating partner, not kept as nothing is measured.
package com.iab.omid.library.headspire.adsession;

public final class Partner {
    private Partner() {
    }

    public static Partner createPartner(String name, String version) {
        return new Partner();
    }
}
