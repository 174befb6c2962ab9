package net.lanlalin.request;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.lanlalin.R;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.AssistiveParams;
import net.lanlalin.model.CommentAuthor;
import net.lanlalin.model.CriticalResponse;
import net.lanlalin.model.LocationResponse;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MediaUrlAuthResponse;
import net.lanlalin.model.MovieComment;
import net.lanlalin.model.ReviewResponse;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.UpdateProfileResponse;
import net.lanlalin.model.UserProfile;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.Logger.LogLevel;
import net.lanlalin.utils.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestProcessor {

	private static final String TAG;

	

	/**
	 * Posts a rating and review for show_id. isReply is not used here. On success the MovieComment
	 * passed in is updated in place with its id and author.
	 */
	public ReviewResponse addRateAndReview(Context context, long show_id,
			MovieComment movieComment, boolean isReply)
 {

		DownloadResponse rateAndReviewResponse = null;

		ReviewResponse reviewResponse = new ReviewResponse();

		String cookiekey = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:cookie_key");
		// A null or empty cookie means the user is not logged in.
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

			// A response code of 0 marks success. On any other code the ReviewResponse is returned
			// with no status or error set.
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
					 // The server-assigned comment id is copied back into the caller's
					 // MovieComment, so the caller can show the comment without reloading it.
					 movieComment.setComment_id(reviewResponse.getComment_id());
					 
					 DBStore db = DBStore.getInstance(context);
						LoginDetail logInDetail = db.getUserLogInDetail();
						
					 // The author is built from the locally stored login details rather than from
					 // the server reply.
					 CommentAuthor author = new CommentAuthor();
					 author.setFirst_name(logInDetail.getFirst_name());
					 author.setLast_name(logInDetail.getLast_name());
					 movieComment.setAuthor(author);
					 
				} catch (JsonParseException e) {
					// Each parse failure sets status "error" and a message from resources, so the
					// caller checks getStatus instead of catching exceptions.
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
			// Without a saved cookie no request is made and an invalid-cookie error is returned.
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

		DownloadResponse updateProfileResponse = null;

		String cookiekey = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:cookie_key");

		UpdateProfileResponse response = new UpdateProfileResponse();

		// Both profile updates need a non-empty session cookie, which goes in the query string.
		if (cookiekey != null && cookiekey.length() > 0) {

			StringBuilder urlbuilder = new StringBuilder(
					"https://admin.service.example/api/user/update_user_profile/");

			try {
				// The cookie is URL-encoded as UTF-8, which every Java platform supports, so the
				// catch below is not expected to run. If it did, the URL would lack its "?" and
				// the following parameters would start with "&".
				urlbuilder.append("?cookie=" + URLEncoder.encode(cookiekey,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Each profile value has its spaces turned into %20 before it is appended to the query
			// string.
			urlbuilder.append("&f_375=" + assistiveParams.getF_375().replace(" ", "%20"));
			urlbuilder.append("&f_750=" + assistiveParams.getF_375().replace(" ", "%20"));
			urlbuilder.append("&f_1250=" + assistiveParams.getF_375().replace(" ", "%20"));
			urlbuilder.append("&f_2250=" + assistiveParams.getF_375().replace(" ", "%20"));
			urlbuilder.append("&f_4500=" + assistiveParams.getF_375().replace(" ", "%20"));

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
			// Same contract as addRateAndReview: a missing cookie gives an error response, not
			// null.
			response.setStatus("error");
			response.setError(context.getResources().getString(
					R.string.invalid_cookie_error));
		}

		return response;

	}

	/**
	 * Sends only the non-null profile fields as query parameters, then refreshes the stored
	 * subscriptions from the reply.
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
			
			
			// Only spaces are escaped as %20 in these values; other reserved characters such as
			// '&', '=' or '+' pass into the query string unchanged.
			if (userProfile.getFirst_name() != null)
				urlbuilder.append("&first_name=" + userProfile.getFirst_name().replace(" ", "%20"));
			if (userProfile.getLast_name() != null)
				urlbuilder.append("&last_name=" + userProfile.getLast_name().replace(" ", "%20"));

			if (userProfile.getEmail() != null)
				urlbuilder.append("&email=" + userProfile.getEmail().replace(" ", "%20"));

			// info_share_consent is always appended, unlike the fields above and below, which are
			// skipped when null.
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

			// Coordinates are sent only when both are non-zero. A position with exactly 0.0
			// latitude or longitude is treated as "no location" and both keys are left out.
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
					
					// Subscriptions from the reply are stored only after parsing succeeds; on a
					// parse error they are left as they were.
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
	 * Sets the preferred language on the server for the saved username and refreshes the stored
	 * subscriptions.
	 */
	public UpdateProfileResponse updatePreferedLanguage(Context context,
			String language) {

		DownloadResponse updateProfileResponse = null;

		String userid = Utility.getStringValueFromSharedPrefernce(context,
				"lanlaLin:username_key");

		UpdateProfileResponse response = new UpdateProfileResponse();

		
			
		String url = "https://admin.service.example/api/user/update_user_preferred_language/";
		// The language is appended without encoding. No cookie check is done here; the saved
		// username is passed as the request identity instead.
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
	 * Downloads the preferred-language list, caches it in the database, and returns it; the result
	 * is empty on any failure.
	 */
	public Properties getPreferedLanguage(Context context) {

		Properties authorCodeTypes = new Properties();
		DownloadResponse downloadResponse = null;

		try {

	
			downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(
					"https://admin.service.example/preferred-languages.properties", "", context);
			if (downloadResponse != null
					&& (downloadResponse.getResponseCode() == 0)) {
				// The body is read as a Java properties file. On any failure the empty Properties
				// is returned early, so the database is updated only after a successful load.
				authorCodeTypes.load(new StringReader(downloadResponse
						.getdownloadResponse()));

			} else {
				return authorCodeTypes;
			}

		} catch (MalformedURLException e) {
			return authorCodeTypes;
		} catch (IOException e) {
			return authorCodeTypes;
		}
		
		// Languages are written to the database only once a full response has been loaded.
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
				// The loaded properties are not kept or returned; this method only fetches and
				// parses the file.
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
	 * Asks the server whether a critical update is available. Returns null on network or parse
	 * failure.
	 */
	public CriticalResponse CheckVerison(Context context){
		
		org.json.JSONObject jobj = null;
		DownloadResponse downloadResponse = null;
		CriticalResponse cr = new CriticalResponse();
		try {

	
			// The os and critical_version query values are fixed in the URL.
			downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(
					"https://admin.service.example/api/options/getcriticalversion/?os=android&critical_version=3", context);
			if (downloadResponse != null
					&& (downloadResponse.getResponseCode() == 0)) {
				Log.d("[TE-DS]", "responseeee:::"+downloadResponse.getResponseCode());
				jobj = new org.json.JSONObject(downloadResponse
						.getdownloadResponse());
				// getBoolean and getString throw when a key is missing; the catch-all below turns
				// that, and any other failure, into a null result.
				boolean available = jobj.getBoolean("is_available");
				String version_name = jobj.getString("version_name");
				cr.setAvailable(available);
				cr.setVersionName(version_name);
				
			} else {
				Log.d("[TE-DS]", "responseeee:::"+downloadResponse.getResponseCode());
				// A null return means the check could not be made, not that no update exists.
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

		// Both url and file_url must be non-null; otherwise nothing is sent and null is returned,
		// so callers must handle a null result as well as an error status.
		if (url != null && file_url != null) {

			DownloadResponse authenticateMediaUrlResponse = null;
			boolean isAssistive = Utility.getBooleanValueFromSharedPrefernce(
					context,
					"@lanlalin:assistive_switch_key");

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("file_url", file_url));

			// is_ada is sent only when the assistive switch is on; when it is off the key is left
			// out rather than sent as false.
			if (isAssistive) {
				param.add(new BasicNameValuePair("is_ada", "" + isAssistive));
			}

			// movie_id and track_language go with is_trackload only for track downloads. A null
			// track_language becomes the text "null" through the string concatenation.
			if (isTrackDownload) {
				
				param.add(new BasicNameValuePair("is_trackload",
						"" + isTrackDownload));

				param.add(new BasicNameValuePair("movie_id", show_id + ""));
				param.add(new BasicNameValuePair("track_language",
						track_language + ""));

			}

			// show_time and theater_id are added only when a TheaterPost is given; date is ignored
			// otherwise, apart from the debug log below.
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
			
			if(mediaPlayer != null && mediaPlayer.length() > 0 && mediaPlayer.equalsIgnoreCase("wds"))
			{
				getValidurl = "https://wds.service.example/api/getValidUrl";
				
			}
			else
			{
				getValidurl = "https://admin.service.example/api/options/getValidUrl/";
			}
			
			
			
			// The WDS endpoint is chosen only when mediaPlayer equals "wds" ignoring case; null,
			// empty or any other value falls back to the admin getValidUrl endpoint. The media url
			// is passed as the identity argument of the form post, not as the target.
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
					// The raw body goes through getNewString before Jackson sees it. If that step
					// throws, newres stays "" and the readValue below reports a parse or mapping
					// error instead of the original exception.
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
				List<NameValuePair> errorparam = new ArrayList<NameValuePair>();
				errorparam.add(new BasicNameValuePair("lat", latitude+ ""));
				errorparam.add(new BasicNameValuePair("lng", longitude+ ""));
				errorparam.add(new BasicNameValuePair("response_dump",authenticateMediaUrlResponse.getErrorMessage()+""));
				// The reported api_url is always the admin getValidUrl address, even when the
				// request above went to the WDS endpoint.
				errorparam.add(new BasicNameValuePair("api_url","https://admin.service.example/api/options/getValidUrl/"));
				errorparam.add(new BasicNameValuePair("response_code",authenticateMediaUrlResponse.getErrorCode()+""));
				DownloadResponse wdsReportingResponse = (DownloadResponse) RestClient.getInstance()
						.makeHttpFormPostRequest("https://report.service.example/watchman/update/",errorparam ,
								url, true, context);
				
				
			}

			return mediaUrlAuthResponse;
		}

		return null;

	}

	
	
	/**
	 * Resolves a position to geographic locations through a form post; latitude and longitude are
	 * sent as plain decimal text.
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
					
					// The chosen coordinates are saved to preferences only after the reply parses,
					// so a failed lookup keeps the previous selection.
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

}
