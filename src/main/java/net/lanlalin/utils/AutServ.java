/*
 * Background service that waits for a chosen movie's downloaded show time, then uses the device
 * location to decide whether to start playback through MusicService. onStartCommand resolves the
 * movie and starts a 60-second Timer plus a partial wake lock. Each tick posts to mHandler, and
 * once the show time has passed it connects a Google Play services location client. The first fix
 * cancels the timer and is compared with the movie's theater: in range starts MusicService,
 * otherwise a different nearby theater may be reported. Results go out as
 * "net.lanlalin.SYNC_SUCCESS" broadcasts, a ringing or active call stops the service, and
 * onDestroy undoes the timer, lock, listener and client.
 */
package net.lanlalin.utils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.TheaterPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Serves as a background service that monitors whether to synchronus the test with Movie
 */
public class AutServ extends Service  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    /**
     * Subtracted from the current time before comparing with the show time; at 0 a show is due as
     * soon as its start time is reached.
     */
    public static final long SHOW_TIME_THRESHOLD = 0;
    /**
     * Timer period of 60,000 ms (1000 * 60), so the due check runs once a minute.
     */
    public static final long NOTIFY_INTERVAL = 1000 * 60;  //Seconds * 60, adjust timer to reqruied interval
    /**
     * Static, so it is shared by every instance of the service; onStartCommand, onLocationChanged
     * and onDestroy each cancel any existing timer before replacing or dropping it.
     */
    public static Timer mTimer = null;
    /**
     * Partial wake lock created lazily in aquireLock and released in stopLock; null until the
     * first timer start.
     */
    private PowerManager.WakeLock wl = null;
    /**
     * Bound to the looper of the thread that creates the service; timer ticks post their checks
     * here, and onDestroy nulls it so later ticks return early.
     */
    private Handler mHandler = new Handler();

    /*
       Define an object that holds accuracy and frequency parameters
     */
    private LocationRequest mLocationRequest;
    //Provides access to Google Play Services functionality on device
    private GoogleApiClient mGoogleApiClient;

    /**
     * Requested interval between location updates, 60,000 ms, used by the request built in
     * getLocation.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000*60;
    /**
     * The fastest rate for active location updates. Exact. Updates will never be more frequent
     * than this value.
     * 30 Seconds
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS/2;

    /**
     * Movie being waited for; set in onStartCommand and read by the timer task, onLocationChanged
     * and startMusicService.
     */
    private MoviePost movieToSync;

    /**
     * Kept so onDestroy can unregister the call-state listener with LISTEN_NONE.
     */
    private TelephonyManager mgr;

    boolean isGeoFencePass;

    /**
     * Registers the call-state listener once per service instance; if the telephony service is
     * unavailable, calls are not watched.
     */
    @Override
    public void onCreate() {
        Logger.log("[AutoSync]","--------------on CREATE CALLED--------------",Logger.LogLevel.LOGGING_LEVEL_DEBUG);

        mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Ringing or off-hook stops the whole sync: playback is paused and camera and audio focus
     * released only when music is actually playing, and when the app is not running the
     * interruption is recorded in preferences. An idle state does nothing beyond the super call.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("[CALL]", "Sate: " + state);
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if(MusicService.mediaPlayer!=null && MusicService.isPlaying()){
                    MusicService.pausePlayer("phonestatelistnerfromautserv");
                    Utility.releaseCamera();
                    Utility.releaseAudioFocusListner(AutServ.this);
                }
                if(!Utility.getBooleanValueFromSharedPrefernce(AutServ.this,"@lanlalin:is_app_running")) {
                    Utility.saveBooleanValueInSharedPrefrence(AutServ.this,"@lanlalin:is_interrupt_occur",true);
                }
                stopSelf();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Handles each fix from the fused provider. The timer is cancelled even for a null fix, so
     * from here on only location updates drive the decision.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        if(location!=null){
            Logger.log("[AutoSync]", "Current Location is not null ",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log("[AutoSync]", "Looking for lat lng for movie:  "+movieToSync.getTitle(),Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // Theater coordinates are stored as strings and parsed to degrees before building a
            // Location for them.
            double mLatitude = Double.parseDouble( movieToSync.getTheaterLat());
            double mLongitude = Double.parseDouble(movieToSync.getTheaterLong());

            Location mCurrentLocation = new Location("");
            mCurrentLocation.setLatitude(mLatitude);
            mCurrentLocation.setLongitude(mLongitude);
            // distanceTo returns meters, so it compares directly with the meter radius below.
            double distance = mCurrentLocation.distanceTo(location);
            Logger.log("[AutoSync]", "Distance is :  "+distance,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // Default radius of 2000 m; a positive stored preference replaces it, e.g. 500 gives a
            // 500 m fence, while 0 or a failed read keeps 2000.
            float mAllowedDistance = 2000;
            try{
                float configurableAllowedData = Utility.getFloatValueFromSharedPrefernce(this,"@lanlalin:allow_geo_fence_threashold_key");
                if(configurableAllowedData>0){
                    mAllowedDistance=configurableAllowedData;
                }
            }catch (Exception ignore){

            }
            // Within the radius the geofence passes, and movieToSync starts playback and stops the
            // service.
            if(distance<=mAllowedDistance) {
                Logger.log("[AutoSync]", "Distance is less the 1000 meters is in range ",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                isGeoFencePass=true;
                movieToSync(movieToSync);
            } else {
                Logger.log("[AutoSync]", "Not in range",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                // Out of range: the movie's theaters are looked up around this fix, and only the
                // first entry is checked.
                DBStore store = DBStore.getInstance(this);
                ArrayList<TheaterPost> arrayList=store.getTheaterForMovies(movieToSync.getId(), location,this);
                if(arrayList != null && arrayList.size()>0) {
                    TheaterPost t = arrayList.get(0);
                    // A different theater within the radius is broadcast by name and ends the
                    // service; a different one farther away leaves the service running for the
                    // next fix.
                    if (movieToSync.getTheaterId() != t.getId()) {
                        double distanceInMetData =t.getDistanceInMeter();
                        if(distanceInMetData<=mAllowedDistance) {
                            Logger.log("[AutoSync]", "Different theater is in Range",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                            //broadcast that a different theater is in range
                            Intent intent=new Intent("net.lanlalin.SYNC_SUCCESS");
                            intent.putExtra("IS_THEATER_DIFFERENT",true);
                            intent.putExtra("THEATER_NAME",t.getTitle());
                            sendBroadcast(intent);
                            stopForeground(true);
                            stopSelf();
                        }
                    }else{
                        //its the same theater
                         isGeoFencePass=false;
                        //checking google api Here
                        Log.d("JSONRESPONSE","Else Is called");
                        // Same theater but still out of range: the fix is sent as "lat,lng" to a
                        // theater search. The call is asynchronous, so the service keeps running,
                        // and each fix that reaches this branch sends another request.
                        Retrofit retrofit=RetrofitClient.getRetrofitClient();
                        RetrofitApiInterfaceForTheater retrofitApiInterface=retrofit.create(RetrofitApiInterfaceForTheater.class);
                        retrofitApiInterface.getTheaterViaGoogleApi(String.valueOf(location.getLatitude() + "," + location.getLongitude()), RetrofitClient.RANKBY, RetrofitClient.TYPE, RetrofitClient.KEYWORD, RetrofitClient.KEY).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.d("JSONRESPONSE","Response Is Called: "+new Gson().toJson(response.body()));
                               Log.d("JSONRESPONSE","Response Is Called: "+response.isSuccessful());
                                if (response.isSuccessful()){

                                    try {

                                        // The body is serialized back to JSON with Gson so
                                        // org.json can walk results[0].geometry.location; an empty
                                        // results array makes getJSONObject(0) throw
                                        // JSONException, which is caught and leaves nothing
                                        // broadcast.
                                        JSONObject jsonObject=new JSONObject(new Gson().toJson(response.body()));
                                        JSONArray jsonArray= jsonObject.optJSONArray("results");
                                        JSONObject jsonObjectTheatr=jsonArray.getJSONObject(0);
                                        Log.d("JSONRESPONSE",": "+jsonObjectTheatr.getString("name"));

                                        JSONObject jsonObjectForLatLng=jsonObjectTheatr.getJSONObject("geometry");
                                        // jsonObject is reused here and now holds the lat/lng
                                        // object.
                                        jsonObject=jsonObjectForLatLng.getJSONObject("location");

                                        Location mCurrentLocationForTheater=new Location("");
                                        mCurrentLocationForTheater.setLatitude(jsonObject.getDouble("lat"));
                                        mCurrentLocationForTheater.setLongitude(jsonObject.getDouble("lng"));
                                        double distanceInMetData = mCurrentLocationForTheater.distanceTo(location);
                                        Log.d("Eroorr",distanceInMetData+"");
                                        // This check uses a fixed 200 m, not the configurable
                                        // radius: a result 150 m away is broadcast as
                                        // GOOGLE_THEATER_NAME, one 250 m away is ignored, and the
                                        // service is not stopped in either case.
                                        if(distanceInMetData<=200.0) {
                                            //broadcast the nearby theater found by google
                                            Intent intent=new Intent("net.lanlalin.SYNC_SUCCESS");
                                            intent.putExtra("IS_THEATER_DIFFERENT",true);
                                            intent.putExtra("GOOGLE_THEATER_NAME",jsonObjectTheatr.getString("name"));
                                            sendBroadcast(intent);
                                        }

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }

                                }

                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                Log.d("JSONRESPONSE","onFailure: "+t);

                            }
                        });


                    }
                }else{
                    // No theater rows: nothing is broadcast and the service waits for the next
                    // fix.
                    Logger.log("[TheterNotFound]", "TheaterData was nulll ",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                }
            }
        }else{
            // Nothing happens for a null fix, though the timer was already cancelled above, so the
            // next non-null update decides.
            Logger.log("[AutoSync]", "Current Location is null wait ",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        }
    }


    /**
     * Started-only service; returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs after the connect started in getLocation succeeds; updates are requested only if fine
     * or coarse location is granted, otherwise it returns silently and no fix arrives.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient.isConnected()) {
            if(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }
    /**
     * Reconnects on suspension; onConnected then requests updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
    /**
     * Stops location updates and disconnects the client first so no later fix re-enters
     * onLocationChanged; IllegalArgumentException and SecurityException from that teardown are
     * swallowed. Only an id above 1 starts MusicService and broadcasts is_service_started with
     * movie_id; id 1 or a null movie just stops the service.
     */
    private void movieToSync(MoviePost movieToSync) {
        try {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.
                            removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient = null;
                }
            }
        } catch (IllegalArgumentException | SecurityException iae) {

            // Do nothing
        }
        // Stored before startMusicService, which reads the field rather than a parameter.
        this.movieToSync = movieToSync;
        if(this.movieToSync!=null && movieToSync.getId()>1) {
            startMusicService();
            //Tell the activity that the music service was started
            Intent intent=new Intent("net.lanlalin.SYNC_SUCCESS");
            intent.putExtra("is_service_started",true);
            intent.putExtra("movie_id",movieToSync.getId());
            sendBroadcast(intent);
            stopSelf();
        }else{
            stopSelf();
        }
    }


    /**
     * ContextCompat.startForegroundService uses startForegroundService on Android 8.0 and later
     * and startService before; the extras pass the movie id and the is_background_service flag to
     * MusicService.
     */
    private void startMusicService() {

        Intent intent=new Intent(AutServ.this, MusicService.class);
        intent.putExtra("te_movie_id",movieToSync.getId());
        intent.putExtra("is_background_service",true);

        ContextCompat.startForegroundService(this,intent);
    }
    /**
     * Builds a new client and request unless one is already connected or connecting; connecting
     * leads to onConnected, which requests high-accuracy updates every 60 s, no faster than every 30 s.
     */
    private void getLocation() {
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            return;
        }
        mGoogleApiClient= new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mGoogleApiClient.connect();
    }
    /**
     * Undoes everything the service set up: resets the persisted movie id to 0, releases the wake
     * lock, unregisters the call listener, cancels the static timer and drops queued handler
     * posts. The location client is torn down only if still connected, and teardown exceptions are
     * swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log("[AutoSync]", "Service is going to distroy",Logger.LogLevel.LOGGING_LEVEL_DEBUG);

        Utility.saveLongValueInSharedPrefrence(this,"@lanlalin:movie_in_sync",0L);

        stopLock();
        if(mgr!=null) {
            mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        mHandler.removeCallbacksAndMessages(null);
        // With mHandler null, any timer tick still running returns before posting.
        mHandler=null;
        Utility.releaseAudioFocusListner(this);

        Logger.log("[AutoSync]","Service Gone byeeeeee",Logger.LogLevel.LOGGING_LEVEL_DEBUG);

        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.unregisterConnectionFailedListener(this);
                mGoogleApiClient.unregisterConnectionCallbacks(this);
                LocationServices.FusedLocationApi.
                        removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
                mLocationRequest=null;
            }
        } catch (IllegalArgumentException | SecurityException iae) {
            // Do nothing
        }
    }
    /**
     * Resolves the movie in order: the serialized MoviePost extra, then a DB lookup by
     * te_movie_sync_id when above 1, then the movie picked by show. E.g. no MoviePost and
     * te_movie_sync_id 1 skips the lookup, persists 0, and falls through to
     * getDownloadedMovieByShow. Each later start command resolves again and restarts the timer.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("[AutoSync]","--------------on START CALLED--------------",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        if(intent!=null) {
            movieToSync = (MoviePost) intent.getSerializableExtra("TE_MOVIE_IN_SYNC");
            long movieId = intent.getLongExtra("te_movie_sync_id", 0L);
            if (movieToSync == null || movieToSync.getId()<1) {
                if (movieId > 1) {
                    DBStore store = DBStore.getInstance(this);
                    movieToSync = store.getDownloadedMovie(movieId);
                } else if (movieToSync == null || movieToSync.getId()<1) {
                    Utility.saveLongValueInSharedPrefrence(this,"@lanlalin:movie_in_sync",0L);
                    // The service stops below only if no movie can be picked by show.
                }
            }

            // The chosen id is persisted under movie_in_sync; onDestroy resets it to 0.
            if(movieToSync!=null) {
                Logger.log("[AutoSync]", "MOVIE TO SYNC: " + movieToSync.getTitle(),Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.saveLongValueInSharedPrefrence(this,"@lanlalin:movie_in_sync",movieToSync.getId());
            }else{
                DBStore dbStore=DBStore.getInstance(this);
                MoviePost toSyncNewMovie =dbStore.getDownloadedMovieByShow();
                if(toSyncNewMovie!=null){
                    movieToSync = toSyncNewMovie;
                    Utility.saveLongValueInSharedPrefrence(this,"@lanlalin:movie_in_sync",movieToSync.getId());
                    Logger.log("[AutoSync]", "MOVIE TO SYNC FROM AUTO : " + movieToSync.getTitle(),Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    // Only the automatic pick by show broadcasts IS_SERVICE.
                    Intent intentForBroadCast = new Intent("net.lanlalin.SYNC_SUCCESS");
                    intentForBroadCast.putExtra("IS_SERVICE", true);
                    sendBroadcast(intentForBroadCast);

                } else {
                    stopSelf();
                }
            }

        }else{
            Logger.log("[AutoSync]", "ON START COMMAND == INTENT NULL",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            // With a null intent the movie already held is kept; the service stops only when none
            // with a positive id is held.
            if (this.movieToSync == null || this.movieToSync.getId()<1) {
                Utility.saveLongValueInSharedPrefrence(this,"@lanlalin:movie_in_sync",0L);
                stopSelf();
            }
        }
        // stopSelf above does not return from this method, so the timer starts only when a movie
        // with a positive id was resolved; cancelling first means repeated start commands replace
        // rather than add timers.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(movieToSync!=null && movieToSync.getId()>0) {
            mTimer = new Timer();
            // First tick runs at once (delay 0), then every 60 s.
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0,
                    NOTIFY_INTERVAL);
            aquireLock();
        }
        // If the process is killed, the system does not recreate the service on its own.
        return START_NOT_STICKY;
    }


    /**
     * Releases only a held lock; any exception is swallowed so onDestroy continues.
     */
    private void stopLock() {
        try {
            if (wl != null) {
                Logger.log("WakeLock", "wl is not null",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                if (wl.isHeld()) {
                    Logger.log("WakeLock", "We have a wake lock....Releasing wake lock...",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    wl.release();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the partial wake lock once, non-reference-counted so a single release frees it
     * however many acquires happened. Each acquire carries a 600,000 ms (10 * 60 * 1000) timeout;
     * while the lock is held, further calls do nothing and do not extend it.
     */
    private void aquireLock() {
        try {
            if (wl == null) {
                Logger.log("WakeLock", "Creating and acquiring wake lock...",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"lanlalin:authserv");
                wl.setReferenceCounted(false);
                if(!wl.isHeld()) {
                    wl.acquire(10*60*1000L /*10 minutes*/);
                    Logger.log("WakeLock", "Acquired wake lock!",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                }
            }else if(!wl.isHeld()){
                Logger.log("WakeLock", "Wake lock not held...Acquiring wake lock...",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                wl.acquire(10*60*1000L /*10 minutes*/);}

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the Timer's own thread and only posts to mHandler, so the toast, stopSelf and
     * getLocation run on the handler's thread.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // hand the check over to the handler's thread
            try {
                if(mHandler==null){
                    return;
                }
                mHandler.post(() -> {
                    Logger.log("[AutoSync]", "Timer begins",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    final MoviePost movieToDo;
                    if(movieToSync!=null) {
                        movieToDo = movieToSync;
                    }else{
                        movieToDo=null;
                    }
                    ArrayList<MoviePost> showsToDo = new ArrayList<>();
                    // E.g. show time 1,000,000 ms and now 1,060,000 ms: 1,000,000 <= 1,060,000, so
                    // the movie is due; with the threshold at 0 the comparison is against the
                    // plain current time.
                    long currentTime = System.currentTimeMillis() - SHOW_TIME_THRESHOLD;
                    Logger.log("[AutoSync]", "Current Time: " + currentTime,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    if (movieToDo!=null && movieToDo.getId()>0) {
                        if (movieToDo.getDownloadedShowTime() <= currentTime) {
                            Logger.log("[AutoSync]", "Movie : " + movieToDo.getTitle() + " show time is :" + movieToDo.getDownloadedShowTime(),Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                            showsToDo.add(movieToDo);
                        }
                    }else{
                        // No usable movie: the user is told with a toast and the service stops.
                        Toast.makeText(AutServ.this,"No sound track is available please download to any movie to start auto sync",Toast.LENGTH_LONG).show();
                        stopSelf();
                    }
                    if (showsToDo.size() > 0) {
                        // Each due tick ensures a location client is connecting until a fix
                        // cancels the timer.
                        getLocation();
                    } else {
                        Logger.log("[AutoSync]", "No show is available right now and waiting",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    }
                });
            } catch (Exception ignore) {
            }
        }
    }

}
