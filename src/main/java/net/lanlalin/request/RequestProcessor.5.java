package net.lanlalin.request;
import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lanlalin.R;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.Config;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.Utility;

import org.apache.http.message.BasicNameValuePair;

import lanlalin.net.customlibrary.Interface;

public class RequestProcessor {
    private static RequestProcessor instance;
    private static final String TAG;

    /**
     * Fetches metadata for the given movies and stores it. An "ok" response with no movies clears
     * the movie table, so an empty list wipes local movie data rather than leaving it untouched.
     */
    public TheaterResponse updateMoviePartTwo(Context context, String movies) {
        String url = "https://backend.example/api/get_movies_metadata/?movies=" + movies;
        TheaterResponse theaterResponse = new TheaterResponse();
        String xuid = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
        DownloadResponse downloadResponse = RestClient.getInstance().makeHttpGetRequest(url, xuid, context);
        // A response code of 0 is treated as success. Every other code returns a generic HTTP
        // error without touching the database.
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                // The catches are ordered from most to least specific. Both Jackson exceptions
                // extend IOException, so moving the IOException catch first would hide the
                // specific error strings.
                theaterResponse = mapper.readValue(downloadResponse.getdownloadResponse(), TheaterResponse.class);
            } catch (JsonParseException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            } catch (JsonMappingException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            } catch (IOException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            }
            // Only a status of "ok", compared case-insensitively, updates the database. Any other
            // status is returned to the caller unchanged.
            if ("ok".equalsIgnoreCase(theaterResponse.getStatus())) { // add all the data in DB
                if (theaterResponse.getMovies() != null
                        && theaterResponse.getMovies().size() > 0) {
                    updateMovieMeta(context, theaterResponse, xuid);
                } else {
                    DBStore.getInstance(context).clearMovieDataTable();
                }
            }
            return theaterResponse;
        } else {
            theaterResponse.setStatus("error");
            theaterResponse.setError(context.getResources().getString(
                    R.string.http_error_msg));
            return theaterResponse;
        }
    }
     public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            // Two hex digits make one byte, so an odd-length string silently drops its last
            // character. For example "0a1" yields one byte, 10.
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                // Integer.parseInt throws NumberFormatException on any non-hex pair, so callers
                // get an exception rather than null for malformed input.
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2
                        + 2), 16);
            }
            return buffer;
        }
    }
    //AESD
    private String getNewString(String catname){
        String time= "";
        Interface lib = new Interface();
        String keyData = lib.getDataMData();
        String ivData = lib.getDataVData();
        SecretKeySpec skeySpec = new SecretKeySpec(Utility.getUpdateContent(keyData), "AES");
        IvParameterSpec iv = new IvParameterSpec(Utility.getUpdateContent(ivData));
        try {

        Cipher cipher;
        // Below Android M the default provider is used. From M onward the "BC" provider is
        // requested by name, and NoSuchProviderException is caught by the general catch below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        }
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        byte[] textBase64 = Base64.decode(catname,Base64.DEFAULT);
        Logger.log(TAG, "input: " + textBase64, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

        byte[] result = cipher.doFinal(textBase64);
        Logger.log(TAG, "time: " + result, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        time=new String(result,"UTF-8");
         } catch (Exception e) {
            // decryption failed, an empty string is returned
        }

        return time;
    }

    /**
     * Same flow as updateTheaters but against the theater-movies-only endpoint. It also tracks the
     * logout flag and additionally stores the flexible banner config and the headphone download
     * threshold.
     */
    private TheaterResponse updateTheatersParts(Context context, double latitude, double longitude,
                                           String xuid) {
        // The selected location is saved before the request, so it persists even when the request
        // or parsing fails.
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lat_key",  latitude);
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lng_key",  longitude);

        String theaterUpdateUrl = "https://backend.example/api/get_theater_movies_only/?nopaging=1&latitude=" + latitude + "&longitude=" + longitude + "&xuid=" + xuid;
        TheaterResponse theaterResponse = new TheaterResponse();
        DownloadResponse downloadResponse = RestClient.getInstance()
                .makeHttpFormPostRequest(theaterUpdateUrl, xuid, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "Response get and parsing started  : " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            String responseDump = "";
            try {
                responseDump = downloadResponse.getdownloadResponse();
            }catch (Exception e){
                e.printStackTrace();
            }
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                // The update time is recorded before parsing, so it advances even when the
                // response turns out to be unparseable.
                Utility.saveLongValueInSharedPrefrence(context, "lanlalin:update_time_key", System.currentTimeMillis());
                theaterResponse = mapper.readValue(responseDump, TheaterResponse.class);
            } catch (JsonParseException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            } catch (JsonMappingException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            } catch (IOException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            }
            if (theaterResponse != null && "ok".equalsIgnoreCase(theaterResponse.getStatus())) { // add all the data in DB
                // A successful response clears the logout flag. A "logout" status below sets it,
                // and any other status leaves it as it was.
                Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_app_logout_status", false);
                // The theater table is cleared before the new theaters are inserted. If the
                // response has no theaters, the table stays empty.
                DBStore.getInstance(context).clearTheaterTable();
                Config config = theaterResponse.getConfigs();
                // When configs is absent, all previously saved thresholds and the audio level keep
                // their old values.
                if (config != null) {
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_pause_time_key",
                            config.getPausetime_th());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_show_time_key",
                            config.getShowtime_th());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_time_after_sync_key",
                            config.getFirstsync_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_distance_key",
                            config.getDistance_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_geo_fence_threashold_key",
                            config.getGeofence_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_geo_fence_stop_threashold_key",
                            config.getGeofence_stop_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_geo_fence_delete_threashold_key",
                            config.getGeofence_delete_th());
                    Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:allow_sync_count_check_threashold_key",
                            config.getSync_record_count_th());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_sync_recording_interval_key",
                            config.getRecording_interval());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_movie_idle_delte_threashold_key",
                            config.getMovieidle_th());
                    Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:banner_ad_display_config",
                            config.getBanner_ad_display_config_alternate());
                    Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:banner_ad_display_config_flexible",
                            config.getBanner_ad_display_config_flexible());


                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:dl_dt_headphones_th",
                            config.getDl_dt_headphone_th());
                    Logger.log(TAG, "pause time:::" + config.getPausetime_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "show time:::" + config.getShowtime_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "first sync:::" + config.getFirstsync_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "distance:::" + config.getDistance_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "geo fence:::" + config.getGeofence_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf delete th:::" + config.getGeofence_delete_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf pause:::" + config.getGeofence_stop_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf record count:::" + config.getSync_record_count_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf recording interval:::" + config.getRecording_interval(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "banner ad display config:::" + config.getBanner_ad_display_config_alternate(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "Download Headphone distance:::" + config.getDl_dt_headphone_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                    // convert the configured volume percentage to a music stream level
                    try {
                        int percent = config.getAdr_vol();
                        Logger.log(TAG, "percent value:::" + percent, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        Logger.log(TAG, "max value:::" + max, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        // Scale factor from percent to stream steps. With a stream maximum of 15
                        // this is 0.15, so a configured 50 percent becomes 7.5 and is truncated to
                        // 7 below.
                        float val = (float) ((float) max / 100);
                        Logger.log(TAG, "val:::" + val, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        // The cast truncates toward zero rather than rounding, so any percent
                        // whose product is below 1 stores level 0.
                        int set_per = (int) (percent * val);
                        Logger.log(TAG, "set valueeeeeee:::" + set_per, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", set_per);
                    } catch (Exception e) {
                        // Any failure while reading the percent or querying the audio service
                        // falls back to a fixed level of 14, so the preference is always written
                        // once a config is present.
                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", 14);
                    }

                }

                ArrayList<TheaterPost> theaterPosts = theaterResponse.getTheaters();
                if (theaterPosts != null && theaterPosts.size() > 0) {
                    // The request coordinates are passed as the reference point for the stored
                    // theaters.
                    Location gfLocation = new Location("currentLocation");
                    gfLocation.setLatitude(latitude);
                    gfLocation.setLongitude(longitude);
                    // A failed insert turns the response into an error, but the table has already
                    // been cleared above.
                    if(!DBStore.getInstance(context).addTheatersInDB(theaterPosts,gfLocation)) {
                        theaterResponse.setStatus("error");
                        theaterResponse.setError(context.getResources().getString(
                                R.string.database_error_msg));
                    }
                }
            } else if (theaterResponse != null && "logout".equalsIgnoreCase(theaterResponse.getStatus())) {
                Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_app_logout_status", true);
            }
            return theaterResponse;

        } else {
            // On HTTP failure, the coordinates, error message and code are posted to the
            // monitoring endpoint. Its result is not checked, and the caller always receives the
            // generic HTTP error.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("lat", "" + latitude));
            params.add(new BasicNameValuePair("lng", "" + longitude));
            params.add(new BasicNameValuePair("response_dump", "" + downloadResponse.getErrorMessage()));
            params.add(new BasicNameValuePair("api_url", "https://backend.example/api/options/getValidUrl/"));
            params.add(new BasicNameValuePair("response_code", "" + downloadResponse.getErrorCode()));
            DownloadResponse tReport = RestClient.getInstance().makeHttpFormPostRequest("https://monitor.example/watchman/update", params, xuid, true, context);
            theaterResponse.setStatus("error");
            theaterResponse.setError(context.getResources().getString(
                    R.string.http_error_msg));
            return theaterResponse;
        }
    }

    /**
     * The selected location is saved before the request, so it persists even when the request or
     * parsing fails.
     */
    private TheaterResponse updateTheaters(Context context, double latitude, double longitude,
                                         String xuid) {
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lat_key",  latitude);
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lng_key",  longitude);

        // The coordinates are appended as Java's default double text, for example 12.5 becomes
        // "12.5".
        String theaterUpdateUrl = "https://backend.example/api/get_theater_movies/?nopaging=1&latitude=" + latitude + "&longitude=" + longitude + "&xuid=" + xuid;
        TheaterResponse theaterResponse = new TheaterResponse();
        DownloadResponse downloadResponse = RestClient.getInstance()
                .makeHttpFormPostRequest(theaterUpdateUrl, xuid, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "Response get and parsing started  : " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            String responseDump = "";
            try {
                responseDump = downloadResponse.getdownloadResponse();
            }catch (Exception e){
                e.printStackTrace();
            }
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                // The update time is recorded before parsing, so it advances even when the
                // response turns out to be unparseable.
                Utility.saveLongValueInSharedPrefrence(context, "lanlalin:update_time_key", System.currentTimeMillis());
                theaterResponse = mapper.readValue(responseDump, TheaterResponse.class);
            } catch (JsonParseException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            } catch (JsonMappingException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            } catch (IOException e) {
                theaterResponse.setStatus("error");
                theaterResponse.setError(context.getResources().getString(
                        R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return theaterResponse;
            }
            if (theaterResponse != null && "ok".equalsIgnoreCase(theaterResponse.getStatus())) { // add all the data in DB
                // The theater table is cleared before the new theaters are inserted. If the
                // response has no theaters, the table stays empty.
                DBStore.getInstance(context).clearTheaterTable();
                Config config = theaterResponse.getConfigs();
                // When configs is absent, all previously saved thresholds and the audio level keep
                // their old values.
                if (config != null) {
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_pause_time_key",
                            config.getPausetime_th());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_show_time_key",
                            config.getShowtime_th());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_time_after_sync_key",
                            config.getFirstsync_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_distance_key",
                            config.getDistance_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_geo_fence_threashold_key",
                            config.getGeofence_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_geo_fence_stop_threashold_key",
                            config.getGeofence_stop_th());
                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:allow_geo_fence_delete_threashold_key",
                            config.getGeofence_delete_th());
                    Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:allow_sync_count_check_threashold_key",
                            config.getSync_record_count_th());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_sync_recording_interval_key",
                            config.getRecording_interval());
                    Utility.saveLongValueInSharedPrefrence(context, "@lanlalin:allow_movie_idle_delte_threashold_key",
                            config.getMovieidle_th());
                    Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:banner_ad_display_config",
                            config.getBanner_ad_display_config_alternate());
                    Logger.log(TAG, "pause time:::" + config.getPausetime_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "show time:::" + config.getShowtime_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "first sync:::" + config.getFirstsync_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "distance:::" + config.getDistance_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "geo fence:::" + config.getGeofence_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf delete th:::" + config.getGeofence_delete_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf pause:::" + config.getGeofence_stop_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf record count:::" + config.getSync_record_count_th(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "gf recording interval:::" + config.getRecording_interval(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    Logger.log(TAG, "banner ad display config:::" + config.getBanner_ad_display_config_alternate(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                    // convert the configured volume percentage to a music stream level
                    try {
                        int percent = config.getAdr_vol();
                        Logger.log(TAG, "percent value:::" + percent, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        Logger.log(TAG, "max value:::" + max, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        // Scale factor from percent to stream steps. With a stream maximum of 15
                        // this is 0.15, so a configured 50 percent becomes 7.5 and is truncated to
                        // 7 below.
                        float val = (float) ((float) max / 100);
                        Logger.log(TAG, "val:::" + val, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        int set_per = (int) (percent * val);
                        Logger.log(TAG, "set valueeeeeee:::" + set_per, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", set_per);
                    } catch (Exception e) {
                        // Any failure while reading the percent or querying the audio service
                        // falls back to a fixed level of 14, so the preference is always written
                        // once a config is present.
                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", 14);
                    }

                }
                ArrayList<TheaterPost> theaterPosts = theaterResponse.getTheaters();
                if (theaterPosts != null && theaterPosts.size() > 0) {
                    Location gfLocation = new Location("currentLocation");
                    gfLocation.setLatitude(latitude);
                    gfLocation.setLongitude(longitude);
                    // A failed insert turns the response into an error, but the table has already
                    // been cleared above.
                    if(!DBStore.getInstance(context).addTheatersInDB(theaterPosts,gfLocation)) {
                        theaterResponse.setStatus("error");
                        theaterResponse.setError(context.getResources().getString(
                                R.string.database_error_msg));
                    }
                }
            }
            return theaterResponse;

        } else {
            // On HTTP failure, the coordinates, error message and code are posted to the
            // monitoring endpoint. Its result is not checked, and the caller always receives the
            // generic HTTP error.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("lat", "" + latitude));
            params.add(new BasicNameValuePair("lng", "" + longitude));
            params.add(new BasicNameValuePair("response_dump", "" + downloadResponse.getErrorMessage()));
            params.add(new BasicNameValuePair("api_url", "https://backend.example/api/options/getValidUrl/"));
            params.add(new BasicNameValuePair("response_code", "" + downloadResponse.getErrorCode()));
            DownloadResponse tReport = RestClient.getInstance().makeHttpFormPostRequest("https://monitor.example/watchman/update", params, xuid, true, context);
            theaterResponse.setStatus("error");
            theaterResponse.setError(context.getResources().getString(
                    R.string.http_error_msg));
            return theaterResponse;
        }

    }

}
