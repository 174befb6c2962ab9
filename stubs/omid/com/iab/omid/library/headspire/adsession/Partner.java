// Stand-in for com.iab.omid.library.headspire.adsession.Partner: the integrating partner's name and version.
package com.iab.omid.library.headspire.adsession;

public final class Partner {
    final String name, version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
