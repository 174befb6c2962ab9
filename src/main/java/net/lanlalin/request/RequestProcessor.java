/*
 * Acts as the gateway between the app's screens and services and its backend. Each public method
 * builds form or query parameters, sends them through RestClient, maps the JSON body onto a model
 * object with CustomJacksonObjectMapper, and often mirrors the result into DBStore tables and
 * shared preferences. Most methods follow one convention: a RestClient response code of 0 means
 * the exchange worked, while a non-zero code or a mapping failure yields the same model type with
 * status "error" and a localized message instead of an exception. Login and sign-up store the user
 * key and session cookie in preferences, and later calls read those keys back, so one of them must
 * run first. Theater refreshes save location, update time and server thresholds, which
 * checkAndUpdateData and checkDisableLatLng read later. Several status-reporting methods share one
 * instance retry counter, call themselves again on failure, and finally queue the request URL in
 * DBStore.
 */
package net.lanlalin.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.lanlalin.R;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.NonceResponse;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.model.SubscriptionResponse;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.Utility;

import org.apache.http.message.BasicNameValuePair;
import net.lanlalin.model.Advertisement;
import net.lanlalin.model.AdvertisementRespose;
import net.lanlalin.model.CountryDetailResponse;
import net.lanlalin.model.FaqPost;
import net.lanlalin.model.FaqResponse;
import net.lanlalin.model.ForgetPasswordResponse;
import net.lanlalin.model.SubscriptionPost;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.utils.CustomViewDataHelper;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Properties;
import net.lanlalin.model.AssistiveParams;
import net.lanlalin.model.CommentAuthor;
import net.lanlalin.model.CriticalResponse;
import net.lanlalin.model.LocationResponse;
import net.lanlalin.model.MediaUrlAuthResponse;
import net.lanlalin.model.MovieComment;
import net.lanlalin.model.ReviewResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.UpdateProfileResponse;
import net.lanlalin.model.UserProfile;
import net.lanlalin.utils.Logger.LogLevel;
import org.apache.http.NameValuePair;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.MultiAdvertisement;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.Payload;
import net.lanlalin.response.APIResponse;
import net.lanlalin.utils.AdUpdateService;
import net.lanlalin.utils.MovieDataUpdateService;
import android.media.AudioManager;
import android.os.Build;
import android.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import net.lanlalin.model.Config;
import lanlalin.net.customlibrary.Interface;
import android.os.AsyncTask;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import net.lanlalin.model.CheckPaymentResponse;
import net.lanlalin.model.DeviceRegWithGCM;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.model.CouponResponse;
import net.lanlalin.model.InitializePaymentResponse;
import net.lanlalin.model.UpdatePaymentResponse;
import net.lanlalin.model.UserSubscriptions;
import java.util.Set;
import net.lanlalin.model.Survey;
import net.lanlalin.model.SurveyResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestProcessor {
	
	/**
	 * Log tag for the Logger calls in this class; many methods also log through Log.d with their
	 * own literal tags, which this value does not affect.
	 */
	private static final String TAG = RequestProcessor.class.getSimpleName();
	/**
	 * Created lazily by getInstance and never replaced afterwards. Every caller therefore shares
	 * the instance fields below, including the retry counter. The private constructor keeps code
	 * outside the class from making a second copy.
	 */
	private static RequestProcessor instance = null;
	
	/**
	 * Subtitle URL of the movie most recently validated in checkAndUpdateDownloadedMovies. The
	 * subtitle thread started there reads this field when it runs, not a copy taken when the
	 * thread was created.
	 */
	private String srtFileUrl = null;
	
	/**
	 * FCM registration id that registerInBackground loads from preferences just before
	 * SendRegistrationIDToServer puts it in the query. It stays empty until the first background
	 * run finds a stored id.
	 */
	private static String regId = "";
	/**
	 * Retry counter shared by updatePaymentApiRequest, updatePermissionStatusRequest and all three
	 * updateMovieStatusRequest overloads. Each of them increments it and calls itself again on
	 * failure, then queues the URL in DBStore and resets it to zero once its limit is reached.
	 * Because the field is shared, a count left behind by one method uses up part of the next
	 * method's retries.
	 */
	private int updatePaymentFailCount = 0;
	private RequestProcessor() {}

	/**
	 * Creates the shared instance on first use and returns the same object on every later call.
	 */
	public static RequestProcessor getInstance() {
		if(instance == null) {
			instance = new RequestProcessor();
		}
		return instance;
	}
	
	/**
	 * Refreshes movie and theater data when it was never loaded or is older than the threshold.
	 * @param context
	 */
	private void checkAndUpdateData(Context context){
		// Written with the current time by updateTheatersParts and updateTheaters just before they
		// parse a reply. Zero means no refresh has ever been recorded on this device.
		long lastUpdateTime = Utility.getLongValueFromSharedPrefernce(
				context, "lanlalin:update_time_key");
		// Preference keys are case-sensitive strings, so this key's spelling, including the
		// capital L, must match its writers exactly. Login stores the user name here in encrypted
		// form, and that stored form is what the refresh below receives as the user key.
		String userEmail = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:username_key");
				
		// A stored value of zero or below, including an absent key, falls back to the default set
		// below.
		long contentUpdateThresholdTime = Utility.getLongValueFromSharedPrefernce(context,
				"@lanlalin:content_update_theashold_key");
		// default threshold: two hours
		if(contentUpdateThresholdTime  <= 0){
			// 1000 * 60 * 60 * 2 = 7,200,000 ms. With a refresh recorded at time T, a call at T +
			// 3 h sees 10,800,000 ms elapsed, which exceeds the threshold and triggers a refresh;
			// a call at T + 1 h sees 3,600,000 ms and keeps the cached data.
			contentUpdateThresholdTime = 1000 * 60 * 60 * 2;
		}
		
		if(lastUpdateTime > 0){
			Log.d("IMAGE", "last update time greater then 0");
			// The comparison is strict, so at exactly the threshold the cached data is still used.
			if(System.currentTimeMillis()-lastUpdateTime > contentUpdateThresholdTime){
				Log.d("IMAGE", "difffff is greater");
				updateMovieAndTheaterData(context, userEmail);
			}
		}
		else {
			Log.d("IMAGE", "last update time lessssssss then 0");
			// No refresh has been recorded yet, so the refresh runs unconditionally.
			// updateMovieAndTheaterData can return null when neither a current nor a saved
			// location exists; this caller ignores the result either way.
			updateMovieAndTheaterData(context, userEmail);
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param sortBy
	 * @return
	 */
	public ArrayList<MoviePost> getSortedMovieList(Context context, int sortBy){
		// The refresh runs synchronously and can block on several network requests when the data
		// is stale, so callers must be off the main thread. The list is then read from the DB
		// whether or not the refresh worked, so a failed refresh still returns the last stored
		// movies.
		checkAndUpdateData(context);
		return getSortedListFromDB(context, sortBy);
	}
	
	/**
	 * Registers the device again only when a registration id is already stored.
	 * @param context
	 */
	public static void registerDevice(Context context){
		// An absent or empty stored FCM id skips registration entirely. RegisterDeviceWithGCM then
		// adds a connectivity check on top of this one.
		String previousRegId = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:device_registration_fcm");
		if(previousRegId != null && previousRegId.length() > 0){
			RegisterDeviceWithGCM(context);
		} 
	}

	public void updateRegisterOnServer(Context context){
		// Skips the stored-id check done by registerDevice; registerInBackground checks the id
		// again before sending anything.
		RegisterDeviceWithGCM(context);
	}
	
	/**
	 * 
	 * @param URLName
	 * @return
	 */
	public static boolean fileExists(String URLName){
		try {
			// setFollowRedirects is a static, process-wide switch on HttpURLConnection. It
			// therefore also stops redirects for every connection opened later, including those in
			// downloadSyncMp3 and downloadSrtFile. Here it means a redirected URL answers with a
			// 3xx code and is reported as missing.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			// HEAD asks for headers only, so the file body is not transferred.
			con.setRequestMethod("HEAD");
			// Only 200 counts as present; 204, 206 or any 3xx or 4xx code returns false.
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A malformed URL, DNS failure or timeout is reported as a missing file rather than
			// thrown to the caller.
			return false;
		}
	}
	
	/**
	 * 
	 * @param URLName
	 * @return
	 */
	private static String getFileETag(String URLName){
		try {
			// Same process-wide redirect switch as in fileExists.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			// The ETag is taken only from a 200 answer. Its header value keeps the surrounding
			// quotes, which downloadSyncMp3 strips before comparing it with a local MD5.
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
				Log.d("[TET]", "Http response code ok");
				// getHeaderField returns null when the server sends no ETag, so callers must
				// handle null on the success path as well as on failure.
				return con.getHeaderField("ETag");
			}else{
				Log.d("[TET]", "Http response code Fail: "+ con.getResponseCode());
				return null;
			}
		}
		catch (Exception e) {
			Log.d("[TET]", "Http response exception");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param sortBy
	 * @return
	 */
	public ArrayList<MoviePost> getSortedListFromDB(Context context, int sortBy){
		ArrayList<MoviePost> list = null;
		// Codes map to DB orderings: 2001 rating, 2002 MPA rating, 2003 language, 2004
		// alphabetical, 2006 genre and 2007 release date. Any other value, for example 2005, takes
		// the default branch and gets the release-date order.
		switch (sortBy) {
		case 2002:
			list = DBStore.getInstance(context).getMovieListSortedByMpaRating();
			break;
		case 2001:
			list = DBStore.getInstance(context).getMovieListSortedByRating();
			break;
		case 2006:
			list = DBStore.getInstance(context).getMovieListSortedByGenere();
			break;
		case 2003:
			list = DBStore.getInstance(context).getMovieListSortedByLanguage();
			break;
		case 2007:
			list = DBStore.getInstance(context).getMovieListSortedByReleaseDate();
			break;
		case 2004:
			list = DBStore.getInstance(context).getMovieListSortedByAlphabetically();
			break;
		default:
			list = DBStore.getInstance(context).getMovieListSortedByReleaseDate();
			break;
		}
		return list;
	}

	/**
	 * 
	 * @param context
	 */
	private void deleteDownloadedData(Context context){
		// Removes the files of every downloaded movie and then their DB rows. userSignUpRequest
		// calls this before storing a newly activated user.
		ArrayList<MoviePost> list = DBStore.getInstance(context).getDownloadedMovieList();
		if(list != null && list.size() > 0){
			for(MoviePost movie : list){
				// File.length() returns 0 for a path that does not exist, so each guard below
				// skips missing files without error.
				File audioFile = new File(movie.getNativePath());
				File indexFile = new File(movie.getIndexPath());
				File srtFilePath = new File(movie.getSrtFilePath());
				// Rebuilt from the movie id and language instead of read from the DB. For id 42
				// and language es it gives <filesDir>/synctrack_42_es.mp3.
				String sTrackFilePath = context.getFilesDir().getPath()+"/synctrack_"+movie.getId()+"_"+movie.getMovieDownloadedLanguage()+".mp3";
				File sTrackFile = new File(sTrackFilePath);
				if(srtFilePath.length() > 0){
					Utility.deleteAudioFromDevice(srtFilePath);
				}
				if(audioFile.length() > 0){
					Utility.deleteAudioFromDevice(audioFile);
				}
				if(indexFile.length() > 0 ){
					Utility.deleteAudioFromDevice(indexFile);
				}
				if(sTrackFile.length() > 0){
					Utility.deleteAudioFromDevice(sTrackFile);
				}
			}
			// Rows are removed only after every file in the list has been handled, and only when
			// the list was non-empty.
			DBStore.getInstance(context).deleteDownloadedMovies(list);
		}
	}
	
	/**
	 * Posts the device id and e-mail to the call endpoint and maps the reply onto
	 * SubscriptionResponse. It uses the same parse-or-error pattern as the rest of the class.
	 */
	public SubscriptionResponse callUser(Context context, String userEmail) {
		SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
		
		List params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
		params.add(new BasicNameValuePair("user_email", userEmail));
		
		String url = "https://admin.app-backend.example/api/user/make_call/";
		DownloadResponse response = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, null, context);
		// RestClient signals success with response code 0. Any other code is a transport or HTTP
		// failure and is reported with http_error_msg without reading the body.
		if(response.getResponseCode() == 0){
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: "+response.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			// A new mapper is created per call, so nothing is cached between requests.
			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			try {
				// On success the pre-built object is replaced by the mapped one. Jackson's
				// JsonParseException and JsonMappingException both extend IOException, so the
				// specific catches must come first or the code will not compile. Each failure
				// keeps the empty object and marks it with status error.
				subscriptionResponse = mapper.readValue(response.getdownloadResponse(), SubscriptionResponse.class);
			} catch (JsonParseException e) {
				subscriptionResponse.setStatus("error");
				subscriptionResponse.setError(context.getResources().getString(R.string.parsing_fail_error));
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			} catch (JsonMappingException e) {
				subscriptionResponse.setStatus("error");
				subscriptionResponse.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			} catch (IOException e) {
				subscriptionResponse.setStatus("error");
				subscriptionResponse.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			}
		}else {
			subscriptionResponse.setStatus("error");
			subscriptionResponse.setError(context.getResources().getString(R.string.http_error_msg));
		}
		return subscriptionResponse;
	}
	
	
	/**
	 * 
	 * @param context
	 * @param user_email
	 * @param phone_number
	 * @return SubscriptionResponse
	 */

	public SubscriptionResponse validateSignin(Context context, String user_email, String phone_number){
		// Asks the server to resend the one-time password for this e-mail and phone, and also
		// sends device, OS and build details.
		SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
		List params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
		params.add(new BasicNameValuePair("user_email", user_email));
		// Remove () & - and " "
		phone_number = phone_number.replace("(","").replace(")","").replace("-","").replace(" ","");
		// URL conversion of + sign
		phone_number = phone_number.replace("+","%2B");
		// After the removals and the plus conversion, "+1 (555) 010-2000" is sent as
		// "%2B15550102000". phone_number must be non-null, or the replace calls throw
		// NullPointerException.
		params.add(new BasicNameValuePair("te_user_mobile", "" + phone_number));

		params.add(new BasicNameValuePair("device_manufacturer", "" + android.os.Build.MANUFACTURER));
		params.add(new BasicNameValuePair("device_model", "" + android.os.Build.MODEL));
		// Sent as "release,sdk", for example "13,33".
		params.add(new BasicNameValuePair("os_version", "" + android.os.Build.VERSION.RELEASE + "," + android.os.Build.VERSION.SDK_INT));
		params.add(new BasicNameValuePair("device_os", "android"));

		String build_version = "";
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The value carries a leading space, so version 2.1 is sent as " 2.1".
			build_version = " " + pInfo.versionName;
			params.add(new BasicNameValuePair("build_version", build_version));
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail; if it does, the version is
			// sent as "0".
			params.add(new BasicNameValuePair("build_version", "0"));
		}

		String url = "https://admin.app-backend.example/api/user/resend_otp/";
		DownloadResponse response = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, null, context);
		if(response.getResponseCode() == 0){
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: "+response.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			try {
				subscriptionResponse = mapper.readValue(response.getdownloadResponse(), SubscriptionResponse.class);
			} catch (JsonParseException e) {
				subscriptionResponse.setStatus("error");
				subscriptionResponse.setError(context.getResources().getString(R.string.parsing_fail_error));
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			} catch (JsonMappingException e) {
				subscriptionResponse.setStatus("error");
				subscriptionResponse.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			} catch (IOException e) {
				subscriptionResponse.setStatus("error");
				subscriptionResponse.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			}
		}else {
			subscriptionResponse.setStatus("error");
			subscriptionResponse.setError(context.getResources().getString(R.string.http_error_msg));
		}
		
		return subscriptionResponse;
	}

    /**
     *
     * @param context
     * @param user_email
     * @param opt
     * @return
     */

    public SubscriptionResponse verifyUser(Context context, String user_email, String opt){
        // Checks the one-time password, passed as opt, for the user identified by e-mail.
        SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
        List params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
        params.add(new BasicNameValuePair("user_email", user_email));
        params.add(new BasicNameValuePair("otp", opt));
        String url = "https://admin.app-backend.example/api/user/verify_otp/";
        DownloadResponse response = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, null, context);
        if(response.getResponseCode() == 0){
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: "+response.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                subscriptionResponse = mapper.readValue(response.getdownloadResponse(), SubscriptionResponse.class);
            } catch (JsonParseException e) {
                subscriptionResponse.setStatus("error");
                subscriptionResponse.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (JsonMappingException e) {
                subscriptionResponse.setStatus("error");
                subscriptionResponse.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (IOException e) {
                subscriptionResponse.setStatus("error");
                subscriptionResponse.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            }
        }else {
            subscriptionResponse.setStatus("error");
            subscriptionResponse.setError(context.getResources().getString(R.string.http_error_msg));
        }
        return subscriptionResponse;
    }


	/**
	 * 
	 * @param context
	 * @param signUpResponse
	 * @param opt
	 * @return SubscriptionResponse
	 */

    public SubscriptionResponse verifyUser(Context context, SignUpResponse signUpResponse, String opt){
        SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
        // Without sign-up data there is no user id to verify, so the method returns an error
        // before any network traffic.
        if(signUpResponse == null){
            subscriptionResponse.setStatus("error");
            subscriptionResponse.setError(context.getResources().getString(R.string.sign_up_details_error_msg));
            return subscriptionResponse;
        }
        List params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
        // This overload identifies the user by the numeric id from sign-up instead of the e-mail
        // used by the other verifyUser.
        params.add(new BasicNameValuePair("user_id", "" + signUpResponse.getUser_id()));
        params.add(new BasicNameValuePair("otp", opt));
        String url = "https://admin.app-backend.example/api/user/verify_otp/";
        DownloadResponse response = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, null, context);
        if(response.getResponseCode() == 0){
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: "+response.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                subscriptionResponse = mapper.readValue(response.getdownloadResponse(), SubscriptionResponse.class);
            } catch (JsonParseException e) {
                subscriptionResponse.setStatus("error");
                subscriptionResponse.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (JsonMappingException e) {
                subscriptionResponse.setStatus("error");
                subscriptionResponse.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (IOException e) {
                subscriptionResponse.setStatus("error");
                subscriptionResponse.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            }
        }else {
            subscriptionResponse.setStatus("error");
            subscriptionResponse.setError(context.getResources().getString(R.string.http_error_msg));
        }
        return subscriptionResponse;
    }


	/**
	 * 
	 * @param context
	 * @param usedDetails used for registration and login
	 * @return
	 */
	public SignUpResponse userRegisterRequest(Context context, LoginDetail usedDetails){
		// Registration takes two requests: generateNonce first, then the register call carrying
		// that nonce.
		SignUpResponse response = new SignUpResponse();
		if(usedDetails == null){
			response.setStatus("error");
			response.setError(context.getResources().getString(R.string.sign_up_details_error_msg));
			return response;
		}
		
		NonceResponse nonceResponse = generateNonce(context);
		// generateNonce returns null when the body is the JSON literal null, because readValue
		// maps that to null; that case gets nonce_error_msg. Any other nonce failure passes its
		// own error text through.
		if(nonceResponse == null || "error".equalsIgnoreCase(nonceResponse.getStatus())){
			response.setStatus("error");
			if(nonceResponse == null){
				response.setError(context.getResources().getString(R.string.nonce_error_msg));
			}else{
				response.setError(nonceResponse.getError());
			}
		}else{
			List params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("nonce", nonceResponse.getNonce()));
			params.add(new BasicNameValuePair("user_pass", usedDetails.getUser_pass()));
			params.add(new BasicNameValuePair("first_name", usedDetails.getFirst_name()));
			params.add(new BasicNameValuePair("last_name", usedDetails.getLast_name()));
			params.add(new BasicNameValuePair("username", usedDetails.getUsername()));
			params.add(new BasicNameValuePair("email", usedDetails.getEmail()));
			params.add(new BasicNameValuePair("auth_type", usedDetails.getAuth_type()));
			params.add(new BasicNameValuePair("device_id", usedDetails.getDevice_id()));
			params.add(new BasicNameValuePair("info_share_consent","1"));
			
			// Both coordinates must be non-zero, so a point exactly on the equator or the prime
			// meridian is registered without a location.
			if(usedDetails.getLatitude() != 0 && usedDetails.getLongitude() != 0){
				params.add(new BasicNameValuePair("latitude", ""+usedDetails.getLatitude()));
				params.add(new BasicNameValuePair("longitude", ""+usedDetails.getLongitude()));
			}


			// Must be non-null. It gets the same normalization as in validateSignin.
			String phone_number = usedDetails.getTe_user_mobile();
			// Remove () & - and " "
			phone_number = phone_number.replace("(","").replace(")","").replace("-","").replace(" ","");
			// URL conversion of + sign
			phone_number = phone_number.replace("+","%2B");
			params.add(new BasicNameValuePair("te_user_mobile", "" + phone_number));
			params.add(new BasicNameValuePair("device_manufacturer", "" + android.os.Build.MANUFACTURER));
			params.add(new BasicNameValuePair("device_model", "" + android.os.Build.MODEL));
			params.add(new BasicNameValuePair("os_version", "" + android.os.Build.VERSION.RELEASE + "," + android.os.Build.VERSION.SDK_INT));
			params.add(new BasicNameValuePair("device_os", "android"));
			// Get Application build version
			String build_version = "";
			PackageInfo pInfo;
			try {
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				build_version = " " + pInfo.versionName;
				params.add(new BasicNameValuePair("build_version", build_version));
			} catch (PackageManager.NameNotFoundException e) {
				params.add(new BasicNameValuePair("build_version", "0"));
			}



			params.add(new BasicNameValuePair("device_id", ""+Utility.getDeviceID(context)));
			params.add(new BasicNameValuePair("preferred_language",usedDetails.getPreferred_language()));
			
			String url = "https://admin.app-backend.example/api/user/register_user/";
			// The user name goes in the RestClient argument slot that other calls fill with a
			// cookie, e-mail or stored user key.
			DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, usedDetails.getUsername(), context);
			if(downloadResponse.getResponseCode() == 0){
				Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "Response: "+downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
				try {
					// Replacing the object here means a parsed error reply is returned with the
					// server's own status and error fields.
					response = mapper.readValue(downloadResponse.getdownloadResponse(), SignUpResponse.class);
				} catch (JsonParseException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(R.string.parsing_fail_error));
					Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				} catch (JsonMappingException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
					Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				} catch (IOException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
					Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				}
			}else {
				response.setStatus("error");
				response.setError(context.getResources().getString(R.string.http_error_msg));
			}
		}
		return response;
	}
	
    


    /**
     * Activates an account after verification. It first starts device registration (asynchronous)
     * and fetches the preferred-language list (synchronous, stored in the DB), then posts the
     * activation. On an ok reply it wipes the previous user's downloads, stores the new user and
     * saves the encrypted credentials and cookie that later calls read.
     */
    public SignUpResponse userSignUpRequest(Context context, LoginDetail loginDetail) {
        registerDevice(context);
        getPreferedLanguage(context);
        SignUpResponse responseObject = new SignUpResponse();
        if (loginDetail != null) {
            List<BasicNameValuePair> queryStringPairs = new ArrayList<BasicNameValuePair>();
            queryStringPairs.add(new BasicNameValuePair("user_id", "" + loginDetail.getId()));
            queryStringPairs.add(new BasicNameValuePair("device_id", "" + Utility.getDeviceID(context)));
            queryStringPairs.add(new BasicNameValuePair("terms_agreed", "true"));
            queryStringPairs.add(new BasicNameValuePair("privacy_policy_agreed", "true"));
            // String concatenation turns a null city, state or country into the text "null"
            // instead of leaving the field out.
            queryStringPairs.add(new BasicNameValuePair("city", "" + loginDetail.getCity()));
            queryStringPairs.add(new BasicNameValuePair("state", "" + loginDetail.getState()));
            queryStringPairs.add(new BasicNameValuePair("country", "" + loginDetail.getCountry()));
            DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest("https://api.service.example/api/user/activate_user/", queryStringPairs, loginDetail.getUsername(), context);
            if (downloadResponse.getResponseCode() == 0) {
                Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
                try {
                    responseObject = mapper.readValue(downloadResponse.getdownloadResponse(), SignUpResponse.class);
                    // Only an ok status changes local state; any other status is returned as
                    // parsed.
                    if ("ok".equalsIgnoreCase(responseObject.getStatus())) {
                        //deleting old record from DB.
                        deleteDownloadedData(context);
                        // add user detail in DB.
                        DBStore.getInstance(context).addUserDataInDB(loginDetail);
                        // A failure while encrypting or saving is only logged. Keys written before
                        // the failing one stay saved, the rest keep their previous values, and the
                        // method still returns the ok reply.
                        try {
                            // saving data to local storage
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:sign_in_type_key", CustomViewDataHelper.encrypt("<encryption-key>", loginDetail.getAuth_type()));
                            // Each value passes through CustomViewDataHelper.encrypt before
                            // storage. Readers such as addRateAndReview and updateProfile send the
                            // cookie in this stored form.
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:username_key", CustomViewDataHelper.encrypt("<encryption-key>", loginDetail.getUsername()));
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:password_key", CustomViewDataHelper.encrypt("<encryption-key>", loginDetail.getUser_pass()));
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:cookie_key", CustomViewDataHelper.encrypt("<encryption-key>", responseObject.getCookie()));
                        } catch (Exception e) {
                            Logger.log(TAG, "Saving login details failed :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                        }
                    }
                    // The success path returns here, so only the catch branches fall through to
                    // the final return.
                    return responseObject;
                } catch (JsonParseException e) {
                    responseObject.setStatus("error");
                    responseObject.setError(context.getResources().getString(R.string.parsing_fail_error));
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                } catch (JsonMappingException e) {
                    responseObject.setStatus("error");
                    responseObject.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                } catch (IOException e) {
                    responseObject.setStatus("error");
                    responseObject.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                }
            } else {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.http_error_msg));
            }
        } else {
            responseObject.setStatus("error");
            responseObject.setError(context.getResources().getString(R.string.sign_up_details_error_msg));
        }
        return responseObject;
    }

    /**
     * Ads update
     */
    private AdvertisementRespose getAdvertisement(Context context, String locationDetails) {
        StringBuilder url = new StringBuilder("https://api.service.example/api/").append("get_ads_by_location/?latitude=");
        AdvertisementRespose responseObject = new AdvertisementRespose();
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(url.toString(), locationDetails, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                responseObject = mapper.readValue(downloadResponse.getdownloadResponse(), AdvertisementRespose.class);
                // readValue gives null for a body that is the JSON literal null, and that null is
                // then returned. On an ok reply the ads table is cleared before the insert, so an
                // ok reply with no posts leaves no stored ads.
                if (responseObject != null && "ok".equalsIgnoreCase(responseObject.getStatus())) {
                    DBStore.getInstance(context).clearAdsTable();
                    ArrayList<Advertisement> ads = responseObject.getPosts();
                    if (ads != null && ads.size() > 0) {
                        boolean response = DBStore.getInstance(context).addAdvertisementInDB(ads);
                        // A failed insert downgrades the parsed ok status to error with
                        // database_error_msg.
                        if (!response) {
                            responseObject.setStatus("error");
                            responseObject.setError(context.getResources().getString(R.string.database_error_msg));
                        }
                    }
                }
                return responseObject;
            } catch (JsonParseException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (JsonMappingException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (IOException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            }
        } else {
            responseObject.setStatus("error");
            responseObject.setError(context.getResources().getString(R.string.http_error_msg));
        }
        return responseObject;
    }

    /**
     * Subscription update
     */
    private SubscriptionResponse updateSubscription(Context context, String cookie) {
        // nopaging=1 asks for every subscription post in a single reply.
        StringBuilder url = new StringBuilder("https://api.service.example/api/").append("get_posts/?nopaging=1&post_type=subscription");
        SubscriptionResponse responseObject = new SubscriptionResponse();
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(url.toString(), cookie, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                responseObject = mapper.readValue(downloadResponse.getdownloadResponse(), SubscriptionResponse.class);
                // Same clear-then-insert pattern as getAdvertisement: an ok reply replaces every
                // stored subscription, and an empty list leaves none.
                if (responseObject != null && "ok".equalsIgnoreCase(responseObject.getStatus())) {
                    DBStore.getInstance(context).clearSubscriptionTable();
                    ArrayList<SubscriptionPost> subs = responseObject.getPosts();
                    if (subs != null && subs.size() > 0) {
                        boolean response = DBStore.getInstance(context).addSubscriptionInDB(subs);
                        if (!response) {
                            responseObject.setStatus("error");
                            responseObject.setError(context.getResources().getString(R.string.database_error_msg));
                        }
                    }
                }
                return responseObject;
            } catch (JsonParseException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (JsonMappingException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (IOException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            }
        } else {
            responseObject.setStatus("error");
            responseObject.setError(context.getResources().getString(R.string.http_error_msg));
        }
        return responseObject;
    }

    /**
     * Movie update
     */
    private void updateMovie(Context context, TheaterResponse theaterResponse, String cookie) {
        // The timestamps logged before and after the clear show how long emptying the table takes.
        Logger.log(TAG, "Movie DB CLEAR START TIME " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        // The whole movie table is emptied before inserting, so movies missing from this response
        // disappear from the DB.
        DBStore.getInstance(context).clearMovieDataTable();
        Logger.log(TAG, "Movie DB CLEAR END TIME " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        ArrayList<MoviePost> moviePosts = theaterResponse.getMovies();
        if (moviePosts != null && moviePosts.size() > 0) {
            DBStore.getInstance(context).addMovieInDB(moviePosts, cookie);
        }
    }

    /**
     * Movie parts update
     */
    private void updateMovieParts(Context context, TheaterResponse theaterResponse, String cookie) {
        Logger.log(TAG, "Movie DB CLEAR START TIME " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        // Parts-table counterpart of updateMovie and the one used by
        // updateMovieAndTheaterDataParts; the same clear-then-insert rule applies.
        DBStore.getInstance(context).clearMovieDataPartsTable();
        Logger.log(TAG, "Movie DB CLEAR END TIME " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        ArrayList<MoviePost> moviePosts = theaterResponse.getMovies();
        if (moviePosts != null && moviePosts.size() > 0) {
            DBStore.getInstance(context).addMoviePartInDB(moviePosts, cookie);
        }
    }


    private void updateMovieMeta(Context context, TheaterResponse theaterResponse, String cookie) {
        // Unlike the two methods above nothing is cleared here: existing part rows are updated
        // with the metadata fetched by updateMoviePartTwo.
        ArrayList<MoviePost> moviePosts = theaterResponse.getMovies();
        if (moviePosts != null && moviePosts.size() > 0) {
            DBStore.getInstance(context).updateMoviePartInDB(moviePosts, cookie);
        }
    }

    /**
     * State City update
     */
    private boolean updateStateCity(Context context, String cookie) {
        // The country is fixed, so only that country's states are requested.
        List<BasicNameValuePair> queryStringPairs = new ArrayList<BasicNameValuePair>();
        queryStringPairs.add(new BasicNameValuePair("country", "United States"));
        CountryDetailResponse responseObject = new CountryDetailResponse();
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest("https://api.service.example/api/options/get_states/", queryStringPairs, cookie, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                responseObject = mapper.readValue(downloadResponse.getdownloadResponse(), CountryDetailResponse.class);
                // Returns true only for an ok reply with a non-empty state list whose insert
                // succeeds. The table is cleared before the insert, so an ok reply with no states
                // leaves it empty and returns false.
                if (responseObject != null && "ok".equalsIgnoreCase(responseObject.getStatus())) {
                    DBStore.getInstance(context).clearStateCityTable();
                    ArrayList<net.lanlalin.model.State> states = responseObject.getStates();
                    if (states != null && states.size() > 0) {
                        return DBStore.getInstance(context).addStateCityInDB(states);
                    }
                }
                return false;
            } catch (JsonParseException e) {
                // The error fields set in these catch branches belong to a local object that is
                // not returned; the caller only sees false from the final return.
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (JsonMappingException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (IOException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Refreshes the FAQ cache for the current locale and returns the cached FAQs, so the result
     * comes from the DB whether or not the download worked.
     */
    public ArrayList<FaqPost> getFaqs(Context context, String cookie) {
        // The saved locale is appended to the query without encoding; an absent value appends the
        // text "null", and the DB lookup uses the same value.
        String lang = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected");
        StringBuilder url = new StringBuilder("https://api.service.example/api/get_posts/?nopaging=1&post_type=faqs&meta_key=lang&meta_value=");
        url.append(lang);
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(url.toString(), cookie, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                FaqResponse responseObject = mapper.readValue(downloadResponse.getdownloadResponse(), FaqResponse.class);
                // On a parsed reply the cached FAQs for this language are deleted and replaced,
                // even when the post list is empty.
                if (responseObject != null) {
                    DBStore.getInstance(context).deleteFaqs(lang);
                    DBStore.getInstance(context).addFaqInDB(responseObject.getPosts(), lang);
                }
            } catch (IOException e) {
            }
        }
        // The single IOException catch also covers Jackson's parse and mapping exceptions, so
        // every failure quietly falls back to whatever FAQs the DB already holds for the language.
        return DBStore.getInstance(context).getFaq(lang);
    }

    /**
     * Refreshes the stored terms-and-privacy page and returns the DB copy, so the caller sees the
     * last stored version when the download fails.
     */
    public String getTnc(Context context) {
        StringBuilder url = new StringBuilder("https://api.service.example/docs/terms-and-privacy.html");
        // cache buster
        url.append("?cb=");
        // The millisecond timestamp makes each URL unique, so no cache along the way can answer
        // with an older copy.
        url.append(System.currentTimeMillis());
        // This RestClient overload takes only the URL, with no user key or context.
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest((url.toString()));
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            String responseObject = downloadResponse.getdownloadResponse();
            // Bodies of length 0 or 1 are ignored and the cached copy is kept.
            if (responseObject != null && responseObject.length() > 1) {
                try {
                    // Delete and insert are guarded separately, so a failed delete still attempts
                    // the insert; both failures are silent.
                    DBStore.getInstance(context).deleteTnc();
                } catch (Exception e) {
                }
                try {
                    DBStore.getInstance(context).addTncInDB(responseObject);
                } catch (Exception e) {
                }
            }
        }
        return DBStore.getInstance(context).getTnc();
    }

    /**
     * Requests a nonce for the user controller's register method, matching its use in
     * userRegisterRequest. It returns null only when readValue maps a JSON null body to null.
     */
    public NonceResponse generateNonce(Context context) {
        List<BasicNameValuePair> queryStringPairs = new ArrayList<BasicNameValuePair>();
        queryStringPairs.add(new BasicNameValuePair("controller", "user"));
        queryStringPairs.add(new BasicNameValuePair("method", "register"));
        NonceResponse responseObject = new NonceResponse();
        // An empty string fills the argument slot that other calls use for a user key.
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest("https://api.service.example/api/get_nonce/", queryStringPairs, "", context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                responseObject = mapper.readValue(downloadResponse.getdownloadResponse(), NonceResponse.class);
            } catch (JsonParseException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (JsonMappingException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (IOException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            }
        } else {
            responseObject.setStatus("error");
            responseObject.setError(context.getResources().getString(R.string.http_error_msg));
        }
        return responseObject;
    }

    /**
     * Asks the server to start password recovery for the given login and maps the reply onto
     * ForgetPasswordResponse.
     */
    public ForgetPasswordResponse sendForgetPasswordRequest(Context context, String username) {
        List<BasicNameValuePair> queryStringPairs = new ArrayList<BasicNameValuePair>();
        queryStringPairs.add(new BasicNameValuePair("user_login", username));
        queryStringPairs.add(new BasicNameValuePair("user_login", username));
        ForgetPasswordResponse responseObject = new ForgetPasswordResponse();
        // The user name also goes in RestClient's third argument.
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest("https://api.service.example/api/user/retrieve_password/", queryStringPairs, username, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
                responseObject = mapper.readValue(downloadResponse.getdownloadResponse(), ForgetPasswordResponse.class);
            } catch (JsonParseException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (JsonMappingException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            } catch (IOException e) {
                responseObject.setStatus("error");
                responseObject.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
            }
        } else {
            responseObject.setStatus("error");
            responseObject.setError(context.getResources().getString(R.string.http_error_msg));
        }
        return responseObject;
    }



	

	/**
	 * Posts a comment with a rating for the given show, sending the stored session cookie as a
	 * form field. On success it writes the server's comment id and an author built from the stored
	 * login into the caller's movieComment, so that object is changed in place.
	 */
	public ReviewResponse addRateAndReview(Context context, long show_id,
			MovieComment movieComment, boolean isReply)
 {

		DownloadResponse rateAndReviewResponse = null;

		ReviewResponse reviewResponse = new ReviewResponse();

		String cookiekey = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:cookie_key");
		// An absent or empty cookie means there is no session; the request is skipped and
		// invalid_cookie_error is returned.
		if (cookiekey != null && cookiekey.length() > 0) {

			String url = "https://admin.service.example/api/user/post_comment/";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cookie", cookiekey));
			params.add(new BasicNameValuePair("post_id", show_id + ""));
			params.add(new BasicNameValuePair("content", movieComment
					.getContent()));
			params.add(new BasicNameValuePair("rating", movieComment
					.getRating()));

			rateAndReviewResponse = (DownloadResponse) RestClient.getInstance()
					.makeHttpFormPostRequest(url, params,
							movieComment.getName(), context);

			// When the response code is non-zero nothing is set on reviewResponse, so callers
			// receive the freshly built object with its default fields.
			if (rateAndReviewResponse.getResponseCode() == 0) {
				Logger.log(TAG, "HTTP Request Successful ", LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", LogLevel.LOGGING_LEVEL_DEBUG);
				String response = rateAndReviewResponse.getdownloadResponse();
				Logger.log(TAG, "Response: " + response, LogLevel.LOGGING_LEVEL_DEBUG);

				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();

				try {
					 reviewResponse = mapper.readValue(
							rateAndReviewResponse.getdownloadResponse(),
							ReviewResponse.class);
					 movieComment.setComment_id(reviewResponse.getComment_id());
					 
					 DBStore db = DBStore.getInstance(context);
						// The author's names come from the stored login row, not from the reply.
						LoginDetail logInDetail = db.getUserLogInDetail();
						
					 CommentAuthor author = new CommentAuthor();
					 author.setFirst_name(logInDetail.getFirst_name());
					 author.setLast_name(logInDetail.getLast_name());
					 movieComment.setAuthor(author);
					 
				} catch (JsonParseException e) {
					reviewResponse.setStatus("error");
					reviewResponse
							.setError(context
									.getResources()
									.getString(R.string.parsing_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (JsonMappingException e) {
					reviewResponse.setStatus("error");
					reviewResponse
							.setError(context
									.getResources()
									.getString(R.string.parsing_mapping_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (IOException e) {
					reviewResponse.setStatus("error");
					reviewResponse.setError(context.getResources().getString(
							R.string.parsing_IO_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				}
			}
		} else {
			reviewResponse.setStatus("error");
			reviewResponse.setError(context.getResources().getString(
					R.string.invalid_cookie_error));
		}

		return reviewResponse;
	}

	/**
	 * Updates Users profile
	 */
	public UpdateProfileResponse updateProfile(Context context,
			AssistiveParams assistiveParams, String userid) {

		// Sends the assistive settings by GET with the session cookie; it returns
		// invalid_cookie_error without a request when no cookie is stored.
		DownloadResponse updateProfileResponse = null;

		String cookiekey = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:cookie_key");

		UpdateProfileResponse response = new UpdateProfileResponse();

		if (cookiekey != null && cookiekey.length() > 0) {

			StringBuilder urlbuilder = new StringBuilder(
					"https://admin.service.example/api/user/update_user_profile/");

			try {
				// Only the cookie is URL-encoded. Every Java platform must support UTF-8, so the
				// catch below is not expected to run.
				urlbuilder.append("?cookie=" + URLEncoder.encode(cookiekey,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// These values only have spaces turned into %20; other reserved characters such as &
			// or = enter the query as they are. Each getter must return non-null.
			urlbuilder.append("&f_375=" + assistiveParams.getF_375().replace(" ", "%20"));
			urlbuilder.append("&f_750=" + assistiveParams.getF_750().replace(" ", "%20"));
			urlbuilder.append("&f_1250=" + assistiveParams.getF_1250().replace(" ", "%20"));
			urlbuilder.append("&f_2250=" + assistiveParams.getF_2250().replace(" ", "%20"));
			urlbuilder.append("&f_4500=" + assistiveParams.getF_4500().replace(" ", "%20"));

			// The user id goes in RestClient's third argument.
			updateProfileResponse = (DownloadResponse) RestClient.getInstance()
					.makeHttpGetRequest(urlbuilder.toString(), userid, context);

			if (updateProfileResponse.getResponseCode() == 0) {
				Logger.log(TAG, "HTTP Request Successful ", LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", LogLevel.LOGGING_LEVEL_DEBUG);
				String response1 = updateProfileResponse.getdownloadResponse();
				Logger.log(TAG, "Response: " + response1, LogLevel.LOGGING_LEVEL_DEBUG);

				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();

				try {
					response = mapper.readValue(
							updateProfileResponse.getdownloadResponse(),
							UpdateProfileResponse.class);

				} catch (JsonParseException e) {
					response.setStatus("error");
					response.setError(context
							.getResources()
							.getString(R.string.parsing_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (JsonMappingException e) {
					response.setStatus("error");
					response.setError(context
							.getResources()
							.getString(R.string.parsing_mapping_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (IOException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(
							R.string.parsing_IO_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				}
			}
		} else {
			response.setStatus("error");
			response.setError(context.getResources().getString(
					R.string.invalid_cookie_error));
		}

		return response;

	}

	/**
	 * Sends the edited profile as query parameters on a GET, appending each optional field only
	 * when it is non-null. After a parsed reply it refreshes the local subscription preferences
	 * from that reply.
	 */
	public UpdateProfileResponse updateProfile(Context context,
			UserProfile userProfile, String userid) {

		DownloadResponse updateProfileResponse = null;

		String cookiekey = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:cookie_key");

		UpdateProfileResponse response = new UpdateProfileResponse();

		if (cookiekey != null && cookiekey.length() > 0) {

			StringBuilder urlbuilder = new StringBuilder(
					"https://admin.service.example/api/user/update_user_data/");

			try {
				urlbuilder.append("?cookie="+ URLEncoder.encode(cookiekey,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
			if (userProfile.getFirst_name() != null)
				urlbuilder.append("&first_name=" + userProfile.getFirst_name().replace(" ", "%20"));
			if (userProfile.getLast_name() != null)
				urlbuilder.append("&last_name=" + userProfile.getLast_name().replace(" ", "%20"));

			if (userProfile.getEmail() != null)
				urlbuilder.append("&email=" + userProfile.getEmail().replace(" ", "%20"));

			// Sent on every request, with no null check.
			urlbuilder.append("&info_share_consent=" + userProfile.getInfo_share_consent() + "");

			if (userProfile.getPreferred_language() != null)
				urlbuilder.append("&preferred_language=" + userProfile.getPreferred_language().replace(" ", "%20"));

			if (userProfile.getCountry() != null)
				urlbuilder.append("&country=" + userProfile.getCountry().replace(" ", "%20"));

			if (userProfile.getState() != null)
				urlbuilder.append("&state=" + userProfile.getState().replace(" ", "%20"));

			if (userProfile.getCity() != null)
				urlbuilder.append("&city=" + userProfile.getCity().replace(" ", "%20"));

			if (userProfile.getTe_user_mobile() != null)
				urlbuilder.append("&te_user_mobile=" + userProfile.getTe_user_mobile().replace(" ", "%20"));

			// Both coordinates must be non-zero for the pair to be sent.
			if (userProfile.getLatitude() != 0.0 && userProfile.getLongitude() != 0.0)
				urlbuilder.append("&latitude=" + userProfile.getLatitude() + "&longitude="+ userProfile.getLongitude());

			updateProfileResponse = (DownloadResponse) RestClient.getInstance()
					.makeHttpGetRequest(urlbuilder.toString(), userid, context);

			if (updateProfileResponse.getResponseCode() == 0) {
				Logger.log(TAG, "HTTP Request Successful ", LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", LogLevel.LOGGING_LEVEL_DEBUG);
				String response1 = updateProfileResponse.getdownloadResponse();
				Logger.log(TAG, "Response: " + response1, LogLevel.LOGGING_LEVEL_DEBUG);

				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();

				try {
					response = mapper.readValue(
							updateProfileResponse.getdownloadResponse(),
							UpdateProfileResponse.class);
					
					// If the reply carries no subscriptions, updateUserSubscription resets every
					// stored subscription value to zero.
					updateUserSubscription(context,response.getUser_subscriptions());

				} catch (JsonParseException e) {
					response.setStatus("error");
					response.setError(context
							.getResources()
							.getString(R.string.parsing_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (JsonMappingException e) {
					response.setStatus("error");
					response.setError(context
							.getResources()
							.getString(R.string.parsing_mapping_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (IOException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(
							R.string.parsing_IO_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				}
			}
		} else {
			response.setStatus("error");
			response.setError(context.getResources().getString(
					R.string.invalid_cookie_error));
		}

		return response;

	}

	/**
	 * Sends the chosen language with the stored user key. Unlike the profile updates it does not
	 * check for a session cookie, and the language is appended to the URL without encoding.
	 */
	public UpdateProfileResponse updatePreferedLanguage(Context context,
			String language) {

		DownloadResponse updateProfileResponse = null;

		String userid = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:username_key");

		UpdateProfileResponse response = new UpdateProfileResponse();

		
			
		String url = "https://admin.service.example/api/user/update_user_preferred_language/";
		url = url + "?preferred_language=" + language;
			

		updateProfileResponse = (DownloadResponse) RestClient.getInstance()
					.makeHttpGetRequest(url, userid, context);

			if (updateProfileResponse.getResponseCode() == 0) {
				Logger.log(TAG, "HTTP Request Successful ", LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", LogLevel.LOGGING_LEVEL_DEBUG);
				String response1 = updateProfileResponse.getdownloadResponse();
				Logger.log(TAG, "Response: " + response1, LogLevel.LOGGING_LEVEL_DEBUG);

				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();

				try {
					response = mapper.readValue(
							updateProfileResponse.getdownloadResponse(),
							UpdateProfileResponse.class);

					updateUserSubscription(context,response.getUser_subscriptions());
					
				} catch (JsonParseException e) {
					response.setStatus("error");
					response.setError(context
							.getResources()
							.getString(R.string.parsing_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (JsonMappingException e) {
					response.setStatus("error");
					response.setError(context
							.getResources()
							.getString(R.string.parsing_mapping_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (IOException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(
							R.string.parsing_IO_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				}
			}

		return response;

	}

	

	/**
	 * Downloads a properties file of preferred languages, parses it with Properties.load and
	 * stores the pairs in the DB. Every failure returns an empty Properties and leaves the DB
	 * untouched.
	 */
	public Properties getPreferedLanguage(Context context) {

		Properties authorCodeTypes = new Properties();
		DownloadResponse downloadResponse = null;

		try {

	
			downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(
					"https://admin.service.example/preferred-languages.properties", "", context);
			if (downloadResponse != null
					&& (downloadResponse.getResponseCode() == 0)) {
				// Properties.load reads key=value lines; a line such as es=Spanish becomes key es
				// with value Spanish.
				authorCodeTypes.load(new StringReader(downloadResponse
						.getdownloadResponse()));

			} else {
				return authorCodeTypes;
			}

		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so it must be caught first; both
			// end the same way.
			return authorCodeTypes;
		} catch (IOException e) {
			return authorCodeTypes;
		}
		
		DBStore db = DBStore.getInstance(context);
		db.addLanguageInDB(authorCodeTypes);

		return authorCodeTypes;

	}
	
	public void getAllLanguage(Context context) {

		Properties authorCodeTypes = new Properties();
		DownloadResponse downloadResponse = null;

		try {

	
			downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(
					"https://admin.service.example/languages.properties", "", context);
			if (downloadResponse != null
					&& (downloadResponse.getResponseCode() == 0)) {
				authorCodeTypes.load(new StringReader(downloadResponse
						.getdownloadResponse()));

			} else {
				return ;
			}

		} catch (MalformedURLException e) {
			return ;
		} catch (IOException e) {
			return ;
		}


		return ;

	}
	
	/**
	 * Asks the server whether a critical update exists, reading is_available and version_name with
	 * org.json. It returns null for any failure, so callers must check for null before reading the
	 * result.
	 */
	public CriticalResponse CheckVerison(Context context){
		
		org.json.JSONObject jobj = null;
		DownloadResponse downloadResponse = null;
		CriticalResponse cr = new CriticalResponse();
		try {

	
			downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(
					"https://admin.service.example/api/options/getcriticalversion/?os=android&critical_version=3", context);
			if (downloadResponse != null
					&& (downloadResponse.getResponseCode() == 0)) {
				Log.d("[TE-DS]", "responseeee:::"+downloadResponse.getResponseCode());
				jobj = new org.json.JSONObject(downloadResponse
						.getdownloadResponse());
				// getBoolean and getString throw JSONException when a key is missing or has the
				// wrong type; the catch-all turns that into null.
				boolean available = jobj.getBoolean("is_available");
				String version_name = jobj.getString("version_name");
				cr.setAvailable(available);
				cr.setVersionName(version_name);
				
			} else {
				// Also reached when downloadResponse is null; that call then throws, and the
				// catch-all still returns null.
				Log.d("[TE-DS]", "responseeee:::"+downloadResponse.getResponseCode());
				return null;
			}

		} 
		catch(Exception e)
		{
			return null;
		}
		return cr;
	}
	
	/**
	 * Calling service with media url to authenticate with assistive switch
	 */
	public MediaUrlAuthResponse AuthenticateMediaUrl(Context context,
			String url, String file_url, long show_id, String track_language,
			TheaterPost movieComment, long date, boolean isTrackDownload, double latitude,
			double longitude, String video_type,String mediaPlayer) {

		// Both url and file_url are required; if either is null the method returns null without a
		// request.
		if (url != null && file_url != null) {

			DownloadResponse authenticateMediaUrlResponse = null;
			// The assistive switch adds is_ada only when on; when off the parameter is left out
			// rather than sent as false.
			boolean isAssistive = Utility.getBooleanValueFromSharedPrefernce(
					context,
					"@lanlalin:assistive_switch_key");

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("file_url", file_url));

			if (isAssistive) {
				param.add(new BasicNameValuePair("is_ada", "" + isAssistive));
			}

			// Track-download requests also identify the movie and its track language.
			if (isTrackDownload) {
				
				param.add(new BasicNameValuePair("is_trackload",
						"" + isTrackDownload));

				param.add(new BasicNameValuePair("movie_id", show_id + ""));
				param.add(new BasicNameValuePair("track_language",
						track_language + ""));

			}

			// When a theater is given, the formatted show time and theater id are sent with it.
			if (movieComment != null) {

				param.add(new BasicNameValuePair("show_time", ""
						+ Utility.showtimeStamp(date)));

				param.add(new BasicNameValuePair("theater_id",
						movieComment.getId()+""));
			}

			param.add(new BasicNameValuePair("lat", latitude + ""));
			param.add(new BasicNameValuePair("lng", longitude + ""));
			
			param.add(new BasicNameValuePair("file_type", video_type+ ""));
			
			Logger.log(TAG, "Show time share " + Utility.showtimeStamp(date),LogLevel.LOGGING_LEVEL_DEBUG);

			MediaUrlAuthResponse mediaUrlAuthResponse = new MediaUrlAuthResponse();
			
			
			String getValidurl = "";
			
			// Only a mediaPlayer value of wds, in any letter case, selects the alternate endpoint;
			// null, empty and other values use the admin endpoint.
			if(mediaPlayer != null && mediaPlayer.length() > 0 && mediaPlayer.equalsIgnoreCase("wds"))
			{
				getValidurl = "https://wds.service.example/api/getValidUrl";
				
			}
			else
			{
				getValidurl = "https://admin.service.example/api/options/getValidUrl/";
			}
			
			
			
			// The caller's url goes in RestClient's third argument and true in the fourth; what
			// they control is decided inside RestClient.
			authenticateMediaUrlResponse = (DownloadResponse) RestClient.getInstance()
					.makeHttpFormPostRequest(getValidurl,param ,
							url, true, context);

			if (authenticateMediaUrlResponse.getResponseCode() == 0) {
				Logger.log(TAG, "HTTP Request Successful ", LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", LogLevel.LOGGING_LEVEL_DEBUG);
				String response = authenticateMediaUrlResponse
						.getdownloadResponse();
				Logger.log(TAG, "Response: " + response, LogLevel.LOGGING_LEVEL_DEBUG);
				String newres = "";
				try {
					// The reply body is Base64 AES ciphertext, decrypted by getNewString. If
					// decryption fails newres stays empty, and mapping an empty string throws, so
					// that failure ends up in the catch blocks below.
					newres = getNewString(response);
				} catch (Exception e) {
					e.printStackTrace();
				}

				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();

				try {
					mediaUrlAuthResponse = mapper.readValue(newres,
							MediaUrlAuthResponse.class);
				} catch (JsonParseException e) {
					mediaUrlAuthResponse.setStatus("error");
					mediaUrlAuthResponse
							.setError(context
									.getResources()
									.getString(R.string.parsing_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (JsonMappingException e) {
					mediaUrlAuthResponse.setStatus("error");
					mediaUrlAuthResponse
							.setError(context
									.getResources()
									.getString(R.string.parsing_mapping_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (IOException e) {
					mediaUrlAuthResponse.setStatus("error");
					mediaUrlAuthResponse.setError(context.getResources()
							.getString(R.string.parsing_IO_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				}

			} else {
				Logger.log("ErrorRequest", "eror Message:::: "
						+ authenticateMediaUrlResponse.getErrorMessage(),LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log("ErrorRequest",
						"eror Code:::: "
								+ authenticateMediaUrlResponse.getErrorCode(),LogLevel.LOGGING_LEVEL_DEBUG);
				// Failures are reported to a separate report endpoint with the location, error
				// message and code. The reported api_url names the admin endpoint whichever
				// endpoint was called, and the report's reply is not read.
				List<NameValuePair> errorparam = new ArrayList<NameValuePair>();
				errorparam.add(new BasicNameValuePair("lat", latitude+ ""));
				errorparam.add(new BasicNameValuePair("lng", longitude+ ""));
				errorparam.add(new BasicNameValuePair("response_dump",authenticateMediaUrlResponse.getErrorMessage()+""));
				errorparam.add(new BasicNameValuePair("api_url","https://admin.service.example/api/options/getValidUrl/"));
				errorparam.add(new BasicNameValuePair("response_code",authenticateMediaUrlResponse.getErrorCode()+""));
				DownloadResponse wdsReportingResponse = (DownloadResponse) RestClient.getInstance()
						.makeHttpFormPostRequest("https://report.service.example/watchman/update/",errorparam ,
								url, true, context);
				
				
			}

			// On a non-zero code the object returned has no status set.
			return mediaUrlAuthResponse;
		}

		return null;

	}

	
	
	/**
	 * Resolves coordinates to geographic locations on the server. After a parsed reply it stores
	 * them as the selected location under the same preference keys that updateTheatersParts writes
	 * and checkDisableLatLng reads.
	 */
	public LocationResponse getCurrentLocation(Context context,
			double latitude, double longitude) {

		DownloadResponse locationResponse = null;

		
		
		List<NameValuePair> param=new ArrayList<NameValuePair>();  
		param.add(new BasicNameValuePair("latitude", latitude+""));
		param.add(new BasicNameValuePair("longitude", longitude+""));
			
			String url = "https://admin.service.example/api/options/getGeographicLocations/";

			LocationResponse response = new LocationResponse();

			locationResponse = (DownloadResponse) RestClient.getInstance()
					.makeHttpFormPostRequest(url,param ,
							"", context);

			if (locationResponse.getResponseCode() == 0) {
				Logger.log(TAG, "HTTP Request Successful ", LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", LogLevel.LOGGING_LEVEL_DEBUG);
				String response1 = locationResponse.getdownloadResponse();
				Logger.log(TAG, "Response: " + response1, LogLevel.LOGGING_LEVEL_DEBUG);

				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();

				try {
					response = mapper.readValue(
							locationResponse.getdownloadResponse(),
							LocationResponse.class);
					
					// Saved only when mapping succeeds, so a failed lookup leaves the previous
					// selection in place.
					Utility.saveDoubleValueInSharedPrefrence(context,"lanlalin:location_selection_lat_key",latitude);
		    		Utility.saveDoubleValueInSharedPrefrence(context,"lanlalin:location_selection_lng_key",longitude);
				} catch (JsonParseException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(
									R.string.parsing_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (JsonMappingException e) {
					response.setStatus("error");
					response.setError(context
							.getResources()
							.getString(R.string.parsing_mapping_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				} catch (IOException e) {
					response.setStatus("error");
					response.setError(context.getResources().getString(
							R.string.parsing_IO_fail_error));
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(),
							LogLevel.LOGGING_LEVEL_ERROR);
				}
			}

			return response;

	
}

    /**
     * Finishes a background download. For each movie the DB lists as downloading, it verifies the
     * temporary track and index files by MD5, then either records the movie as downloaded, reports
     * it to the server and fetches its subtitles, or deletes the row and broadcasts the deletion.
     * It returns the last movie recorded during this call, or null.
     */
    public MoviePost checkAndUpdateDownloadedMovies(Context context) {

        MoviePost dowloadedMovie = null;

        DBStore dbStore = DBStore.getInstance(context);

        HashMap<Long, ArrayList<Long>> downloadingMovieIdDetail = dbStore.getDownloadingMovies(null);
        if (downloadingMovieIdDetail != null && downloadingMovieIdDetail.size() > 0) {
            for (Map.Entry<Long, ArrayList<Long>> entry : downloadingMovieIdDetail.entrySet()) {

                Long movie_id = entry.getKey();
                ArrayList<Long> movieRange = entry.getValue();
                // An entry needs at least two range values to be considered.
                if (movieRange != null && movieRange.size() > 1) {
                    // The completion flag is one global preference rather than one per movie, so
                    // every entry in the loop sees the same value.
                    boolean isDownloadingCompleted = Utility.getIntValueFromSharedPrefernce(context, "te_is_movie_download_completed") == 1;
                    if (isDownloadingCompleted) {

                        MovieInDownLoad movieDownloadingDetail = DBStore.getInstance(context).getDowloadingMovie(movie_id);

                        String trackTmpFilePath = "";
                        String indexTmpFilePath = "";
                        long start = System.currentTimeMillis();
                        Log.d("[TECOPY]", "Time to copy : " + (System.currentTimeMillis() - start));
                        try {
                            // The temporary file locations are likewise single encrypted
                            // preferences shared by all entries.
                            trackTmpFilePath = Utility.getEncryptedStringValueSF(context, "track_download_file_uri");
                            indexTmpFilePath = Utility.getEncryptedStringValueSF(context, "fpi_download_file_uri");
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }

                        // After a GeneralSecurityException the paths remain empty strings, which
                        // pass this null check; the checksum comparison then decides.
                        if (trackTmpFilePath != null && indexTmpFilePath != null) {
                            // The stored values are file URIs; removing the scheme gives plain
                            // paths for the checksum and the DB.
                            trackTmpFilePath = trackTmpFilePath.replace("file://", "");
                            indexTmpFilePath = indexTmpFilePath.replace("file://", "");
                            // Unique per attempt: movie 42 in language es gives
                            // <filesDir>/42_es_<millis>_movie_subtitles.srt.
                            final String srtFileUniqueKey = context.getFilesDir().getAbsolutePath() + "/" + movie_id + "_" + movieDownloadingDetail.getMovieDownloadingLanguage() + "_" + System.currentTimeMillis() + "_movie_subtitles.srt";
                            srtFileUrl = movieDownloadingDetail.getSrtUrl();

                            String indexFileChecksum = movieDownloadingDetail.getIndexChecksum();
                            String trackFileChecksum = movieDownloadingDetail.getTrackChecksum();
                            String resultTrackFileChecksum = Utility.getMD5Checksum(trackTmpFilePath);
                            String resultIndexFileChecksum = Utility.getMD5Checksum(indexTmpFilePath);

                            Log.d("CHECKSUMLOGS", "indexCheckSum: " + indexFileChecksum);
                            Log.d("CHECKSUMLOGS", "resultIndexCheckSum: " + resultIndexFileChecksum);
                            Log.d("CHECKSUMLOGS", "trackCheckSum: " + trackFileChecksum);
                            Log.d("CHECKSUMLOGS", "resultTrackCheckSum: " + resultTrackFileChecksum);

                            // Both expected checksums must be present and equal to the computed
                            // ones; a missing expected value marks the download invalid.
                            boolean isValidMovie = indexFileChecksum != null && indexFileChecksum.equals(resultIndexFileChecksum)
                                    && trackFileChecksum != null && trackFileChecksum.equals(resultTrackFileChecksum);

                            if (isValidMovie) {

                                // set movie data in db
                                ContentValues movieContentValues = new ContentValues();
                                movieContentValues.put("native_path", trackTmpFilePath);
                                movieContentValues.put("index_path", indexTmpFilePath);
                                movieContentValues.put("downloaded_on", System.currentTimeMillis());
                                // The subtitle path is stored before the file exists. It stays
                                // empty when the movie has no subtitle URL longer than one
                                // character.
                                if (srtFileUrl != null && srtFileUrl.length() > 1) {
                                    movieContentValues.put("set_file_path", srtFileUniqueKey);
                                } else {
                                    movieContentValues.put("set_file_path", "");
                                }
                                movieContentValues.put("status", 2);
                                DBStore.getInstance(context).updateDownloadedMovie(movieContentValues, movie_id);
                                // Reports is_downloaded through the overload that retries and then
                                // queues the URL, so this step can make several requests before
                                // returning.
                                updateMovieStatusRequest(context, movie_id.longValue(), movieDownloadingDetail.getMovieDownloadingLanguage(), "is_downloaded");

                                // The subtitle download runs on its own thread so the movie can be
                                // returned without waiting; the file may therefore be absent for a
                                // while after return.
                                Thread threadDownloadSrtFile = new Thread() {
                                    @Override
                                    public void run() {
                                        downloadSrtFile(context, srtFileUrl, srtFileUniqueKey);
                                    }
                                };

                                threadDownloadSrtFile.start();

                                // Read back from the DB after the update, so the returned object
                                // reflects the stored row.
                                dowloadedMovie = DBStore.getInstance(context).getDownloadedMovie(movie_id.longValue());


                            } else {
                                //movie is downloades but not valid
                                dbStore.deleteDownlodingFromTable(movie_id);

                                // The invalid row has just been deleted; the boolean extra asks
                                // receivers to show a message.
                                Intent intent = new Intent("net.lanlalin.MOVIE_DELETED");
                                intent.putExtra("@te_show_msg", true);
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        }

        return dowloadedMovie;
    }

    /**
     * Reports a sub-ad view with how long it was watched, then logs a plain impression through
     * uploadAdStatusServer. A failed report is queued in DBStore as its full URL. The method
     * returns true in that case too, and false only when no user is logged in or an exception
     * occurs.
     */
    public boolean uploadAMultidStatusServer(Context context, long adId, long adSubId, long seekDuration) {
        try {
            LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();

            if (loginDetail == null) {
                return false;
            }

            // ad_id is sent as adId:adSubId, for example 12:3; tstamp is the current time in
            // milliseconds.
            String serverApi = "https://adserver.example/apis/subads/?user_id=" + loginDetail.getId()
                    + "&v=2&ad_id=" + adId
                    + ":" + adSubId
                    + "&device_os=android"
                    + "&ad_shown=1&device_id=" + Utility.getDeviceID(context)
                    + "&duration="+seekDuration
                    + "&tstamp="+System.currentTimeMillis();

            APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(serverApi, loginDetail.getEmail(), context);
            // Called whatever the sub-ad report's outcome was; a failure of this second request is
            // not queued.
            uploadAdStatusServer(context, adId);
            Logger.log("TAG", "AD Response: " + adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

            if (adResponse == null || adResponse.getResponseCode() != 0) {
                DBStore.getInstance(context).addUpdateFailRequestInDB(serverApi);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Variant for a preformatted sub-ad id, which is sent verbatim with duration 0 and without the
     * extra impression call.
     */
    public boolean uploadAMultidStatusServer(Context context, String subId) {
        try {
            LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();

            if (loginDetail == null) {
                return false;
            }

            String serverApi = "https://adserver.example/apis/subads/?user_id=" + loginDetail.getId()
                    + "&v=2&ad_id=" + subId
                    + "&device_os=android"
                    + "&ad_shown=1&device_id=" + Utility.getDeviceID(context)
                    + "&duration="+0
                    + "&tstamp="+System.currentTimeMillis();

            APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(serverApi, loginDetail.getEmail(), context);
            Logger.log("TAG", "AD Response: " + adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

            if (adResponse == null || adResponse.getResponseCode() != 0) {
                DBStore.getInstance(context).addUpdateFailRequestInDB(serverApi);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Reports trailer playback for a movie with is_completed 1 or 0; failures are queued like the
     * ad reports.
     */
    public boolean uploadVideoStatusToServer(Context context, long adId, int duration, long movieId, boolean isCompleted) {
        try {
            LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();

            if (loginDetail == null) {
                return false;
            }

            String serverApi = "https://backend.example/api/analytics/trailer_analytics/?user_id=" + loginDetail.getId()
                    + "&trailer_track_id=" + adId
                    + "&device_os=android"
                    + "&device_id=" + Utility.getDeviceID(context)
                    + "&duration=" + duration
                    + "&movie_id=" + movieId;
            if (isCompleted) {
                serverApi = serverApi + "&is_completed=1";
            } else {
                serverApi = serverApi + "&is_completed=0";
            }

            APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(serverApi, loginDetail.getEmail(), context);
            Logger.log("TAG", "AD Response: " + adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

            if (adResponse == null || adResponse.getResponseCode() != 0) {
                DBStore.getInstance(context).addUpdateFailRequestInDB(serverApi);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Logs a single ad impression; the reply is only logged and a failure is not queued.
     */
    public boolean uploadAdStatusServer(Context context, long adId) {
        try {
            LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();

            if (loginDetail == null) {
                return false;
            }

            String serverApi = "https://backend.example/api/ads/log_impressions/?user_id=" + loginDetail.getId()
                    + "&ad_id=" + adId
                    + "&ad_shown=1&device_id=" + Utility.getDeviceID(context);

            APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(serverApi, loginDetail.getEmail(), context);
            Logger.log("TAG", "AD Response: " + adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Uploads a recorded file as multipart and deletes it locally once the server answers ok. It
     * returns true whenever no exception is thrown, whatever the server said, and a file that was
     * not accepted stays on the device.
     */
    public boolean uploadFileToServer(Context context, long movieId, File file, boolean needToRename, long userId, String statusKeyString) {

        try {
            File renamedFile = file;
            if (needToRename) {
                // For user 7 and movie 42 the new name is <filesDir>/7_42_<millis>_log_record.wav.
                String fileName = context.getFilesDir() + "/" + userId + "_" + movieId + "_" + System.currentTimeMillis() + "_log_record.wav";
                renamedFile = new File(fileName);
                file.renameTo(renamedFile);
            }
            String serverApi = "https://uploads.example/" + "/api/send/recording/?user_id=" + userId + "&movie_id=" + movieId + "&device_id=" + Utility.getDeviceID(context);
            DownloadResponse downloadResponse = RestClient.getInstance().makeHttpMultiPartRequest(serverApi, renamedFile, statusKeyString, context);
            //analize the response and deice the deleting process if it is uploaded

            if (downloadResponse != null && downloadResponse.getResponseCode() == 0) {
                MovieStatusResponse response = new MovieStatusResponse();
                Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                CustomJacksonObjectMapper customJacksonObjectMapper = new CustomJacksonObjectMapper();
                Log.d("TE[GCM]", "resposne success");
                try {
                    // Success is marked as soon as the reply maps, before the status check; the
                    // response object is only used locally.
                    response = customJacksonObjectMapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);
                    response.setSuccess(true);
                    //Delete this file need to be deleted.
                    if ("ok".equalsIgnoreCase(response.getStatus())) {
                        Logger.log(TAG, "-- Deleting File from surver updated sucessfully --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        // Deletion happens only for an ok status, so a rejected upload can be sent
                        // again with the same file.
                        Utility.deleteAudioFromDevice(renamedFile);
                    }
                } catch (JsonParseException e) {
                    response.setStatus("error");
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    response.setSuccess(false);
                    Log.d("TE[GCM]", "JsonParseException");
                } catch (JsonMappingException e) {
                    response.setStatus("error");
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    response.setSuccess(false);
                    Log.d("TE[GCM]", "JsonMappingException");
                } catch (IOException e) {
                    response.setStatus("error");
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    response.setSuccess(false);
                    Log.d("TE[GCM]", "IOException");
                }

            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Coordinate-based variant of getAdvertisement: parse failures return at once, and only an ok
     * reply clears and refills the ads table.
     */
    private AdvertisementRespose getAdvertisement(Context context, String deviceId, double latitude, double longitude) {
        String serverApi = "https://backend.example/api/get_ads_by_location/?latitude=" + latitude + "&longitude=" + longitude;
        AdvertisementRespose advertisementRespose = new AdvertisementRespose();
        //Call the Web API
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(serverApi, deviceId, context);

        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper customJacksonObjectMapper = new CustomJacksonObjectMapper();
            try {
                advertisementRespose = customJacksonObjectMapper.readValue(downloadResponse.getdownloadResponse(), AdvertisementRespose.class);
            } catch (JsonParseException e) {
                advertisementRespose.setStatus("error");
                advertisementRespose.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return advertisementRespose;
            } catch (JsonMappingException e) {
                advertisementRespose.setStatus("error");
                advertisementRespose.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return advertisementRespose;
            } catch (IOException e) {
                advertisementRespose.setStatus("error");
                advertisementRespose.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return advertisementRespose;
            }

            //-- Insert to database those ads --
            if (advertisementRespose != null && "ok".equalsIgnoreCase(advertisementRespose.getStatus())) {
                DBStore.getInstance(context).clearAdsTable();
                ArrayList<Advertisement> adsList = advertisementRespose.getPosts();
                if (adsList != null && adsList.size() > 0 && !DBStore.getInstance(context).addAdvertisementInDB(adsList)) {
                    advertisementRespose.setStatus("error");
                    advertisementRespose.setError(context.getResources().getString(R.string.database_error_msg));
                }
            }

        } else {
            advertisementRespose.setStatus("error");
            advertisementRespose.setError(context.getResources().getString(R.string.http_error_msg));
        }

        return advertisementRespose;
    }


    /**
     * Fetches the full ad manifest for the logged-in user and stores its ads by category. It also
     * resets the web-view ad counters to the counts the server sends.
     */
    public MultiAdvertisement getAdvertisementByType(Context context, double latitude, double longitude, int adType) {

        Log.d("MANIFESTCALLED", "YES IT IS CALLED");

        Location location = Utility.getBestLocation(context);
        // A logged-in user is required; getId is called without a null check.
        LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
        String serverApi;

        // Every locale other than exactly es requests the ena manifest.
        String language = "ena";

        String localeSelected = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected");

        if ("es".equals(localeSelected)) {

            language = "es";

        }

        // Without a location the coordinates are sent as 0.0, which string concatenation renders
        // as "0.0".
        if (location != null) {


            // h and w are elements 0 and 1 of getScreenHeightAndWidth; cb makes each URL unique.
            serverApi = "https://adserver.example/manager/service/public/full-manifest?uid=" + loginDetail.getId() + "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude() +
                    "&lang=" + language + "&dev_id=" + Utility.getDeviceID(context)
                    + "&dev_os=Android&cb=" + System.currentTimeMillis()
                    + "&h=" + String.valueOf(Utility.getScreenHeightAndWidth(context).get(0))
                    + "&w=" + String.valueOf(Utility.getScreenHeightAndWidth(context).get(1));
        } else {

            serverApi = "https://adserver.example/manager/service/public/full-manifest?uid=" + loginDetail.getId() + "&lat=" + 0.00 + "&lng=" + 0.00 +
                    "&lang=" + language + "&dev_id=" + Utility.getDeviceID(context)
                    + "&dev_os=Android&cb=" + System.currentTimeMillis()
                    + "&h=" + String.valueOf(Utility.getScreenHeightAndWidth(context).get(0))
                    + "&w=" + String.valueOf(Utility.getScreenHeightAndWidth(context).get(1));
        }

        MultiAdvertisement advertisementRespose = new MultiAdvertisement();
        //Call the Web API
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(serverApi, context);

        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper customJacksonObjectMapper = new CustomJacksonObjectMapper();
            try {
                advertisementRespose = customJacksonObjectMapper.readValue(downloadResponse.getdownloadResponse()
                        , MultiAdvertisement.class);
            } catch (JsonParseException e) {
                advertisementRespose.setStatus("error");
                advertisementRespose.setError(context.getResources().getString(R.string.parsing_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return advertisementRespose;
            } catch (JsonMappingException e) {
                advertisementRespose.setStatus("error");
                advertisementRespose.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return advertisementRespose;
            } catch (IOException e) {
                advertisementRespose.setStatus("error");
                advertisementRespose.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                return advertisementRespose;
            }

            //-- Insert to database those ads --
            if (advertisementRespose != null && "ok".equalsIgnoreCase(advertisementRespose.getStatus())) {

                //Clear the stored ads before inserting the new ones
                DBStore.getInstance(context).deleteAdForCategory(1);
                DBStore.getInstance(context).deleteAdForCategory(3);
                DBStore.getInstance(context).deleteAdForCategory(2);
                // The category rows and the type-module table are emptied before any insert, so an
                // ok reply without ads leaves none stored.
                DBStore.getInstance(context).deleteAllRowsFromTable("advertisement_type_module");

                //Reset the counter values add it later
                Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ads_count", 0);
                Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ad_count_const", 0);
                Utility.saveIntValueInSharedPrefrence(context, "webview_interstitial_ad_count", 0);

                // Counters are zeroed first and then set from the payload when present, so a reply
                // without a payload leaves them at zero. The banner count is written to two keys
                // with the same value.
                Payload payload = advertisementRespose.getPayload();
                ArrayList<MultiAdvertisementPost> adsList = new ArrayList<>();
                if (payload != null) {

                    Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ads_count", payload.getCount().getBanner());
                    Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ad_count_const", payload.getCount().getBanner());
                    Utility.saveIntValueInSharedPrefrence(context, "webview_interstitial_ad_count", payload.getCount().getInterstitial());

                    adsList = payload.getAds();
                }
                // A failed insert downgrades the reply to error with database_error_msg.
                if (adsList != null && adsList.size() > 0 && !DBStore.getInstance(context).addTypeAdvertisementInDB(adsList)) {
                    advertisementRespose.setStatus("error");
                    advertisementRespose.setError(context.getResources().getString(R.string.database_error_msg));
                }
            }

        } else {
            advertisementRespose.setStatus("error");
            advertisementRespose.setError(context.getResources().getString(R.string.http_error_msg));
        }

        return advertisementRespose;
    }

    /**
     * Returns a trailer video ad for adType, other than lastSubmittedID, when one is available.
     * Otherwise it calls updateAllADShownTypeDB(3) and queries once more, returning that second
     * result even if it is null.
     */
    public MultiAdvertisementPost getVideoForMovieTrailer(Context context, long lastSubmittedID, int adType) {
        MultiAdvertisementPost videoAd = DBStore.getInstance(context).getSingleVideoAdForTrailer(adType, lastSubmittedID);
        if (videoAd != null && videoAd.getId() > 0) {
            return videoAd;
        }
        DBStore.getInstance(context).updateAllADShownTypeDB(3);
        return DBStore.getInstance(context).getSingleVideoAdForTrailer(adType, lastSubmittedID);
    }

    /**
     * Same two-step lookup as getVideoForMovieTrailer, without the ad type.
     */
    public MultiAdvertisementPost getVideoFromDB(Context context, long lastSubmittedID) {
        MultiAdvertisementPost videoAd = DBStore.getInstance(context).getSingleVideoAd(lastSubmittedID);
        if (videoAd != null && videoAd.getId() > 0) {
            return videoAd;
        }
        DBStore.getInstance(context).updateAllADShownTypeDB(3);
        return DBStore.getInstance(context).getSingleVideoAd(lastSubmittedID);
    }

    /**
     * Picks a banner ad, looking again once after updateAllADShownTypeDB(1) when none is found,
     * and records the pick with updateAdvertisementShownInDB.
     */
    public MultiAdvertisementPost getBannerFromDB(Context context) {
        MultiAdvertisementPost bannerAd = DBStore.getInstance(context).getSingleBannerAd();
        if (bannerAd == null || bannerAd.getId() <= 0) {
            DBStore.getInstance(context).updateAllADShownTypeDB(1);
            bannerAd = DBStore.getInstance(context).getSingleBannerAd();
        }

        // This guard tests getAd_id while the lookup tests getId; only a positive ad_id is
        // recorded as shown.
        if (bannerAd != null && bannerAd.getAd_id() > 0)
            DBStore.getInstance(context).updateAdvertisementShownInDB(bannerAd);

        return bannerAd;
    }

    /**
     * api to get theater and movie details
     */
    public TheaterResponse updateMovieAndTheaterData(Context context, String email, double latitude, double longitude, boolean keepPlaying) {
        return updateMovieAndTheaterDataParts(context, email, latitude, longitude, keepPlaying);
    }

    /**
     * Refreshes theaters first, which also saves the location, update time and server thresholds.
     * It then stores the movies in the parts table and finally starts the two background update
     * services.
     */
    private TheaterResponse updateMovieAndTheaterDataParts(Context context, String email, double latitude, double longitude, boolean keepPlaying) {
        TheaterResponse theaterResponse = updateTheatersParts(context, latitude, longitude, email);
        if ("ok".equalsIgnoreCase(theaterResponse.getStatus())) {
            if (theaterResponse.getMovies() != null && theaterResponse.getMovies().size() > 0) {
                Logger.log(TAG, "Movie Insertion started in " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                updateMovieParts(context, theaterResponse, email);
                Logger.log(TAG, "Movie Insertion finish in " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

            } else {
                // An ok reply without movies empties the movie data table, not the parts table
                // filled above.
                DBStore.getInstance(context).clearMovieDataTable();
            }
        }

        // The services start whatever the reply status was. startService exceptions, such as the
        // IllegalStateException newer Android versions throw for background starts, are ignored.
        try {
            Intent serviceIntent = new Intent(context, MovieDataUpdateService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {

        }

        try {
            Intent serviceIntent = new Intent(context, AdUpdateService.class);
            // AdUpdateService receives the fixed value 4 under this extra key.
            serviceIntent.putExtra("lanlalin@ad_type_to_check_for_update", 4);
            context.startService(serviceIntent);
        } catch (Exception e) {

        }

        return theaterResponse;
    }


    /**
     * Fetches metadata for the given movies and merges it into the existing part rows through
     * updateMovieMeta, using the stored user key.
     */
    public TheaterResponse updateMoviePartTwo(Context context, String movies) {
        // movies is appended without encoding, so the caller must pass it in its final query form.
        String url = "https://backend.example/api/get_movies_metadata/?movies=" + movies;
        TheaterResponse theaterResponse = new TheaterResponse();
        String xuid = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
        DownloadResponse downloadResponse = RestClient.getInstance().makeHttpGetRequest(url, xuid, context);
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
            try {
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
            if ("ok".equalsIgnoreCase(theaterResponse.getStatus())) { // add all the data in DB
                if (theaterResponse.getMovies() != null
                        && theaterResponse.getMovies().size() > 0) {
                    // Metadata updates existing rows; an ok reply with no movies instead empties
                    // the movie data table.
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
     /**
      * Turns a hex string into bytes, two characters per byte: "0aff" gives {10, -1}, since 0xff =
      * 255 becomes -1 as a signed byte. Null or strings shorter than two characters give null.
      * With an odd length the last character is not read, so "abc" gives one byte, and a non-hex
      * pair throws NumberFormatException.
      */
     public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2
                        + 2), 16);
            }
            return buffer;
        }
    }
    //AESD
    private String getNewString(String catname){
        // Holds the decrypted text and stays empty if any step below fails.
        String time= "";
        // Key and IV material come from the Interface class and are turned into bytes by
        // Utility.getUpdateContent. Their lengths must suit AES, meaning 16, 24 or 32 key bytes
        // and a 16-byte IV, or init throws.
        Interface lib = new Interface();
        String keyData = lib.getDataMData();
        String ivData = lib.getDataVData();
        SecretKeySpec skeySpec = new SecretKeySpec(Utility.getUpdateContent(keyData), "AES");
        IvParameterSpec iv = new IvParameterSpec(Utility.getUpdateContent(ivData));
        try {

        Cipher cipher;
        // Below Android M the default provider is used; from M on the BC provider is named
        // explicitly. Both decrypt AES in CBC mode with PKCS5 padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        }
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        // The input is Base64 text; the DEFAULT flag accepts line breaks within it.
        byte[] textBase64 = Base64.decode(catname,Base64.DEFAULT);
        // Concatenating a byte array logs its type and identity hash, not its contents.
        Logger.log(TAG, "input: " + textBase64, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

        byte[] result = cipher.doFinal(textBase64);
        Logger.log(TAG, "time: " + result, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        // The decrypted bytes are read as UTF-8 JSON text for the mapper in AuthenticateMediaUrl.
        time=new String(result,"UTF-8");
         } catch (Exception e) {
            // decryption failed, an empty string is returned
        }

        return time;
    }

    /**
     * Refreshes theaters and server configuration for a location. It saves the coordinates, posts
     * them with the user key and, on an ok reply, clears and refills the theater table and copies
     * the config thresholds into preferences. A logout status sets the logout flag instead.
     */
    private TheaterResponse updateTheatersParts(Context context, double latitude, double longitude,
                                           String xuid) {
        // Saved before the request, so a failed request still changes the selected location.
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lat_key",  latitude);
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lng_key",  longitude);

        String theaterUpdateUrl = "https://backend.example/api/get_theater_movies_only/?nopaging=1&latitude=" + latitude + "&longitude=" + longitude + "&xuid=" + xuid;
        TheaterResponse theaterResponse = new TheaterResponse();
        // Posted with the query string only; no form pairs are sent.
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
                // The update time is saved before mapping, so even a reply that fails to parse
                // counts as a refresh for checkAndUpdateData's threshold.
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
                // An ok reply clears any earlier logout flag.
                Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_app_logout_status", false);
                // Theater rows are cleared before the insert below, so an ok reply without
                // theaters leaves none.
                DBStore.getInstance(context).clearTheaterTable();
                Config config = theaterResponse.getConfigs();
                // Each threshold is copied under its own key for later readers; when the reply has
                // no config, the stored values are left as they were.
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
                    // Unlike updateTheaters, this variant also stores the flexible banner config
                    // and the headphone distance threshold.
                    Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:banner_ad_display_config_flexible",
                            config.getBanner_ad_display_config_flexible());


                    Utility.saveFloatValueInSharedPrefrence(context, "@lanlalin:dl_dt_headphones_th",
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
                        // Worked example: a maximum of 15 and percent 60 give val 0.15 and level
                        // 9; percent 50 gives 7.5, truncated to 7. The maximum depends on the
                        // device.
                        int percent = config.getAdr_vol();
                        Logger.log(TAG, "percent value:::" + percent, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        Logger.log(TAG, "max value:::" + max, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        // val is the stream level per percentage point.
                        float val = (float) ((float) max / 100);
                        Logger.log(TAG, "val:::" + val, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        int set_per = (int) (percent * val);
                        Logger.log(TAG, "set valueeeeeee:::" + set_per, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", set_per);
                    } catch (Exception e) {
                        // If the audio service or the config lookup throws, level 14 is saved as
                        // the fallback.
                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", 14);
                    }

                }

                ArrayList<TheaterPost> theaterPosts = theaterResponse.getTheaters();
                if (theaterPosts != null && theaterPosts.size() > 0) {
                    // The request coordinates are wrapped in a Location and passed to
                    // addTheatersInDB together with the list.
                    Location gfLocation = new Location("currentLocation");
                    gfLocation.setLatitude(latitude);
                    gfLocation.setLongitude(longitude);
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
            // On transport failure the location and error are reported to a monitoring endpoint
            // whose reply is not read. The api_url field names the getValidUrl endpoint, not the
            // theater URL.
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
     * Full-data variant of updateTheatersParts against a different endpoint. It leaves the logout
     * flag alone and stores fewer config values but otherwise follows the same steps.
     */
    private TheaterResponse updateTheaters(Context context, double latitude, double longitude,
                                         String xuid) {
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lat_key",  latitude);
        Utility.saveDoubleValueInSharedPrefrence(context, "lanlalin:location_selection_lng_key",  longitude);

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
                DBStore.getInstance(context).clearTheaterTable();
                Config config = theaterResponse.getConfigs();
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

                        float val = (float) ((float) max / 100);
                        Logger.log(TAG, "val:::" + val, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        int set_per = (int) (percent * val);
                        Logger.log(TAG, "set valueeeeeee:::" + set_per, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", set_per);
                    } catch (Exception e) {
                        Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:audio_sound_level", 14);
                    }

                }
                ArrayList<TheaterPost> theaterPosts = theaterResponse.getTheaters();
                if (theaterPosts != null && theaterPosts.size() > 0) {
                    Location gfLocation = new Location("currentLocation");
                    gfLocation.setLatitude(latitude);
                    gfLocation.setLongitude(longitude);
                    if(!DBStore.getInstance(context).addTheatersInDB(theaterPosts,gfLocation)) {
                        theaterResponse.setStatus("error");
                        theaterResponse.setError(context.getResources().getString(
                                R.string.database_error_msg));
                    }
                }
            }
            return theaterResponse;

        } else {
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
         * Falls back to the last saved selection when no current location exists. Both saved
         * coordinates must be non-zero; otherwise it returns null and no refresh happens.
         */
        private TheaterResponse checkDisableLatLng(Context context, String preferedLanguage) {

            Log.d("MYTAG","checking for disable lat long");
            TheaterResponse theaterResponse = new TheaterResponse();
            double lat = Utility.getDoubleValueFromSharedPrefernce(context, "lanlalin:location_selection_lat_key");
            double lng = Utility.getDoubleValueFromSharedPrefernce(context, "lanlalin:location_selection_lng_key");

            if (lat != 0 && lng != 0) {
                Log.d("MYTAG","checking for saved lat lng");
                Log.d("MYTAG","lattt::::"+lat);
                Log.d("MYTAG","lng::::"+lng);
                // preferedLanguage is passed in the email position, so the stored user key reaches
                // the theater request as xuid.
                theaterResponse = updateMovieAndTheaterData(context, preferedLanguage, lat, lng, false);
                return theaterResponse;
            }
            return null;
        }


        /**
         * Refreshes data at the best current location or, failing that, at the last saved one, and
         * can return null. The string argument is forwarded as the user key, which is how
         * checkAndUpdateData passes the stored user name.
         */
        public TheaterResponse updateMovieAndTheaterData(Context context, String preferedLanguage){

            Location location = Utility.getBestLocation(context);

            if(location != null){
                TheaterResponse theaterResponse = updateMovieAndTheaterData(context, preferedLanguage, location.getLatitude(), location.getLongitude(), false);
                return theaterResponse;
            }  else {
                return checkDisableLatLng(context, preferedLanguage);
            }
        }


        /**
         * Keeps a per-language sync tutorial audio file in internal storage. It downloads the file
         * only when it is absent or its MD5 differs from the server's ETag, then publishes the
         * local path, or null on failure, under a per-language preference key.
         */
        public void downloadSyncMp3(Context context , String lang){   // download sync mp3 file and store it in internal memory

            String fileUrl  = "";
            String destination ="";
            String  sharedPrefdestination ="";

            // A null lang makes the string switch throw NullPointerException; unknown codes fall
            // to English in the default branch.
            switch (lang){
                case "en" :
                    fileUrl = "https://admin-dev.app-backend.example/te-video-download/syncaudio.mp3";
                    // The space after the slash is part of the file name, so any code rebuilding
                    // this path must keep it.
                    destination = context.getFilesDir().getAbsolutePath() +"/ track_sync_tutorial_en.mp3";
                    sharedPrefdestination = "@lanlalin:sync_in_progress_local_path_english";
                    break ;
                case "es" :
                    fileUrl = "https://admin-dev.app-backend.example/te-video-download/syncaudio-es.mp3" ;
                    sharedPrefdestination = "@lanlalin:sync_in_progress_local_path_spanish";
                    destination = context.getFilesDir().getAbsolutePath() +"/ track_sync_tutorial_es.mp3";
                    break ;
                case "pt":
                    fileUrl = "https://admin-dev.app-backend.example/te-video-download/syncaudio-pt.mp3";
                    sharedPrefdestination = "@lanlalin:sync_in_progress_local_path_portuguese";
                    destination = context.getFilesDir().getAbsolutePath() +"/ track_sync_tutorial_pt.mp3";
                    break ;
                case "zh" :
                    fileUrl = "https://admin-dev.app-backend.example/te-video-download/syncaudio-zh.mp3";
                    sharedPrefdestination = "@lanlalin:sync_in_progress_local_path_chinese";
                    destination = context.getFilesDir().getAbsolutePath() +"/ track_sync_tutorial_zh.mp3";
                    break;
                case "ko":
                    fileUrl = "https://admin-dev.app-backend.example/te-video-download/syncaudio-ko.mp3";
                    sharedPrefdestination = "@lanlalin:sync_in_progress_local_path_korean";
                    destination = context.getFilesDir().getAbsolutePath() +"/ track_sync_tutorial_ko.mp3";
                    break;
                default:
                    fileUrl = "https://admin-dev.app-backend.example/te-video-download/syncaudio.mp3";
                    destination = context.getFilesDir().getAbsolutePath() +"/ track_sync_tutorial_en.mp3";
                    sharedPrefdestination = "@lanlalin:sync_in_progress_local_path_english";

            }

            File f = new File(destination);
            if(f.exists())
            {
                Logger.log(TAG,"File Exist Check for change",Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                String md5CheckSumLocalFile = Utility.getMD5Checksum(destination);
                // The comparison only matches when the server's ETag is the file's MD5 in the same
                // hex form; otherwise the file is downloaded again.
                String md5CheckSumServerFile = getFileETag(fileUrl);
                if(md5CheckSumServerFile!=null && md5CheckSumServerFile.length()>0)
                {
                    // ETags arrive wrapped in double quotes, which must be removed before
                    // comparing.
                    md5CheckSumServerFile = md5CheckSumServerFile.replaceAll("\"","");
                    if(md5CheckSumLocalFile!=null && md5CheckSumLocalFile.equals(md5CheckSumServerFile))
                    {
                        Logger.log(TAG,"File Same return",Logger.LogLevel.LOGGING_LEVEL_INFO);
                        // An unchanged file is published and no download happens.
                        Utility.saveStringValueInSharedPrefrence(context,sharedPrefdestination,destination);
                        return;
                    }
                    else
                    {
                        Logger.log(TAG,"File Changed continue to download",Logger.LogLevel.LOGGING_LEVEL_INFO);
                    }
                }
                else
                {
                    // Without an ETag the file is downloaded again.
                    Logger.log(TAG,"Unable to get MD5 from server",Logger.LogLevel.LOGGING_LEVEL_INFO);
                }
            }
            else
            {
                Logger.log(TAG,"File NOT Exist continue to dowload",Logger.LogLevel.LOGGING_LEVEL_INFO);
            }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode;
            // 30,000 ms gives a 30 second connect timeout.
            urlConnection.setConnectTimeout(30000);
            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();

            // Only 200 is accepted. Redirects are not followed once fileExists or getFileETag has
            // turned them off for the process, as getFileETag does above when the file exists.
            if (responseCode == 200) {
                inputStream = urlConnection.getInputStream();
                // FileOutputStream truncates any existing file, so a failure partway leaves a
                // partial file; the catch then clears the published path.
                outputStream = new FileOutputStream(destination);

                byte[] buffer = new byte[4096];
                int bufferLength = 0;

                // read returns -1 at end of stream; each chunk of up to 4,096 bytes is written
                // with its actual length.
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bufferLength);
                }
            }
            else
            {
                // Clearing the key tells readers there is no usable file; the finally block still
                // closes the connection.
                Utility.saveStringValueInSharedPrefrence(context,sharedPrefdestination,null);
                return;
            }
        } catch (Exception e) {
            Utility.saveStringValueInSharedPrefrence(context,sharedPrefdestination,null);
            return;
        } finally {
            // Streams are closed output first; a failure while closing is ignored.
            try {
               if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Published only after a full copy and after the finally block has closed the streams.
        Utility.saveStringValueInSharedPrefrence(context,sharedPrefdestination,destination);
    }

        /**
         * Downloads a subtitle file to the given path; checkAndUpdateDownloadedMovies runs it on a
         * separate thread. Failures are only printed, and a non-200 reply writes nothing.
         */
        public void downloadSrtFile(Context context, String fileUrl, String destination) {

            // A null or empty URL or destination means there is nothing to fetch, so the method
            // returns at once.
            if (fileUrl == null || fileUrl.length() == 0 || destination == null || destination.length() == 0) {
                return;
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;
            HttpURLConnection urlConnection = null;
            try {

                URL url = new URL(fileUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode;

                // No connect timeout is set here, unlike downloadSyncMp3.
                urlConnection.connect();

                responseCode = urlConnection.getResponseCode();

                if (responseCode == 200) {
                    inputStream = urlConnection.getInputStream();
                    // A failure during the copy can leave a partial file at destination, since
                    // nothing here deletes it.
                    outputStream = new FileOutputStream(destination);

                    byte[] buffer = new byte[4096];
                    int bufferLength = 0;

                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bufferLength);
                    }
                }
                else
                {

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // disconnect sits inside the try, so it is skipped if closing a stream throws.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (IOException e) {
                }
            }
        }

        /**
         * Logs the user in. After starting device registration and refreshing the language list,
         * it posts the credentials and, on an ok reply, updates subscription preferences, stores
         * the user row and permission flags, and saves the credentials and cookie encrypted. A
         * login event is sent to TELogsUpdateEngine when the result has a positive id.
         */
        public LoginDetail validateAndUpdateData(Context context, String userName, String password, String signInType) {

            registerDevice(context);

            getPreferedLanguage(context);
            List<NameValuePair> nameValuesPairs = new ArrayList<NameValuePair>();
            nameValuesPairs.add(new BasicNameValuePair("username", userName));
            nameValuesPairs.add(new BasicNameValuePair("password", password));
            nameValuesPairs.add(new BasicNameValuePair("auth_type", signInType));
            nameValuesPairs.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));

            LoginDetail loginResponse = new LoginDetail();

            // The user name goes in RestClient's third argument, as in the other user calls.
            DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest("https://admin-dev.app-backend.example/api/user/authenticate_user/", nameValuesPairs, userName, context);
            if (downloadResponse.getResponseCode() == 0) {
                Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
                Logger.log(TAG, "OBECJEEEEEEEEEEEEE: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                try {
                    loginResponse = mapper.readValue(downloadResponse.getdownloadResponse(), LoginDetail.class);
                    // readValue gives null for a JSON null body, and that null is returned to the
                    // caller.
                    if (loginResponse == null) {
                        Logger.log(TAG, "Login respnse is nulllllllll: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        return loginResponse;
                    } else {
                        Logger.log(TAG, "NOt nulllllllllllllllll: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Logger.log(TAG, "NOt nulllllllllllllllll: " + loginResponse.getStatus(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Logger.log(TAG, "NOt nulllllllllllllllll: " + loginResponse.getUsername(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Logger.log(TAG, "NOt nulllllllllllllllll: " + loginResponse.getDevice_id(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    }
                    // Any status other than ok is returned at once without touching local state.
                    if ("ok".equalsIgnoreCase(loginResponse.getStatus())) {
                        Logger.log(TAG, "status ok " + loginResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        // Subscriptions are updated before the user row is stored; an empty list
                        // resets the subscription preferences.
                        updateUserSubscription(context, loginResponse.getUser_subscriptions());
                        try {
                            DBStore.getInstance(context).addUserDataInDB(loginResponse);
                            // These four flags are read back by updatePermissionStatusRequest to
                            // build its do-not-disturb parameters.
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_notification_permission_enable", loginResponse.is_notify());
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_call_permission_enable", loginResponse.is_call());
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_sms_permission_enable", loginResponse.is_sms());
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_email_permission_enable", loginResponse.is_mail());
                            // The consent value is stored as an int under the logs key.
                            Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:is_logs_send_enable", loginResponse.getInfo_share_consent());
                            // Each value passes through CustomViewDataHelper.encrypt; later
                            // readers receive this stored form.
                            String encryptedString = CustomViewDataHelper.encrypt("ENCRYPTION_KEY_PLACEHOLDER", signInType);
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:sign_in_type_key", encryptedString);
                            encryptedString = CustomViewDataHelper.encrypt("ENCRYPTION_KEY_PLACEHOLDER", userName);
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:username_key", encryptedString);
                            encryptedString = CustomViewDataHelper.encrypt("ENCRYPTION_KEY_PLACEHOLDER", password);
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:password_key", encryptedString);
                            encryptedString = CustomViewDataHelper.encrypt("ENCRYPTION_KEY_PLACEHOLDER", loginResponse.getCookie());
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:cookie_key", encryptedString);

                        } catch (Exception e) {
                            Logger.log(TAG, "exception occiur" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                            e.printStackTrace();
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:sign_in_type_key", signInType);
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:username_key", userName);
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:password_key", null);
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:cookie_key", loginResponse.getCookie());
                        }
                    } else {
                        return loginResponse;
                    }
                } catch (JsonParseException j1) {
                    loginResponse.setStatus("error");
                    loginResponse.setError(context.getResources().getString(R.string.parsing_fail_error));
                    Logger.log(TAG, "Parsing Fail :" + j1.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    return loginResponse;
                } catch (JsonMappingException j2) {
                    loginResponse.setStatus("error");
                    loginResponse.setError(context.getResources().getString(R.string.parsing_mapping_fail_error));
                    Logger.log(TAG, "Parsing Fail :" + j2.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    return loginResponse;
                } catch (IOException e) {
                    loginResponse.setStatus("error");
                    loginResponse.setError(context.getResources().getString(R.string.parsing_IO_fail_error));
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    return loginResponse;
                }
            }

            // Reached after an ok login, and also when the HTTP call failed, in which case
            // loginResponse is the freshly built object without server data.
            if ((loginResponse != null) && (loginResponse.getId() > 0)) {
                TELogsUpdateEngine.getInstance(context).sendWatchmanLogsToServer("usr",
                        "login", System.currentTimeMillis(), null);
            }

            return loginResponse;
        }


        /**
         * Registers the FCM id with the server by GET. On code 0 it marks the device as registered
         * and copies regId to a second preference key; on failure it clears only the flag. The
         * object returned is a new DeviceRegWithGCM with no fields set.
         */
        private static DeviceRegWithGCM SendRegistrationIDToServer(Context context) {

            String device_id=Utility.getDeviceID(context);
            DeviceRegWithGCM deviceRegWithGCM = new DeviceRegWithGCM();
            deviceRegWithGCM.setDevice_id(device_id);
            deviceRegWithGCM.setDevice_os("android");
            deviceRegWithGCM.setIs_ada("0");
            deviceRegWithGCM.setRegistration_id(regId);

            // Values are appended without URL encoding, so the id must contain only characters
            // that are valid in a query.
            String device_id_param = "device_id=" + deviceRegWithGCM.getDevice_id();
            String registration_id_param = "&fcm_registration_id=" + deviceRegWithGCM.getRegistration_id();
            String device_os_param = "&device_os=" + deviceRegWithGCM.getDevice_os();
            String is_ada_param = "&is_ada=" + deviceRegWithGCM.getIs_ada();

            DeviceRegWithGCM verifyResponse = new DeviceRegWithGCM();

            DownloadResponse downloadResponse =
                    (DownloadResponse) RestClient.getInstance().makeHttpGetRequest("https://admin-dev.app-backend.example/api/options/register_notification_devices/?" + device_id_param + registration_id_param+device_os_param+is_ada_param, "", context);

            if (downloadResponse.getResponseCode() == 0) {
                Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_device_reg_with_gcm", true);
                Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:device_registration_id_with_gcm", regId);
            } else {
                Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_device_reg_with_gcm", false);
            }
            return verifyResponse;
            }

        /**
         * Registration runs only with a mobile or Wi-Fi connection; otherwise nothing happens and
         * nothing is scheduled for later.
         */
        private static void RegisterDeviceWithGCM (final Context context)
        {
            if (Utility.isMobileConnected(context) || Utility.isWifiConnected(context)) {

                registerInBackground(context);
            }
        }

        /**
         * Runs the registration off the calling thread in an AsyncTask. It writes the static
         * regId, which SendRegistrationIDToServer then reads.
         */
        private static void registerInBackground(final Context context)
        {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(
                        Void... params) {
                    try {
                        // regId is reloaded from preferences on every run, so a newly stored id is
                        // picked up.
                        regId = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:device_registration_fcm");
                        if (regId != null && regId.length() > 0) {
                            SendRegistrationIDToServer(context);
                        }
                        Log.d("###########",regId);
                    } catch (Exception ex) {
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(
                        Void result) {

                }
            }.execute(null, null, null);
        }

        /**
         * Asks whether the user has paid for a movie in a language and, after a parsed reply,
         * refreshes the subscription preferences from it. Failures set status error and success
         * false.
         */
        public CheckPaymentResponse checkPaymentApiRequest(Context context, long movieId, long userId, String cookie, String languageId) {

            String deviceId =Utility.getDeviceID(context);
            List<NameValuePair> nameValuesPairs = new ArrayList<NameValuePair>();
            nameValuesPairs.add(new BasicNameValuePair("device_id", deviceId));
            nameValuesPairs.add(new BasicNameValuePair("movie_id", ""+movieId));
            nameValuesPairs.add(new BasicNameValuePair("user_id", ""+userId));
            // String concatenation sends a null language as the text "null".
            nameValuesPairs.add(new BasicNameValuePair("language_id", ""+languageId));
            CheckPaymentResponse paymentResponse = new CheckPaymentResponse();


            DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest("https://admin-dev.app-backend.example/api/payments/checkPayment/", nameValuesPairs, cookie, context);
            if (downloadResponse.getResponseCode() == 0) {
                Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();

                Log.d("TE[GCM]","resposne success");
                try {
                    paymentResponse = mapper.readValue(downloadResponse.getdownloadResponse(), CheckPaymentResponse.class);

                    updateUserSubscription(context, paymentResponse.getUser_subscriptions());
                }   catch (JsonParseException j1) {
                    paymentResponse.setStatus("error");
                    paymentResponse.setSuccess(false);
                    Logger.log(TAG, "Parsing Fail :" + j1.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    Log.d("TE[GCM]","JsonParseException");

                } catch (JsonMappingException j2) {
                    paymentResponse.setStatus("error");
                    paymentResponse.setSuccess(false);
                    Logger.log(TAG, "Parsing Fail :" + j2.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    Log.d("TE[GCM]","JsonMappingException");

                } catch (IOException e) {
                    paymentResponse.setStatus("error");
                    paymentResponse.setSuccess(false);
                    Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
                    Log.d("TE[GCM]","IOException");
                }
            } else {
                Log.d("TE[GCM]","resposne fail");
                paymentResponse.setStatus("error");
                paymentResponse.setSuccess(false);
            }
            return paymentResponse;
        }




	/**
	 * Mirrors this device's subscription into preferences. A null or empty list resets all six
	 * values. Otherwise only the first entry whose device id matches this device, ignoring case,
	 * is written, and when none matches the stored values stay as they were.
	 */
	private void updateUserSubscription(Context appContext, ArrayList<UserSubscriptions> subscriptionList) {
		if (subscriptionList == null || subscriptionList.size() <= 0) {
			Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:user_suscription_id", 0L);
			Utility.saveIntValueInSharedPrefrence(appContext, "@lanlalin:available_count", 0);
			Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:end_date", 0L);
			Utility.saveIntValueInSharedPrefrence(appContext, "@lanlalin:total_count", 0);
			Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:subscription_purchase_date", 0L);
			Utility.saveStringValueInSharedPrefrence(appContext, "@lanlalin:subscription_type", null);
			return;
		}

		String uuid = Utility.getDeviceID(appContext);
		for (UserSubscriptions obj : subscriptionList) {
			// Each entry needs a non-null device id, or equalsIgnoreCase is called on null and
			// throws.
			if (obj.getDevice_id().equalsIgnoreCase(uuid)) {
				Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:user_suscription_id", obj.getSubscription_id());
				Utility.saveIntValueInSharedPrefrence(appContext, "@lanlalin:available_count", obj.getSubscription_available_count());
				Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:end_date", obj.getSubscription_end_date());
				Utility.saveIntValueInSharedPrefrence(appContext, "@lanlalin:total_count", obj.getSubscription_total_count());
				Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:subscription_purchase_date",
						obj.getPurchase_date());
				Utility.saveStringValueInSharedPrefrence(appContext, "@lanlalin:subscription_type", obj.getSubscription_type());
				break;
			}
		}
	}

	/**
	 * Starts a payment for the logged-in user. A coupon id is sent only when positive and a card
	 * type only when non-null. The login row must exist, and failures carry status error with no
	 * message.
	 */
	public InitializePaymentResponse initPaymentApiRequest(Context aContext, String movieID, String amount, String productType,
			long couponId, String paymentCardType) {

		InitializePaymentResponse initializePaymentResponse;

		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		String deviceID = Utility.getDeviceID(aContext);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", deviceID));
		params.add(new BasicNameValuePair("product_id", "" + movieID));
		params.add(new BasicNameValuePair("product_type", "" + productType));
		params.add(new BasicNameValuePair("transaction_value", "" + amount));
		params.add(new BasicNameValuePair("device_os", "android"));
		params.add(new BasicNameValuePair("user_id", "" + userLoginDetail.getId()));
		if (couponId > 0) {
			params.add(new BasicNameValuePair("coupon_id", "" + couponId));
		}
		if (paymentCardType != null) {
			params.add(new BasicNameValuePair("payment_card_type", paymentCardType));
		}

		initializePaymentResponse = new InitializePaymentResponse();
		DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(
				"https://admin-dev.cinema-audio.example/api/payments/initializePayment/", params,
				userLoginDetail.getEmail(), aContext);
		if (downloadResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "resposne success");

			try {
				initializePaymentResponse = mapper.readValue(downloadResponse.getdownloadResponse(),
						InitializePaymentResponse.class);
			} catch (JsonParseException e) {
				initializePaymentResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				initializePaymentResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				initializePaymentResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				Log.d("TE[GCM]", "IOException");
			}

		} else {
			Log.d("TE[GCM]", "resposne fail");
			initializePaymentResponse.setStatus("error");
		}

		return initializePaymentResponse;
	}

	/**
	 * Redeems a coupon code for a movie and language for the logged-in user; failures set status
	 * error only.
	 */
	public CouponResponse redeemCoupon(Context aContext, long movieId, String language, String couponCode) {

		CouponResponse couponResponse;

		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		String deviceID = Utility.getDeviceID(aContext);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", "" + userLoginDetail.getId()));
		params.add(new BasicNameValuePair("movie_id", "" + movieId));
		params.add(new BasicNameValuePair("device_id", deviceID));
		params.add(new BasicNameValuePair("language_id", "" + language));
		params.add(new BasicNameValuePair("coupon_code", "" + couponCode));

		couponResponse = new CouponResponse();
		DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(
				"https://admin-dev.cinema-audio.example/api/payments/redeemCoupon/", params,
				userLoginDetail.getEmail(), aContext);
		if (downloadResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "resposne success");

			try {
				couponResponse = mapper.readValue(downloadResponse.getdownloadResponse(), CouponResponse.class);
			} catch (JsonParseException e) {
				couponResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				couponResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				couponResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				Log.d("TE[GCM]", "IOException");
			}

		} else {
			Log.d("TE[GCM]", "resposne fail");
			couponResponse.setStatus("error");
		}

		return couponResponse;
	}

	/**
	 * Reports a payment result by form POST. On failure it calls itself again while the shared
	 * counter is at most 5, then queues a query-style URL in DBStore and resets the counter. Each
	 * call returns its own response, not the result of its retries.
	 */
	public UpdatePaymentResponse updatePaymentApiRequest(Context aContext, long movieId, String transaction_id,
			String reference_id, String language_id, String payment_method_token, String payment_status, String message, boolean saveCard) {

		UpdatePaymentResponse updatePaymentResponse;

		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		// This URL is built only for the retry queue; the live request sends the same fields as
		// form pairs below.
		StringBuilder updatePaymentURLBuilder = new StringBuilder("https://admin-dev.cinema-audio.example/api/payments/updatePayment/");
		updatePaymentURLBuilder.append("transaction_id=" + transaction_id);
		updatePaymentURLBuilder.append("&payment_status=" + payment_status);
		updatePaymentURLBuilder.append("&result_code=" + "NA");
		updatePaymentURLBuilder.append("&message=" + message);
		if (reference_id != null && reference_id.length() > 0)
			updatePaymentURLBuilder.append("&reference_transaction_id=" + reference_id);
		else
			updatePaymentURLBuilder.append("&reference_transaction_id=" + "NA");
		updatePaymentURLBuilder.append("&movie_id=" + movieId);
		updatePaymentURLBuilder.append("&language_id=" + language_id);
		if (payment_method_token != null && payment_method_token.length() > 0)
			updatePaymentURLBuilder.append("&payment_method_token=" + payment_method_token);
		updatePaymentURLBuilder.append("&save_card=" + saveCard);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("transaction_id", transaction_id));
		params.add(new BasicNameValuePair("payment_status", "" + payment_status));
		params.add(new BasicNameValuePair("result_code", "NA"));
		params.add(new BasicNameValuePair("message", "" + message));
		params.add(new BasicNameValuePair("movie_id", "" + movieId));
		params.add(new BasicNameValuePair("language_id", "" + language_id));
		if (reference_id != null && reference_id.length() > 0)
			params.add(new BasicNameValuePair("reference_transaction_id", reference_id));
		else
			params.add(new BasicNameValuePair("reference_transaction_id", "NA"));
		if (payment_method_token != null && payment_method_token.length() > 0)
			params.add(new BasicNameValuePair("payment_method_token", payment_method_token));
		params.add(new BasicNameValuePair("save_card", "" + saveCard));

		updatePaymentResponse = new UpdatePaymentResponse();
		DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(
				"https://admin-dev.cinema-audio.example/api/payments/updatePayment/", params,
				userLoginDetail.getEmail(), aContext);
		if (downloadResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "response success");

			try {
				updatePaymentResponse = mapper.readValue(downloadResponse.getdownloadResponse(), UpdatePaymentResponse.class);
				// After a parsed reply the subscription preferences follow the server's list.
				updateUserSubscription(aContext, updatePaymentResponse.getUser_subscriptions());

			} catch (JsonParseException e) {
				updatePaymentResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				updatePaymentResponse.setSuccess(false);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				updatePaymentResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				updatePaymentResponse.setSuccess(false);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				updatePaymentResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				updatePaymentResponse.setSuccess(false);
				Log.d("TE[GCM]", "IOException");
			}

		} else {
			Log.d("TE[GCM]", "resposne fail");
			updatePaymentResponse.setStatus("error");
			updatePaymentResponse.setSuccess(false);
		}

		// Retry a few times, then store the request in the DB to be sent later
		if ("error".equalsIgnoreCase(updatePaymentResponse.getStatus())) {
			// With the counter starting at 0, failures at counts 0 through 5 each call again, so
			// up to seven calls run before the seventh failure queues the URL.
			if (updatePaymentFailCount <= 5) {
				updatePaymentFailCount++;
				updatePaymentApiRequest(aContext, movieId, transaction_id, reference_id, language_id, payment_method_token,
						payment_status, message, saveCard);
			} else {
				DBStore.getInstance(aContext).addUpdateFailRequestInDB(updatePaymentURLBuilder.toString());
				updatePaymentFailCount = 0;

			}

		}

		return updatePaymentResponse;
	}

	/**
	 * Reports a paused movie and its play time by GET. It calls itself again while the shared
	 * counter is below 5 and then queues the URL. Whether a parsed reply counts as success depends
	 * on the success value the JSON sets, since this method does not set it after parsing.
	 */
	public MovieStatusResponse updateMovieStatusRequest(Context aContext, long movieID, String languageID, long play_time) {

		MovieStatusResponse movie_status_response;

		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();
		Log.d("[STATUS]", "STATUS UPDATE ON PAUSE CLICK " + play_time);

		StringBuilder updateMovieStatusURLBuilder = new StringBuilder("https://admin-dev.cinema-audio.example/api/payments/updateMovieStatus/");
		// The login row must exist; getId and getEmail are called without a null check.
		updateMovieStatusURLBuilder.append("?").append("user_id=").append(userLoginDetail.getId());
		updateMovieStatusURLBuilder.append("&").append("movie_id=").append(movieID);
		updateMovieStatusURLBuilder.append("&").append("device_id=").append(Utility.getDeviceID(aContext));
		updateMovieStatusURLBuilder.append("&").append("language_id=").append(languageID);
		updateMovieStatusURLBuilder.append("&").append("movie_status=").append("is_pause");
		updateMovieStatusURLBuilder.append("&").append("play_time=").append(play_time);

		movie_status_response = new MovieStatusResponse();
		DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(updateMovieStatusURLBuilder.toString(),
				userLoginDetail.getEmail(), aContext);
		if (downloadResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "resposne success");

			try {
				movie_status_response = mapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);

			} catch (JsonParseException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "IOException");
			}

		} else {
			Log.d("TE[GCM]", "resposne fail");
			movie_status_response.setStatus("error");
			movie_status_response.setSuccess(false);
		}

		if (!movie_status_response.isSuccess()) {
			// Failures at counts 0 through 4 call again, so at most six calls run before the URL
			// is queued.
			if (updatePaymentFailCount < 5) {
				updatePaymentFailCount++;
				updateMovieStatusRequest(aContext, movieID, languageID, play_time);
			} else {
				updatePaymentFailCount = 0;
				DBStore.getInstance(aContext).addUpdateFailRequestInDB(updateMovieStatusURLBuilder.toString());
			}
		}

		return movie_status_response;
	}

	/**
	 * Sends a stored request URL as it is, such as one queued by the retry logic, and marks the
	 * reply successful once it maps; there is no retry.
	 */
	public MovieStatusResponse updateNewStatusUrl(Context aContext, String requestString) {

		MovieStatusResponse movie_status_response;

		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		movie_status_response = new MovieStatusResponse();
		DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(requestString, userLoginDetail.getEmail(),
				aContext);
		if (downloadResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "resposne success");

			try {
				movie_status_response = mapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);
				movie_status_response.setSuccess(true);

			} catch (JsonParseException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "IOException");
			}

		} else {
			Log.d("TE[GCM]", "resposne fail");
			movie_status_response.setStatus("error");
			movie_status_response.setSuccess(false);
		}

		return movie_status_response;
	}

	/**
	 * Behaves like updateNewStatusUrl: one GET to the given URL, success once the reply maps, and
	 * no retry or queueing.
	 */
	public MovieStatusResponse updateStatusUrl(Context aContext, String statusReqUrl) {
		MovieStatusResponse movie_status_response;
		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		movie_status_response = new MovieStatusResponse();
		DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(statusReqUrl, userLoginDetail.getEmail(),
				aContext);
		if (downloadResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "resposne success");

			try {
				movie_status_response = mapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);
				movie_status_response.setSuccess(true);

			} catch (JsonParseException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				movie_status_response.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				movie_status_response.setSuccess(false);
				Log.d("TE[GCM]", "IOException");
			}

		} else {
			Log.d("TE[GCM]", "resposne fail");
			movie_status_response.setStatus("error");
			movie_status_response.setSuccess(false);
		}

		return movie_status_response;
	}

	/**
	 * Tells the server this device is active for the logged-in user. The request is sent only with
	 * a non-empty e-mail and a device id, and the method returns true for code 0 without reading
	 * the body.
	 */
	public boolean updateUserStatus(Context aContext) {
		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		StringBuilder updateUserStatusURLBuilder = new StringBuilder("https://admin-dev.cinema-audio.example/api/user/update_user_status/");
		String deviceID = Utility.getDeviceID(aContext);
		updateUserStatusURLBuilder.append("?").append("user_id=").append(userLoginDetail.getId());
		updateUserStatusURLBuilder.append("&").append("device_os=").append("android");
		// The build version is a fixed string rather than read from the package.
		updateUserStatusURLBuilder.append("&").append("build_version=").append("2.34");
		updateUserStatusURLBuilder.append("&").append("device_id=").append(deviceID);

		if (userLoginDetail.getEmail() != null && userLoginDetail.getEmail().length() > 0 && deviceID != null) {
			DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(updateUserStatusURLBuilder.toString(),
					userLoginDetail.getEmail(), aContext);

			if (downloadResponse.getResponseCode() == 0) {
				Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);

				Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

				Log.d("TE[GCM]", "resposne success");
				return true;
			} else {
				Log.d("TE[GCM]", "resposne fail");
			}
		} else {
			Log.d("TE[GCM]", "resposne fail");
		}

		return false;
	}

	
	
	/**
	 * Sends the user's contact preferences as do-not-disturb flags. It calls itself again while
	 * the shared counter is below 5, then queues the URL, and any exception makes it return null.
	 */
	public MovieStatusResponse updatePermissionStatusRequest(Context context) {
		MovieStatusResponse response = null;
		try{
			LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			StringBuilder url = new StringBuilder("https://admin.example/api/register_dnd/");
			// Each flag is the inverse of its stored permission, so an enabled call permission
			// sends call_dnd=0.
			if(Utility.getBooleanForAuthValueFromSharedPrefernce(context, "@lanlalin:is_call_permission_enable")){
				url.append("?call_dnd=0");
			}
			else{
				url.append("?call_dnd=1");
			}
			if(Utility.getBooleanForAuthValueFromSharedPrefernce(context, "@lanlalin:is_email_permission_enable")){
				url.append("&email_dnd=0");
			}
			else{
				url.append("&email_dnd=1");
			}
			if(Utility.getBooleanForAuthValueFromSharedPrefernce(context, "@lanlalin:is_sms_permission_enable")){
				url.append("&sms_dnd=0");
			}
			else{
				url.append("&sms_dnd=1");
			}
			if(Utility.getBooleanForAuthValueFromSharedPrefernce(context, "@lanlalin:is_notification_permission_enable")){
				url.append("&notify_dnd=0");
			}
			else{
				url.append("&notify_dnd=1");
			}
			// The e-mail is appended without encoding.
			url.append("&email=" + loginDetail.getEmail());

			response = new MovieStatusResponse();
			DownloadResponse downloadResponse = RestClient.getInstance().makeHttpGetRequest(url.toString(), loginDetail.getEmail(),context);
			if(downloadResponse.getResponseCode() == 0){
				Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
				Log.d("TE[GCM]", "resposne success");
				try {
					response = mapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);
				} catch (JsonParseException e) {
					response.setStatus("error");//set ststus error 
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
					response.setSuccess(false);
					Log.d("TE[GCM]", "JsonParseException");
				} catch (JsonMappingException e) {
					response.setStatus("error");//set ststus error 
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
					response.setSuccess(false);
					Log.d("TE[GCM]", "JsonMappingException");
				} catch (IOException e) {
					response.setStatus("error");//set ststus error 
					Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
					response.setSuccess(false);
					Log.d("TE[GCM]", "IOException");
				}
			}else{
				Log.d("TE[GCM]", "resposne fail");
				response.setStatus("error");
				response.setSuccess(false);
			}
			// An exception inside a recursive call is caught by that call, which returns null;
			// this caller still returns its own response.
			if(!response.isSuccess()){
				if (updatePaymentFailCount < 5) {
					updatePaymentFailCount++;
					updatePermissionStatusRequest(context);
				}else{
					updatePaymentFailCount = 0;
					DBStore.getInstance(context).addUpdateFailRequestInDB(url.toString());
				}
			}
		}catch(Exception e){
			response = null;
		}
		return response;
	}
	
	/**
	 * Logs a movie event to a separate log endpoint. requestUrl is appended directly, so it must
	 * start with & and be encoded already. This overload calls itself again while the shared
	 * counter is below 3, judging failure by a non-ok status rather than by isSuccess.
	 */
	public MovieStatusResponse updateMovieStatusRequest(Context context, String requestUrl) {
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		StringBuilder url = new StringBuilder("https://tickets.example/movie_logs.php");
		url.append("?user_id=" + loginDetail.getId());
		url.append("&device_os=android");
		url.append("&device_id=" + Utility.getDeviceID(context));
		url.append(requestUrl);
		MovieStatusResponse response = new MovieStatusResponse();
		DownloadResponse downloadResponse = RestClient.getInstance().makeHttpGetRequest(url.toString(), loginDetail.getEmail(),context);
		if(downloadResponse.getResponseCode() == 0){
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "resposne success");
			try {
				response = mapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);
			} catch (JsonParseException e) {
				response.setStatus("error");//set ststus error 
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				response.setSuccess(false);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				response.setStatus("error");//set ststus error 
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				response.setSuccess(false);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				response.setStatus("error");//set ststus error 
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				response.setSuccess(false);
				Log.d("TE[GCM]", "IOException");
			}
		}else{
			Log.d("TE[GCM]", "resposne fail");
			response.setStatus("error");
			response.setSuccess(false);
		}
		if(response == null || !"ok".equalsIgnoreCase(response.getStatus())){
			// Failures at counts 0, 1 and 2 call again, so up to four calls run before the URL is
			// queued.
			if (updatePaymentFailCount < 3) {
				updatePaymentFailCount++;
				updateMovieStatusRequest(context, requestUrl);
			}else{
				updatePaymentFailCount = 0;
				DBStore.getInstance(context).addUpdateFailRequestInDB(url.toString());
			}
		}
		return response;
	}
	
	/**
	 * Reports a movie status such as is_downloaded, stamped with the current time through
	 * Utility.timeStamp; checkAndUpdateDownloadedMovies uses it. It calls itself again while the
	 * shared counter is below 5 and then queues the URL.
	 */
	public MovieStatusResponse updateMovieStatusRequest(Context context, long movieId, String languageId, String movieStatus) {
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		StringBuilder url = new StringBuilder("https://admin.example/api/payments/updateMovieStatus/");
		url.append("?user_id=" + loginDetail.getId());
		url.append("&movie_id=" + movieId);
		url.append("&device_id=" + Utility.getDeviceID(context));
		url.append("&language_id=" + languageId);
		url.append("&movie_status=" + movieStatus);
		url.append("&download_time=" + Utility.timeStamp(System.currentTimeMillis()));
		MovieStatusResponse response = new MovieStatusResponse();
		DownloadResponse downloadResponse = RestClient.getInstance().makeHttpGetRequest(url.toString(), loginDetail.getEmail(),context);
		if(downloadResponse.getResponseCode() == 0){
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			Log.d("TE[GCM]", "resposne success");
			try {
				response = mapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);
			} catch (JsonParseException e) {
				response.setStatus("error");//set ststus error 
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				response.setSuccess(false);
				Log.d("TE[GCM]", "JsonParseException");
			} catch (JsonMappingException e) {
				response.setStatus("error");//set ststus error 
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				response.setSuccess(false);
				Log.d("TE[GCM]", "JsonMappingException");
			} catch (IOException e) {
				response.setStatus("error");//set ststus error 
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				response.setSuccess(false);
				Log.d("TE[GCM]", "IOException");
			}
		}else{
			Log.d("TE[GCM]", "resposne fail");
			response.setStatus("error");
			response.setSuccess(false);
		}
		if(!response.isSuccess()){
			if (updatePaymentFailCount < 5) {
				updatePaymentFailCount++;
				updateMovieStatusRequest(context, movieId, languageId, movieStatus);
			}else{
				updatePaymentFailCount = 0;
				DBStore.getInstance(context).addUpdateFailRequestInDB(url.toString());
			}
		}
		return response;
	}
	
	/**
	 * Saves a pre-booking for a movie, theater and show time. It returns true on code 0 without
	 * reading the reply, and false when no user is logged in or the request fails.
	 */
	public boolean updateMoviePreBookStatus(Context context, long movieId, long theaterId, long showTime, String languageId) {
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			StringBuilder url = new StringBuilder("https://admin.example/api/options/save_prebook_movie/?user_id=");
			if (loginDetail != null) {
				// The try covers exceptions from getId or Utility.showtimeStamp while building the
				// query.
				try{
					url.append(loginDetail.getId())
							.append("&movie_id=")
							.append(movieId)
							.append("&theater_id=")
							.append(theaterId)
							.append("&show_time=")
							.append(Utility.showtimeStamp(showTime))
							.append("&language_id=")
							.append(languageId);
				}catch(Exception ex){
					return false;
				}
				// The stored user key, not the login row's e-mail, is passed to RestClient here.
				String email = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
				DownloadResponse downloadResponse = RestClient.getInstance()
						.makeHttpGetRequest(url.toString(), email, context);
				if (downloadResponse.getResponseCode() == 0) {
					Logger.log(TAG, "HTTP Request Successful ",
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					Logger.log(TAG, "-- parsing response --",
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					Logger.log(TAG,"Response: " + downloadResponse.getdownloadResponse(),
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					return true;
				}else{
					Logger.log(
							TAG,
							"HTTP Request FAIL FAIL FAIL ::::::"
									+ downloadResponse.getResponseCode(),
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					return false;
				}
		} else {
			return false;
		}
	}
	
	/**
	 * Pre-books a movie with only the user and movie ids; otherwise it works like the longer
	 * overload.
	 */
	public boolean updateMoviePreBookStatus(Context context, long movieId) {
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			StringBuilder url = new StringBuilder("https://admin.example/api/options/save_prebook_movie/?user_id=");
			if (loginDetail != null) {
				try{
					url.append(loginDetail.getId())
							.append("&movie_id=")
							.append(movieId);
				}catch(Exception ex){
					return false;
				}
				String email = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
				DownloadResponse downloadResponse = RestClient.getInstance()
						.makeHttpGetRequest(url.toString(), email, context);
				if (downloadResponse.getResponseCode() == 0) {
					Logger.log(TAG, "HTTP Request Successful ",
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					Logger.log(TAG, "-- parsing response --",
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					Logger.log(TAG,"Response: " + downloadResponse.getdownloadResponse(),
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					return true;
				}else{
					Logger.log(
							TAG,
							"HTTP Request FAIL FAIL FAIL ::::::"
									+ downloadResponse.getResponseCode(),
							Logger.LogLevel.LOGGING_LEVEL_DEBUG);
					return false;
				}
		} else {
			return false;
		}
	}
	
	/**
	 * Sends survey answers as one JSON string in the form field response. It returns false only
	 * when building the JSON fails, and true otherwise, even when the request fails.
	 */
	public boolean updateSurveyReponse(Context context, Survey survey, HashMap<Integer, String> surveyValueList) {
		JSONObject obj = new JSONObject();
		String email = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		try {
			obj.put("survey_id", survey.getSurvey_id());
			// The login row must exist, since getId is called on it directly.
			obj.put("user_id", loginDetail.getId());
			obj.put("movie_id", survey.getMovie_id());
			obj.put("lang", survey.getLang_id());
			// For answers {3: "Yes", 5: "No"} the array holds {"ques_id":3,"answer":"Yes"} and
			// {"ques_id":5,"answer":"No"}; HashMap iteration decides the order, which is not
			// guaranteed.
			JSONArray answerArr = new JSONArray();
			Set<Integer> keys = surveyValueList.keySet();
			for (Integer key : keys) {
				JSONObject ansObj = new JSONObject();
				ansObj.put("ques_id", key);
				ansObj.put("answer", surveyValueList.get(key));
				answerArr.put(ansObj);
			}
			obj.put("answers", answerArr);

		} catch (JSONException e) {
			return false;
		}
		Log.d("TAG", "strrrrr"+obj.toString());
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("response", obj
				.toString()));
		DownloadResponse downloadResponse = RestClient.getInstance()
				.makeHttpFormPostRequest("https://admin.example/api/options/save_surveyresponse/",
						nameValuePairs, email, context);
		if (downloadResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ",
					Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --",
					Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG,"Response: " + downloadResponse.getdownloadResponse(),
					Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			// After a successful send the survey is marked unavailable and its stored JSON is
			// cleared. The key contains a space and must be matched exactly by readers.
			Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:show_survey_available_key", false);
			Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:surve_list_value _value_key", null);
		} else {
			Logger.log(TAG, "HTTP Request FAIL FAIL FAIL ",
					Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		}
		return true;
	}

	/**
	 * Fetches the survey for a movie in the current locale and caches the raw JSON in preferences
	 * when the status is ok.
	 */
	public SurveyResponse getSurveyResponse(Context context, long movieId) {
		SurveyResponse surveyResponse = new SurveyResponse();
		DownloadResponse serverResponse;
		String email = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		String url = "https://admin.example/api/options/get_surveydata/?lang="
				+ Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected")
				+ "&user_id=" + loginDetail.getId() + "&movie_id=" + movieId
				+ "&sur_ver=2";
		serverResponse = RestClient.getInstance().makeHttpGetRequest(url,email, context);
		// The availability flag and cached JSON are cleared before the reply is checked, so any
		// failure leaves no survey available.
		Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:show_survey_available_key", false);
		Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:surve_list_value _value_key", null);
		if (serverResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ",	Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG,"Response: " + serverResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			try {
				surveyResponse = mapper.readValue(serverResponse.getdownloadResponse(), SurveyResponse.class);
				if(surveyResponse !=null && surveyResponse.getStatus() != null
						&& surveyResponse.getStatus().equalsIgnoreCase("ok")){
					Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:show_survey_available_key", true);
					// The raw body is stored rather than the mapped object, so readers must parse
					// it again.
					Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:surve_list_value _value_key", serverResponse.getdownloadResponse());
				}
			} catch (JsonParseException e) {
				surveyResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			} catch (JsonMappingException e) {
				surveyResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			} catch (IOException e) {
				surveyResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :"+e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
			}
		}
		return surveyResponse;
	}

	// Rethrows any throwable without it having to be declared.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Generic type erasure makes the cast to T unchecked at run time, so any Throwable,
		// checked or not, propagates without a throws clause at the call site. The
		// RuntimeException return type only lets callers write throw rethrow$(e).
		throw (T) thrown;
	}
}
