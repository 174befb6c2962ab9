package net.lanlalin.request;
import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CouponResponse;
import net.lanlalin.model.InitializePaymentResponse;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.UpdatePaymentResponse;
import net.lanlalin.model.UserSubscriptions;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestProcessor {

	private static final String TAG;

	private int updatePaymentFailCount = 0;

	/**
	 * Copies the subscription for this device into shared preferences. A null or empty list clears
	 * every stored field to 0 or null. If the list is non-empty but no entry matches the device
	 * id, the stored values stay as they were.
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
			// getDevice_id() is dereferenced directly, so an entry with a null device id throws
			// here. The match ignores case.
			if (obj.getDevice_id().equalsIgnoreCase(uuid)) {
				Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:user_suscription_id", obj.getSubscription_id());
				Utility.saveIntValueInSharedPrefrence(appContext, "@lanlalin:available_count", obj.getSubscription_available_count());
				Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:end_date", obj.getSubscription_end_date());
				Utility.saveIntValueInSharedPrefrence(appContext, "@lanlalin:total_count", obj.getSubscription_total_count());
				Utility.saveLongValueInSharedPrefrence(appContext, "@lanlalin:subscription_purchase_date",
						obj.getPurchase_date());
				Utility.saveStringValueInSharedPrefrence(appContext, "@lanlalin:subscription_type", obj.getSubscription_type());
				// Only the first entry for this device is stored; later entries with the same
				// device id are ignored.
				break;
			}
		}
	}

	/**
	 * Form-posts the payment start and returns the parsed response. Any non-zero transport code or
	 * parse failure yields a fresh response with status "error". This method never retries.
	 */
	public InitializePaymentResponse initPaymentApiRequest(Context aContext, String movieID, String amount, String productType,
			long couponId, String paymentCardType) {

		InitializePaymentResponse initializePaymentResponse;

		// getUserLogInDetail() is used without a null check, so this must run only after a login
		// has been stored.
		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		String deviceID = Utility.getDeviceID(aContext);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", deviceID));
		params.add(new BasicNameValuePair("product_id", "" + movieID));
		params.add(new BasicNameValuePair("product_type", "" + productType));
		params.add(new BasicNameValuePair("transaction_value", "" + amount));
		params.add(new BasicNameValuePair("device_os", "android"));
		params.add(new BasicNameValuePair("user_id", "" + userLoginDetail.getId()));
		// Zero or negative coupon ids mean "no coupon" and the field is left out of the request
		// entirely.
		if (couponId > 0) {
			params.add(new BasicNameValuePair("coupon_id", "" + couponId));
		}
		if (paymentCardType != null) {
			params.add(new BasicNameValuePair("payment_card_type", paymentCardType));
		}

		initializePaymentResponse = new InitializePaymentResponse();
		// The login email is passed with every request. RestClient decides how it is used.
		DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest(
				"https://admin-dev.cinema-audio.example/api/payments/initializePayment/", params,
				userLoginDetail.getEmail(), aContext);
		// A response code of 0 is treated as success; every other value is a failure.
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
				// Each parse failure leaves the empty response created above with only its status
				// set, so other fields keep their defaults.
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
	 * Redeems a coupon for one movie and language. Null language or code are sent as the text
	 * "null" because of the "" + concatenation.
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
	 * Reports the payment outcome and, on a parsed reply, refreshes the stored subscription. On an
	 * "error" status it retries recursively, then stores the request for later sending.
	 */
	public UpdatePaymentResponse updatePaymentApiRequest(Context aContext, long movieId, String transaction_id,
			String reference_id, String language_id, String payment_method_token, String payment_status, String message, boolean saveCard) {

		UpdatePaymentResponse updatePaymentResponse;

		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		// This builder is used only for the stored retry string. The request itself is sent from
		// params below. Both must carry the same fields in step.
		StringBuilder updatePaymentURLBuilder = new StringBuilder("https://admin-dev.cinema-audio.example/api/payments/updatePayment/");
		updatePaymentURLBuilder.append("transaction_id=" + transaction_id);
		updatePaymentURLBuilder.append("&payment_status=" + payment_status);
		updatePaymentURLBuilder.append("&result_code=" + "NA");
		updatePaymentURLBuilder.append("&message=" + message);
		// Empty and null reference ids are sent as "NA" so the field is always present.
		if (reference_id != null && reference_id.length() > 0)
			updatePaymentURLBuilder.append("&reference_transaction_id=" + reference_id);
		else
			updatePaymentURLBuilder.append("&reference_transaction_id=" + "NA");
		updatePaymentURLBuilder.append("&movie_id=" + movieId);
		updatePaymentURLBuilder.append("&language_id=" + language_id);
		// The token is left out, not sent as "NA", when it is missing.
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
				// This runs only after a successful parse. An empty or missing subscription list
				// clears the stored subscription.
				updateUserSubscription(aContext, updatePaymentResponse.getUser_subscriptions());

			} catch (JsonParseException e) {
				updatePaymentResponse.setStatus("error");
				Logger.log(TAG, "Parsing Fail :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
				// Both status and success are set here so callers checking either one see the
				// failure.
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
			// With "<= 5", the counter goes 0 to 6 across the recursive calls, so one call can
			// make up to seven attempts before the request is queued. updateMovieStatusRequest
			// uses "< 5" and makes up to six.
			if (updatePaymentFailCount <= 5) {
				updatePaymentFailCount++;
				// The recursive call's result is not used. This call still returns its own failed
				// response even if a later attempt succeeds, so callers see "error" whenever the
				// first attempt failed.
				updatePaymentApiRequest(aContext, movieId, transaction_id, reference_id, language_id, payment_method_token,
						payment_status, message, saveCard);
			} else {
				// This queues the URL built above, not the form params. Only the last failing call
				// in the chain queues it, then resets the counter so the next request starts
				// counting from zero.
				DBStore.getInstance(aContext).addUpdateFailRequestInDB(updatePaymentURLBuilder.toString());
				updatePaymentFailCount = 0;

			}

		}

		return updatePaymentResponse;
	}

	/**
	 * Sends the pause position as a GET with the query built by hand. Values are appended without
	 * URL encoding, so languageID and the device id must not contain '&', '=' or spaces.
	 */
	public MovieStatusResponse updateMovieStatusRequest(Context aContext, long movieID, String languageID, long play_time) {

		MovieStatusResponse movie_status_response;

		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();
		Log.d("[STATUS]", "STATUS UPDATE ON PAUSE CLICK " + play_time);

		StringBuilder updateMovieStatusURLBuilder = new StringBuilder("https://admin-dev.cinema-audio.example/api/payments/updateMovieStatus/");
		updateMovieStatusURLBuilder.append("?").append("user_id=").append(userLoginDetail.getId());
		updateMovieStatusURLBuilder.append("&").append("movie_id=").append(movieID);
		updateMovieStatusURLBuilder.append("&").append("device_id=").append(Utility.getDeviceID(aContext));
		updateMovieStatusURLBuilder.append("&").append("language_id=").append(languageID);
		// The status is always "is_pause", whatever the caller's state.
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

		// This checks isSuccess rather than the status string, so a parsed response whose success
		// flag is false also triggers a retry, even when the HTTP call returned code 0.
		if (!movie_status_response.isSuccess()) {
			// The counter is shared with updatePaymentApiRequest. A run of payment failures can
			// leave it near the limit, so this method then gets fewer retries before the URL is
			// queued.
			if (updatePaymentFailCount < 5) {
				updatePaymentFailCount++;
				updateMovieStatusRequest(aContext, movieID, languageID, play_time);
			} else {
				updatePaymentFailCount = 0;
				// The queued string is the full GET URL with its query, so it can be replayed
				// later as is through updateStatusUrl or updateNewStatusUrl.
				DBStore.getInstance(aContext).addUpdateFailRequestInDB(updateMovieStatusURLBuilder.toString());
			}
		}

		return movie_status_response;
	}

	/**
	 * Replays a stored status URL once, with no retry and no queueing, so the caller decides what
	 * to do with a failure.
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
				// Success is forced to true after any parse that completes, whatever the body's
				// own success field says.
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
	 * Sends a prebuilt status URL once. Like updateNewStatusUrl, any parsed reply counts as
	 * success, and failures are not retried or stored.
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
	 * Reports the app build and device to the server. Returns true only when the request was sent
	 * and the transport code is 0; the body is logged but not parsed.
	 */
	public boolean updateUserStatus(Context aContext) {
		LoginDetail userLoginDetail = DBStore.getInstance(aContext).getUserLogInDetail();

		StringBuilder updateUserStatusURLBuilder = new StringBuilder("https://admin-dev.cinema-audio.example/api/user/update_user_status/");
		String deviceID = Utility.getDeviceID(aContext);
		updateUserStatusURLBuilder.append("?").append("user_id=").append(userLoginDetail.getId());
		updateUserStatusURLBuilder.append("&").append("device_os=").append("android");
		// The build version sent is fixed in this string, so it changes only when this line is
		// edited.
		updateUserStatusURLBuilder.append("&").append("build_version=").append("2.34");
		updateUserStatusURLBuilder.append("&").append("device_id=").append(deviceID);

		// The request is skipped, and false returned, when there is no stored email or no device
		// id.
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

}
