/*
 * Drives a permission panel for location (network state, coarse and fine) and microphone access,
 * restyling each button as its permission is granted or refused. The panel is hidden once both
 * flags are set. Button clicks request missing permissions under codes 95 and 96. The host
 * activity has to pass permission results to permissionCallBack, settings-dialog results to
 * activityResultCallBack, and resumes to resumeCalled. Once location permission is held,
 * updateLocation either asks GetCurrentLocation for a fix or, with both providers off, asks Play
 * services to show the location-settings dialog. A fix from either path reports through
 * PermissionListener.locationEnable and may lead to allPermissionComplete.
 */
package net.lanlalin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
 * The GoogleApiClient callbacks are implemented but empty, because the settings check is read in a
 * ResultCallback instead.
 */
public class HomePermissionHelper implements LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    /**
     * Passed to startResolutionForResult in updateLocation, so the settings dialog's answer comes
     * back to activityResultCallBack under this code.
     */
    public  static final int REQUEST_CHECK_PERMISSION_SETTINGS = 2 ;
    private GetCurrentLocation currentLocation;
    private PermissionListener listener;
    private Activity activity;
    private View parentView;
    private Button enabelLocationBtn;
    private Button enableMicroPhone;
    private TextView headingText;
    private TextView microPhoneRecordingHeading;
    CustomUtilDialogListener dialogListener;
    /**
     * Limits updateLocation to one run per grant. It starts true, checkPermission clears it after
     * starting a lookup, and only a granted request 95 sets it again, so repeated resumes don't
     * start new lookups.
     */
    private boolean checkPermission = true;
    /**
     * isLocationEnable becomes true only when an actual fix arrives, not when permission is
     * granted.
     */
    private boolean isLocationEnable = false;
    private boolean isMicroPhoneEnable = false;

    /**
     * The closing checkPermission call means that, with permissions already held, a location
     * lookup starts as soon as the helper is built.
     */
    public HomePermissionHelper(Activity activity, View view, PermissionListener listener,CustomUtilDialogListener dialogListener) {
        this.activity = activity;
        this.listener = listener;
        this.parentView = view;
        this.dialogListener = dialogListener;
        Typeface typeface6 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        Typeface typeface1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        TextView welcomeMessage = (TextView) view.findViewById(R.id.SL_welcome_message);
        welcomeMessage.setTypeface(typeface6);
        headingText = (TextView) view.findViewById(R.id.SL_heading);
        headingText.setVisibility(View.VISIBLE);
        microPhoneRecordingHeading = (TextView) view.findViewById(R.id.SL_microphone_heading);
        microPhoneRecordingHeading.setVisibility(View.VISIBLE);
        View seprator = view.findViewById(R.id.seprator_view);
        seprator.setVisibility(View.GONE);
        headingText.setTypeface(typeface6);
        microPhoneRecordingHeading.setTypeface(typeface6);
        enabelLocationBtn = (Button) view.findViewById(R.id.enable_location_button);
        enabelLocationBtn.setTypeface(typeface1);
        enabelLocationBtn.setOnClickListener(this);
        enabelLocationBtn.setVisibility(View.VISIBLE);
        enableMicroPhone = (Button) view.findViewById(R.id.SL_enable_microphone);
        enableMicroPhone.setTypeface(typeface1);
        enableMicroPhone.setOnClickListener(this);
        enableMicroPhone.setVisibility(View.VISIBLE);
        currentLocation = new GetCurrentLocation(activity);
        checkPermission();
    }

    /**
     * Fires on every call made while both flags are true, so a later resumeCalled can report
     * allPermissionComplete again.
     */
    private void checkAndUpdateView(){
        if(isLocationEnable && isMicroPhoneEnable){
            parentView.setVisibility(View.GONE);
            listener.allPermissionComplete();
        }
    }

    /**
     * Location is all-or-nothing over three permissions. With the flag already cleared, the
     * granted branch does nothing and isLocationEnable keeps whatever a fix last set. The
     * microphone half is reapplied on every call.
     */
    private void checkPermission(){

        int p = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_NETWORK_STATE);
        int p2 = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int p3 = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int p4 = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO);


        if(p == PackageManager.PERMISSION_GRANTED && p3 == PackageManager.PERMISSION_GRANTED && p2 == PackageManager.PERMISSION_GRANTED ){
            if(checkPermission){
                updateLocation();
                checkPermission = false;
            }
        }else{
            enabelLocationBtn.setFocusable(true);
            enabelLocationBtn.setClickable(true);
            isLocationEnable= false;
        }

        if(p4 == PackageManager.PERMISSION_GRANTED){
            // set text.
            enableMicroPhone.setBackground(ContextCompat.getDrawable(activity, R.drawable.black_btn_permission));
            enableMicroPhone.setTextColor(ContextCompat.getColor(activity, R.color.white));
            enableMicroPhone.setFocusable(false);
            enableMicroPhone.setClickable(false);

            enableMicroPhone.setText(R.string.enable_microphone_access);
            isMicroPhoneEnable= true;
        }else{
            enableMicroPhone.setFocusable(true);
            enableMicroPhone.setClickable(true);
            isMicroPhoneEnable= false;
        }
        checkAndUpdateView();
    }

    /**
     * The request codes match enableLocation (95) and enableMicroPhone (96); any other code is
     * ignored. A location grant only re-arms the checkPermission flag, and the lookup itself
     * starts on the next checkPermission, for example from resumeCalled.
     */
    public void permissionCallBack(int requestCode, String permission[], int[] grantResults){

        switch (requestCode) {
            case 95: {
                if (grantResults.length > 0) {

                    // Indexes 0 and 1 are coarse and fine location, in the order enableLocation
                    // requests them; index 2, network state, is not read.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        checkPermission = true;
                        Log.d("[LOCATION]","PERMISSION CALLBACK");
                    } else {
                        if(permission.length > 0){
                            enabelLocationBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.red_btn));
                            enabelLocationBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
                            enabelLocationBtn.setText(R.string.location_is_mandatory);
                            enabelLocationBtn.setFocusable(true);
                            enabelLocationBtn.setClickable(true);
                            // This returns false after the user chose not to be asked again, when
                            // a new request would be refused without a prompt, so the app's
                            // settings page is opened instead.
                            if ( ! ActivityCompat.shouldShowRequestPermissionRationale( activity,permission[0]) ) {
                                Intent intent = new Intent();
                                intent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            }
                        }
                    }
                }

            }break;
            case 96:{
                if (grantResults != null && grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
                    enableMicroPhone.setBackground(ContextCompat.getDrawable(activity, R.drawable.black_btn_permission));
                    enableMicroPhone.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    enableMicroPhone.setText(R.string.enable_microphone_access);
                    enableMicroPhone.setFocusable(false);
                    enableMicroPhone.setClickable(false);
                    isMicroPhoneEnable = true;
                    checkAndUpdateView();
                }else{
                    // Android delivers empty arrays when a request is interrupted, so this guard
                    // leaves the button unchanged in that case.
                    if ( permission.length > 0 ){
                        // SEND USER TO PREFERNCE PAGE.
                        enableMicroPhone.setBackground(ContextCompat.getDrawable(activity, R.drawable.red_btn));
                        enableMicroPhone.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        enableMicroPhone.setText(R.string.microphone_is_mandatory);
                        enableMicroPhone.setFocusable(true);
                        enableMicroPhone.setClickable(true);
                        if ( ! ActivityCompat.shouldShowRequestPermissionRationale( activity,permission[0])) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                    }
                }

            }
        }
    }


    /**
     * Re-reads every permission so that grants made elsewhere, such as on the settings page opened
     * above, take effect.
     */
    public void resumeCalled(){
        Log.d("[LOCATION]","RESMUME CALLED");
        checkPermission();
    }

    /**
     * Registers this class for fixes from GPS when it is on, otherwise from the network provider,
     * at most every 3000 ms and after 1 m of movement. Fixes land in onLocationChanged. The method
     * returns quietly when no provider is on or no location permission is held.
     */
    private void getUpdatedLocation(){
        Log.d("[LOCATION]","GET UPDATED LOCATION CALLED");

        try{
            LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(isGPSEnabled || isNetworkEnabled){
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if(isGPSEnabled)
                    mLocationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 3000,1, this);
                else if(isNetworkEnabled)
                    mLocationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 3000,1, this);
            }
        }catch (IllegalArgumentException e){
        }

    }

    /**
     * Only request code 1000 or REQUEST_CHECK_PERMISSION_SETTINGS with RESULT_OK starts location
     * updates; other results are ignored.
     */
    public void activityResultCallBack(int requestCode, int resultCode){
        // Unlike the SUCCESS path in updateLocation, an accepted dialog here leads to
        // LocationManager updates rather than GetCurrentLocation.
        if(requestCode == 1000 || requestCode == REQUEST_CHECK_PERMISSION_SETTINGS){
            if(resultCode == Activity.RESULT_OK){
                Log.d("[LOCATION]","PERMISSION CALL BACK OK");
                getUpdatedLocation();
                //GPS enabled
            }
        }
    }


    /**
     * A provider check that throws counts as disabled. With either provider on, it goes straight
     * to getLocationAndUpdate. With both off, it asks Play services whether a high-accuracy
     * request (30 s interval, 5 s fastest) can be met, and the answer arrives asynchronously
     * below.
     */
    private void updateLocation(){
        Log.d("[LOCATION]", "HAVE PERMISSION NOW");
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {

        }

        if (!gps_enabled && !network_enabled) {
        // If Both the Services are Disables then this Block is Called.

            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30000);
            locationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // RESOLUTION_REQUIRED turns the button red and shows the system dialog.
                    // SETTINGS_CHANGE_UNAVAILABLE, and any code not listed, leaves location unset.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            getLocationAndUpdate();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                Log.d("[LOCATION]","ENABLE SETTING");
                                enabelLocationBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.red_btn));
                                enabelLocationBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
                                enabelLocationBtn.setText(R.string.location_is_mandatory);
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(activity, REQUEST_CHECK_PERMISSION_SETTINGS);
                            } catch (IntentSender.SendIntentException e) { } break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: break;
                    }
                }
            });
        }else{
            getLocationAndUpdate(); // This Method is Called if any one Service Is enabled
        }
    }

    /**
     * Starts a fresh GetCurrentLocation request on each call. A null callback value falls back to
     * Utility.getBestLocation, and both cases end in afterUpdateLocationTask.
     */
    public void getLocationAndUpdate(){ // SIMLY GET LOCATION.
        if(currentLocation != null) {
            currentLocation.createLocationRequest();
            currentLocation.startGettingLocation(new GetCurrentLocation.getLocation() {
                @Override
                public void onLocationChanged(Location location) {
                    if(location != null) {
                        Log.d("[LOCATION]", "####### GET LOCATION CALLEEDDDDDDDDD");
                        afterUpdateLocationTask(location);
                    }else {
                        location = Utility.getBestLocation(activity);
                        afterUpdateLocationTask(location);
                    }
                }
            });
        }
    }

    /**
     * With a fix, it reports the location and stops GetCurrentLocation so only this first fix is
     * used. It then locks the button in its granted style and may complete the panel. With no fix
     * even from the fallback, it starts the log update service with the stored sync time and shows
     * the unknown-location alert, leaving isLocationEnable unchanged.
     */
    private void afterUpdateLocationTask(Location location){
        if(location != null) {
            listener.locationEnable(location);
            currentLocation.stopGettingLocation();
            // LOCATION MUST BE ENABLE HERE NOW. SO ENABLE LOCATION CHANGES.
            enabelLocationBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.black_btn_permission));
            enabelLocationBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
            enabelLocationBtn.setText(R.string.enable_location_services);
            enabelLocationBtn.setFocusable(false);
            enabelLocationBtn.setClickable(false);
            isLocationEnable = true;
            checkAndUpdateView();
        }else {
            String lastCall =  Utility.getStringValueFromSharedPrefernce(activity, "@lanlalin:sycn_status_log_time");

            Utility.startLogUpdateService(activity, lastCall, false);
            Utility.alertDialog(activity.getResources().getString(R.string.unknown_location_heading),
                    activity.getResources().getString(R.string.unknown_location_message),
                    activity, dialogListener);
        }
    }

    /**
     * On API 23 and later, missing permissions are requested under code 95 and the method returns,
     * leaving the rest to permissionCallBack. Otherwise it calls updateLocation directly,
     * bypassing the checkPermission flag, so each click retries the lookup. Any exception shows
     * the unknown-location alert.
     */
    private void enableLocation(){

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    int p = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_NETWORK_STATE);
                    int p2 = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    int p3 = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);

                    if (p == PackageManager.PERMISSION_GRANTED && p3 == PackageManager.PERMISSION_GRANTED && p2 == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        Log.d("[LOCATION]", "DONT HAVE ANY PERMISSION REQUESTING FOR PERMISSION");
                        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, 95);
                        return;
                    }
                }

                updateLocation();

            } catch (Exception e) {
                Utility.alertDialog(activity.getResources().getString(R.string.unknown_location_heading),
                        activity.getResources().getString(R.string.unknown_location_message),
                        activity, dialogListener);

            }
    }

    /**
     * Requests RECORD_AUDIO under code 96 only on API 23 and later when it is missing; older
     * versions rely on the install-time grant that checkPermission reads.
     */
    private void enableMicroPhone(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int p = activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO);
            if (p != PackageManager.PERMISSION_GRANTED ) {
                activity.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO},96);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.enable_location_button:
                Log.d("[LOCATION]","location Botton Clicked");
                enableLocation();
                break;
            case R.id.SL_enable_microphone:
                enableMicroPhone();
                break;
        }
    }

    /**
     * Fires only for the LocationManager registration made in getUpdatedLocation. It unregisters
     * on the first call, and a null fix changes nothing. Unlike afterUpdateLocationTask, it has no
     * fallback location and no alert.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Log.d("[LOCATION]", "ON LOCATION CALLEDDDDDDDDDD");

        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.removeUpdates(this);
        if (location != null) {
                listener.locationEnable(location);
                // LOCATION MUST BE ENABLE HERE NOW. SO ENABLE LOCATION CHANGES.
                enabelLocationBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.black_btn_permission));
                enabelLocationBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
                enabelLocationBtn.setText(R.string.enable_location_services);
                enabelLocationBtn.setFocusable(false);
                enabelLocationBtn.setClickable(false);
                isLocationEnable = true;
            checkAndUpdateView();
        }

    }
    /**
     * Required by LocationListener; provider changes are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    /**
     * The client exists only to run checkLocationSettings, so connection events are ignored.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {}

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
}
