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

public class RequestProcessor {
	
	private static final String TAG = RequestProcessor.class.getSimpleName();
	private static RequestProcessor instance = null;
	
	private String srtFileUrl = null;
	
	private static String regId = "";
	private int updatePaymentFailCount = 0;
	private RequestProcessor() {}

	public static RequestProcessor getInstance() {
		// One shared instance is created lazily on first use and reused for every later call.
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
		long lastUpdateTime = Utility.getLongValueFromSharedPrefernce(
				context, "lanlalin:update_time_key");
		String userEmail = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:username_key");
				
		long contentUpdateThresholdTime = Utility.getLongValueFromSharedPrefernce(context,
				"@lanlalin:content_update_theashold_key");
		// default threshold: two hours
		if(contentUpdateThresholdTime  <= 0){
			// The fallback threshold is two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
			// Any stored value of zero or below falls back to it, so a zero threshold can never
			// force a refresh on every call.
			contentUpdateThresholdTime = 1000 * 60 * 60 * 2;
		}
		
		// A stored update time of zero or less means the data was never loaded, so it is refreshed
		// at once. Otherwise it is refreshed only when more than the threshold has passed, for
		// example 7,200,001 ms after the last update with the default threshold.
		if(lastUpdateTime > 0){
			Log.d("IMAGE", "last update time greater then 0");
			if(System.currentTimeMillis()-lastUpdateTime > contentUpdateThresholdTime){
				Log.d("IMAGE", "difffff is greater");
				updateMovieAndTheaterData(context, userEmail);
			}
		}
		else {
			Log.d("IMAGE", "last update time lessssssss then 0");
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
		// The refresh runs before the read, so the list reflects new data whenever the stored data
		// was stale.
		checkAndUpdateData(context);
		return getSortedListFromDB(context, sortBy);
	}
	
	/**
	 * Registers the device again only when a registration id is already stored.
	 * @param context
	 */
	public static void registerDevice(Context context){
		String previousRegId = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:device_registration_fcm");
		// An empty or missing stored registration id means the device was never registered, and
		// nothing is sent. updateRegisterOnServer registers without this check.
		if(previousRegId != null && previousRegId.length() > 0){
			RegisterDeviceWithGCM(context);
		} 
	}

	public void updateRegisterOnServer(Context context){
		RegisterDeviceWithGCM(context);
	}
	
	/**
	 * 
	 * @param URLName
	 * @return
	 */
	public static boolean fileExists(String URLName){
		try {
			// This setting is static on HttpURLConnection, so it turns off redirect following for
			// every connection in the process, not just this one.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			// A redirect or any status other than 200 counts as missing, and so does any
			// exception, such as a malformed URL or no network.
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {
			e.printStackTrace();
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
			// Redirects are not followed here either, so a 3xx answer returns null rather than the
			// target's tag.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
				Log.d("[TET]", "Http response code ok");
				// This is null when the server sends no ETag header, so callers must handle null
				// both here and on failure.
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
		// Codes 2005 and any other unlisted value fall through to the default, which uses the same
		// release-date order as 2007.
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
		ArrayList<MoviePost> list = DBStore.getInstance(context).getDownloadedMovieList();
		if(list != null && list.size() > 0){
			for(MoviePost movie : list){
				File audioFile = new File(movie.getNativePath());
				File indexFile = new File(movie.getIndexPath());
				File srtFilePath = new File(movie.getSrtFilePath());
				// The sync track has no stored path and is rebuilt from the movie id and
				// downloaded language. For example, id 12 with language "en" gives
				// "<filesDir>/synctrack_12_en.mp3".
				String sTrackFilePath = context.getFilesDir().getPath()+"/synctrack_"+movie.getId()+"_"+movie.getMovieDownloadedLanguage()+".mp3";
				File sTrackFile = new File(sTrackFilePath);
				// File.length() returns 0 for a missing file, so only files that exist and are
				// non-empty are deleted. Empty files are left on disk.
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
			// The database rows are removed only after every file of every movie has been handled.
			// An exception in the loop leaves the rows in place, so a later run can retry.
			DBStore.getInstance(context).deleteDownloadedMovies(list);
		}
	}
	
	public SubscriptionResponse callUser(Context context, String userEmail) {
		SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
		
		List params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
		params.add(new BasicNameValuePair("user_email", userEmail));
		
		String url = "https://admin.app-backend.example/api/user/make_call/";
		DownloadResponse response = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, null, context);
		// A response code of 0 is the success signal from RestClient. Any other value becomes a
		// generic HTTP error with no parsing.
		if(response.getResponseCode() == 0){
			Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "Response: "+response.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			try {
				// Parse failures never throw to the caller. They return a response with status
				// "error" and a localized message, so callers should check the status instead of
				// catching.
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
		SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
		List params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
		params.add(new BasicNameValuePair("user_email", user_email));
		// Remove () & - and " "
		phone_number = phone_number.replace("(","").replace(")","").replace("-","").replace(" ","");
		// URL conversion of + sign
		phone_number = phone_number.replace("+","%2B");
		params.add(new BasicNameValuePair("te_user_mobile", "" + phone_number));

		params.add(new BasicNameValuePair("device_manufacturer", "" + android.os.Build.MANUFACTURER));
		params.add(new BasicNameValuePair("device_model", "" + android.os.Build.MODEL));
		params.add(new BasicNameValuePair("os_version", "" + android.os.Build.VERSION.RELEASE + "," + android.os.Build.VERSION.SDK_INT));
		params.add(new BasicNameValuePair("device_os", "android"));

		String build_version = "";
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The version name is sent with a leading space, for example " 2.3". If the package
			// cannot be found, "0" is sent instead.
			build_version = " " + pInfo.versionName;
			params.add(new BasicNameValuePair("build_version", build_version));
		} catch (PackageManager.NameNotFoundException e) {
			params.add(new BasicNameValuePair("build_version", "0"));
		}

		String url = "https://admin.app-backend.example/api/user/resend_otp/";
		DownloadResponse response = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, null, context);
		// Success and failure follow the same pattern as callUser: a non-zero code or a parse
		// failure yields status "error" with a localized message.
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
        SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
        List params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
        params.add(new BasicNameValuePair("user_email", user_email));
        // This overload identifies the user by email. The other overload uses the user id from the
        // sign-up response.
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
        // A null sign-up response returns an error at once, without any network request.
        if(signUpResponse == null){
            subscriptionResponse.setStatus("error");
            subscriptionResponse.setError(context.getResources().getString(R.string.sign_up_details_error_msg));
            return subscriptionResponse;
        }
        List params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));
        // The user id is turned into a string by concatenation, so a null id would be sent as the
        // text "null".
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
		SignUpResponse response = new SignUpResponse();
		// Null details return an error at once, without requesting a nonce or contacting the
		// server.
		if(usedDetails == null){
			response.setStatus("error");
			response.setError(context.getResources().getString(R.string.sign_up_details_error_msg));
			return response;
		}
		
		// A nonce must be obtained before registering. If it fails, the server's own error text is
		// passed on when there is one, and a generic nonce message is used when the nonce response
		// is null.
		NonceResponse nonceResponse = generateNonce(context);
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
			
			// Location is sent only when both latitude and longitude are non-zero. A point with
			// exactly one coordinate at zero is left out.
			if(usedDetails.getLatitude() != 0 && usedDetails.getLongitude() != 0){
				params.add(new BasicNameValuePair("latitude", ""+usedDetails.getLatitude()));
				params.add(new BasicNameValuePair("longitude", ""+usedDetails.getLongitude()));
			}


			// The mobile number from the details must not be null. It gets the same stripping and
			// "+" to "%2B" conversion as in validateSignin.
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
				// As in validateSignin, the version name carries a leading space, and "0" is sent
				// if the package lookup fails.
				build_version = " " + pInfo.versionName;
				params.add(new BasicNameValuePair("build_version", build_version));
			} catch (PackageManager.NameNotFoundException e) {
				params.add(new BasicNameValuePair("build_version", "0"));
			}



			// Two device_id entries are sent: the one from the login details above and this one
			// read from the device.
			params.add(new BasicNameValuePair("device_id", ""+Utility.getDeviceID(context)));
			params.add(new BasicNameValuePair("preferred_language",usedDetails.getPreferred_language()));
			
			String url = "https://admin.app-backend.example/api/user/register_user/";
			// Unlike the other requests, this call passes the username as the third argument to
			// the form post.
			DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(url, params, usedDetails.getUsername(), context);
			if(downloadResponse.getResponseCode() == 0){
				Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "Response: "+downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
				try {
					// On a parse failure, the pre-built response is kept and marked "error", so
					// the method never returns null.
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
	
    
}
