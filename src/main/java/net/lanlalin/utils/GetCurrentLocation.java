package net.lanlalin.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks the enabled GPS and network providers for fixes and hands each one to the listener until
 * stopped. With no enabled provider, or without the location permission, the listener gets null.
 */
public class GetCurrentLocation implements LocationListener {

    public interface getLocation {
        void onLocationChanged(Location location);
    }

    private static final long UPDATE_INTERVAL = 5000;
    private final LocationManager locationManager;
    private final ArrayList<String> providers = new ArrayList<>();
    private getLocation listener;

    public GetCurrentLocation(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void createLocationRequest() {
        providers.clear();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
    }

    public void startGettingLocation(getLocation listener) {
        this.listener = listener;
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
            }
        } catch (SecurityException e) {
            providers.clear();
        }
        if (providers.isEmpty()) {
            listener.onLocationChanged(null);
        }
    }

    public void stopGettingLocation() {
        listener = null;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
