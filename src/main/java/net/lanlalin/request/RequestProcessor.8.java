package net.lanlalin.request;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.Survey;
import net.lanlalin.model.SurveyResponse;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.Utility;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestProcessor {
	
	private static final String TAG;
	/**
	 * One counter is shared by every retrying method on this instance, so a failure in one request
	 * type uses up retries for another. It goes back to 0 only when a URL is stored as failed,
	 * never on success.
	 */
	private int updatePaymentFailCount = 0;
	
	public MovieStatusResponse updatePermissionStatusRequest(Context context) {
		MovieStatusResponse response = null;
		try{
			LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			StringBuilder url = new StringBuilder("https://admin.example/api/register_dnd/");
			// The flags are inverted on the wire: an enabled permission sends dnd=0, and a
			// disabled or missing one sends dnd=1.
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
			// The email is appended without URL encoding, so a "+" or "&" in it changes the query.
			url.append("&email=" + loginDetail.getEmail());

			response = new MovieStatusResponse();
			DownloadResponse downloadResponse = RestClient.getInstance().makeHttpGetRequest(url.toString(), loginDetail.getEmail(),context);
			// A response code of 0 is how RestClient reports a successful request throughout this
			// class.
			if(downloadResponse.getResponseCode() == 0){
				Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
				CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
				Log.d("TE[GCM]", "resposne success");
				try {
					// On any parse failure the response created before the request is kept, and it
					// is marked status "error" and success false.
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
				// Starting from 0, this allows the first call plus 5 recursive retries, 6 requests
				// in all. The sixth failure stores the URL and resets the counter. The caller gets
				// the first attempt's response; the retries' results are dropped.
				if (updatePaymentFailCount < 5) {
					updatePaymentFailCount++;
					// The retry rebuilds the URL from the current preference values, so a flag
					// changed in between is sent in the retry.
					updatePermissionStatusRequest(context);
				}else{
					updatePaymentFailCount = 0;
					DBStore.getInstance(context).addUpdateFailRequestInDB(url.toString());
				}
			}
		}catch(Exception e){
			// Any exception, including a null login detail at the email append, makes this method
			// return null instead of a response.
			response = null;
		}
		return response;
	}
	
	public MovieStatusResponse updateMovieStatusRequest(Context context, String requestUrl) {
		// There is no try/catch here, so a null login detail throws to the caller. The same holds
		// for the other updateMovieStatusRequest overload.
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		StringBuilder url = new StringBuilder("http://tickets.example/movie_logs.php");
		url.append("?user_id=" + loginDetail.getId());
		url.append("&device_os=android");
		url.append("&device_id=" + Utility.getDeviceID(context));
		// requestUrl is appended as it is, so it must begin with "&" and be already encoded, for
		// example "&movie_id=7&status=start".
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
		// The null check covers readValue returning null, which Jackson does for a JSON null body.
		// In that case null is returned after the retries.
		if(response == null || !"ok".equalsIgnoreCase(response.getStatus())){
			// This overload allows fewer retries: from 0, 4 requests in all. It judges failure by
			// a status other than "ok", not by isSuccess().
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
	
	public MovieStatusResponse updateMovieStatusRequest(Context context, long movieId, String languageId, String movieStatus) {
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		StringBuilder url = new StringBuilder("https://admin.example/api/payments/updateMovieStatus/");
		url.append("?user_id=" + loginDetail.getId());
		url.append("&movie_id=" + movieId);
		url.append("&device_id=" + Utility.getDeviceID(context));
		url.append("&language_id=" + languageId);
		url.append("&movie_status=" + movieStatus);
		// The download time is taken from the clock at the moment the URL is built. A retry
		// therefore sends a newer time.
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
	
	public boolean updateMoviePreBookStatus(Context context, long movieId, long theaterId, long showTime, String languageId) {
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			StringBuilder url = new StringBuilder("https://admin.example/api/options/save_prebook_movie/?user_id=");
			// Without a stored login, no request is made and false is returned.
			if (loginDetail != null) {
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
					// Any failure while building the URL, such as in showtimeStamp, returns false
					// before the network is touched.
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
					// True means only that the HTTP request succeeded. The body is logged but not
					// parsed, so a server-side error status still returns true.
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
	 * This is the same as the longer overload, but it sends only the user and movie ids.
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
	
	public boolean updateSurveyReponse(Context context, Survey survey, HashMap<Integer, String> surveyValueList) {
		JSONObject obj = new JSONObject();
		String email = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		try {
			obj.put("survey_id", survey.getSurvey_id());
			obj.put("user_id", loginDetail.getId());
			obj.put("movie_id", survey.getMovie_id());
			obj.put("lang", survey.getLang_id());
			JSONArray answerArr = new JSONArray();
			Set<Integer> keys = surveyValueList.keySet();
			// HashMap iteration order is unspecified, so the answers array is not ordered by
			// question id.
			for (Integer key : keys) {
				JSONObject ansObj = new JSONObject();
				ansObj.put("ques_id", key);
				ansObj.put("answer", surveyValueList.get(key));
				answerArr.put(ansObj);
			}
			obj.put("answers", answerArr);

		} catch (JSONException e) {
			// False is returned only when the JSON cannot be built. No request is sent in that
			// case.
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
			// The stored survey flags are cleared only after a successful post, so a failed post
			// leaves the survey available to submit again.
			Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:show_survey_available_key", false);
			Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:surve_list_value _value_key", null);
		} else {
			Logger.log(TAG, "HTTP Request FAIL FAIL FAIL ",
					Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		}
		// True is returned whether or not the post succeeded.
		return true;
	}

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
		// The survey flags are cleared before the response is checked. Any failure, including an
		// HTTP failure that skips parsing, leaves no survey marked available.
		Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:show_survey_available_key", false);
		Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:surve_list_value _value_key", null);
		if (serverResponse.getResponseCode() == 0) {
			Logger.log(TAG, "HTTP Request Successful ",	Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			Logger.log(TAG,"Response: " + serverResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
			try {
				// readValue replaces the default object and may give null for a JSON null body.
				// The status check guards that, but null is then returned to the caller.
				surveyResponse = mapper.readValue(serverResponse.getdownloadResponse(), SurveyResponse.class);
				if(surveyResponse !=null && surveyResponse.getStatus() != null
						&& surveyResponse.getStatus().equalsIgnoreCase("ok")){
					// The raw body is cached only when the status is "ok", so later readers can
					// parse it again without another request.
					Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:show_survey_available_key", true);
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
		throw (T) thrown;
	}
}
