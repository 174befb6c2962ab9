/*
 * Drives a location-permission screen. initView shows the layout, hides its microphone parts and
 * wires the enable button to updateLocation. That wiring means updateLocation runs only after
 * initView has set lm, listener and permissionLayout. updateLocation either asks Google Play
 * services to turn location settings on, or reads the best known location and falls back to
 * network updates that arrive in onLocationChanged. Every delivering path hands one Location to
 * the listener, clears it and hides the layout, so delivery happens once. checkGPSAndGetLocation
 * is a separate check that needs no initView.
 */
package net.lanlalin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import net.lanlalin.R;

/**
 * It implements LocationListener so it can register itself for network updates. It also implements
 * both Play services connection interfaces, but their bodies are empty, so the outcome of a
 * connection is not acted on here.
 */
public class LocationEnableHelper implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    private Activity activity;
    private View permissionLayout;
    /**
     * Set to null after the first delivery. After that, the settings callback registers for
     * updates instead of delivering, and onLocationChanged delivers nothing.
     */
    private PermissionListener listener;
    /**
     * Set by initView and used by updateLocation and its settings callback.
     */
    private LocationManager lm;

    public LocationEnableHelper(Activity activity){
        this.activity=activity;
    }

    /**
     * Stores the layout and listener and applies the two Roboto asset fonts. It shows the location
     * heading and button, and hides the microphone heading, the separator and the microphone
     * button. The button does nothing until this has run.
     */
    public void initView(View permissionLayout, PermissionListener listener){
        this.permissionLayout=permissionLayout;
        this.listener=listener;
        permissionLayout.setVisibility(View.VISIBLE);
        // Typeface.createFromAsset throws when the asset is missing, so both font files must be in
        // assets/fonts.
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        TextView msetting=(TextView)permissionLayout.findViewById(R.id.SL_welcome_message);
        msetting.setTypeface(typeFace);
        TextView locHead = (TextView)permissionLayout.findViewById(R.id.SL_heading);
        locHead.setVisibility(View.VISIBLE);

        TextView setTypeFace=(TextView)permissionLayout.findViewById(R.id.SL_microphone_heading);
        setTypeFace.setVisibility(View.GONE);

        View viewseprator=permissionLayout.findViewById(R.id.seprator_view);
        viewseprator.setVisibility(View.GONE);

        lm = (LocationManager)activity
                .getSystemService(Context.LOCATION_SERVICE);

        locHead.setTypeface(typeFace);
        Button setTypeFaceB1=(Button)permissionLayout.findViewById(R.id.enable_location_button);
        setTypeFaceB1.setTypeface(type);
        setTypeFaceB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("[LOCATION]","On Clicked Called");
                updateLocation();

            }
        });
        setTypeFaceB1.setVisibility(View.VISIBLE);
        Button setTypeFaceB2=(Button)permissionLayout.findViewById(R.id.SL_enable_microphone);
        setTypeFaceB2.setVisibility(View.GONE);

    }

    /**
     * Chooses a path by provider state. With GPS and network both off, it asks Play services for a
     * high-accuracy settings change. With either one on, it delivers the best known location, or
     * registers for network updates when none is known.
     */
    private void updateLocation() {

        Log.d("[LOCATION]","Location Updated Caleed");

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A failed provider query is swallowed and leaves the flag false, so an exception counts
        // as that provider being off.
        try{
            gps_enabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);}
        catch (Exception e){}

        try{
            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);}
        catch (Exception e){}

        // Example: GPS off and network on gives true && false, so the else branch reads a location
        // directly without a settings prompt.
        if((!gps_enabled)&&(!network_enabled)) {
            // The client is built on each call and not kept in a field, so each click makes a new
            // one. The settings check below is issued right after connect().
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            googleApiClient.connect();


            // The 30000 ms interval and 5000 ms fastest interval only describe the request given
            // to the settings check. No updates are requested through this client.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // With setAlwaysShow(true), the resolution dialog is offered without a "never" choice.
            builder.setAlwaysShow(true);

            final GoogleApiClient finalGoogleApiClient = googleApiClient;
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(finalGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    int statuscode = status.getStatusCode();
                    switch(statuscode){
                        case LocationSettingsStatusCodes.SUCCESS:

                            final Location location1 = Utility.getBestLocation(activity);
                            // Both a missing location and an already-cleared listener lead to
                            // waiting for a network fix.
                            if (location1 == null || listener == null) {
                                Log.d("[LOCATION]", "location nooooo looking for location");
                                if (ActivityCompat.checkSelfPermission(activity,
                                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                        ActivityCompat.checkSelfPermission(activity,
                                                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // Minimum time is 3000 ms and minimum distance is 1 m. The first
                                // fix goes to onLocationChanged, which unregisters this listener.
                                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, LocationEnableHelper.this);
                                return;
                            }
                            Log.d("[LOCATION]", "location got now location home");
                            listener.locationEnable(location1);
                            // Clearing the listener makes delivery one-shot. Later clicks or fixes
                            // find it null and deliver nothing.
                            listener = null;
                            permissionLayout.setVisibility(View.GONE);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResult().

                                Log.d("[LOCATION]", "location nooooo checking for permmision");
                                // Request code 2000 is what the host activity receives in
                                // onActivityResult for this prompt; this class does not handle
                                // that result. A SendIntentException is caught and ignored.
                                status.startResolutionForResult((Activity) activity, 2000);
                            }catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }

                }
            });

        }else {
            // At least one provider is on, so no settings prompt is needed.
            Location location = Utility.getBestLocation(activity);
            if(location != null && listener != null){
                listener.locationEnable(location);
                listener=null;
                permissionLayout.setVisibility(View.GONE);
            }else {
                // Without either location permission it returns silently, as in the branch above.
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The same 3000 ms and 1 m network registration as in the settings callback, with
                // this helper as the listener.
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, this);
            }
        }
    }

    /**
     * Returns the best known location only when at least one provider reports enabled. It returns
     * null when both are off or when either query throws. It gets its own LocationManager, so it
     * works without initView, and it does not register for updates itself.
     */
    public Location checkGPSAndGetLocation(){
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);

        try{
            gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);}
        catch (Exception e){
            return null;
        }

        try{
            network_enabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);}
        catch (Exception e){
            return null;
        }

        if((!gps_enabled)&&(!network_enabled)){
            return null;
        }

        return Utility.getBestLocation(activity);
    }


    /**
     * Handles the first fix from the network registration. Without fine or coarse permission it
     * returns before removeUpdates, which leaves the registration in place. Otherwise it
     * unregisters first so only one fix is used, then delivers the fix if the listener is still
     * set.
     */
    @Override
    public void onLocationChanged(Location location) {
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Log.d("[LOCATION]","Location change called called called");
        locationManager.removeUpdates(this);

        if(location != null){
            if(listener != null){
                listener.locationEnable(location);
                listener=null;
                permissionLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Provider status, enable and disable events are not acted on here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * The settings result arrives through the ResultCallback, not through these connection
     * callbacks.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }



}
