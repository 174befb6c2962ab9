// Stand-in for com.iab.omid.library.headspire.Omid (Open Measurement SDK): activation only, nothing is measured.
package com.iab.omid.library.headspire;

import android.content.Context;

public final class Omid {

    private Omid() {
    }

    public static String getVersion() {
        return "1.2";
    }

    public static boolean activateWithOmidApiVersion(String version, Context context) {
        return true;
    }
}
