/*
 * Permission-step callbacks. LocationEnableHelper calls locationEnable once with the location it
 * finds.
 */
package net.lanlalin.utils;

import android.location.Location;

public interface PermissionListener {

    void locationEnable(Location location);
    void microPhoneEnable();
    void allPermissionComplete();
}
