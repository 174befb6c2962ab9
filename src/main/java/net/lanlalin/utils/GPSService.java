package net.lanlalin.utils;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;

/**
 * Geofence around the place where the playing movie was synced. While audio plays, a fix farther
 * than the stop threshold pauses playback; farther than the delete threshold it also deletes the
 * movie's audio, as a failed in-theater check does in ProgressiveServ. The fix accuracies widen
 * the fence; a threshold of 0 or less falls back to 2000 m.
 */
public class GPSService extends Service implements LocationListener {

    private static final long UPDATE_INTERVAL = 60000;
    private LocationManager locationManager;
    private MoviePost moviePost;
    private Location fenceCenter;
    private float fenceAccuracy;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        moviePost = (MoviePost) intent.getSerializableExtra("TE_MOVIE_TO_FENCE");
        double lat = Utility.getDoubleValueFromSharedPrefernce(this, "@lanlalin:currently_playing_movie_sync_lat_te");
        double lng = Utility.getDoubleValueFromSharedPrefernce(this, "@lanlalin:currently_playing_movie_sync_lng_te");
        if (moviePost == null || (lat == 0 && lng == 0)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        fenceCenter = new Location("");
        fenceCenter.setLatitude(lat);
        fenceCenter.setLongitude(lng);
        fenceAccuracy = (float) Utility.getDoubleValueFromSharedPrefernce(this, "@lanlalin:currently_playing_movie_sync_lt_lng_acc");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            locationManager.removeUpdates(this);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
                }
            }
        } catch (SecurityException e) {
            Logger.log("GPS", "No location permission for the geofence", Logger.LogLevel.LOGGING_LEVEL_ERROR);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (MusicService.mediaPlayer == null || !MusicService.isPlaying()) {
            return;
        }
        float distance = location.distanceTo(fenceCenter) - fenceAccuracy - location.getAccuracy();
        Logger.log("GPS", "Distance from sync place: " + distance, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        if (distance > threshold("@lanlalin:allow_geo_fence_delete_threashold_key")) {
            leaveFence(true);
        } else if (distance > threshold("@lanlalin:allow_geo_fence_stop_threashold_key")) {
            leaveFence(false);
        }
    }

    private float threshold(String key) {
        float value = Utility.getFloatValueFromSharedPrefernce(this, key);
        return value > 0 ? value : 2000;
    }

    private void leaveFence(boolean deleteContent) {
        MusicService.pausePlayer("gpsservicegeofence");
        DBStore.getInstance(this).UpdateMoviePausedTimeInDB(System.currentTimeMillis(), moviePost.getId(), moviePost.getMovieDownloadedLanguage());
        if (deleteContent) {
            Utility.deleteAudioFromDevice(new File(getFilesDir() + "/obk/tex/" + moviePost.getId()));
        }
        sendBroadcast(new Intent("net.lanlalin.MOVIE_CONTENT_DELETED_PAUSED"));
        if (!Utility.getBooleanValueFromSharedPrefernce(this, "@lanlalin:is_app_running")) {
            Utility.saveBooleanValueInSharedPrefrence(this, "lanlalin@showpausedeletecontentmessage", true);
        }
        Utility.stopGeoFenceCheck(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
