/*
 * Sends usage logs, ad view and click records, and event reports over the network from one
 * background HandlerThread, so the public send methods only queue work on the caller's thread.
 * getInstance builds one shared engine, whose constructor starts the thread and binds handler to
 * its looper. GET requests carry everything in the query string. When a reply is missing, has a
 * non-zero code, or lacks status ok, the full URL is stored through DBStore. Event reports are
 * form posts; a failed one is stored field by field, and sendAgainWatchManLogs resends one stored
 * record given as a WatchManLogsModel.
 */
package net.lanlalin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.APIResponse;
import net.lanlalin.response.DownloadResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class TELogsUpdateEngine {
	private Context                context                 = null;
	/**
	 * Created with the object but started only in the constructor. Its looper must exist before
	 * handler is built.
	 */
	private HandlerThread          handlerThread           = new HandlerThread("log_handler_thread", Process.THREAD_PRIORITY_BACKGROUND);
	private Handler                handler                 = null;
	/**
	 * Set once by getInstance and then reused. Any context passed to later getInstance calls is
	 * ignored, because only the first one reaches the constructor.
	 */
	public static TELogsUpdateEngine INSTANCE = null;

	/**
	 * Starts the background thread and attaches handler to it, so every Runnable posted here runs
	 * in order on that single thread.
	 */
	public TELogsUpdateEngine(Context context) {
		this.handlerThread.start();
		this.handler     = new Handler(handlerThread.getLooper());
		this.context     = context;
	}

	/**
	 * The first call builds the engine and its thread; later calls return that same engine.
	 */
	public static synchronized TELogsUpdateEngine getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TELogsUpdateEngine(context);
			return INSTANCE;
		} else {
			return INSTANCE;
		}
	}

	/**
	 * logsToUpdate is appended to the URL unchanged, so it must supply its own leading "&" and
	 * encoding.
	 */
	public void sendLogs(final String logsToUpdate) {
		handler.post(() -> sendLogsToServer(logsToUpdate));
	}
	public void sendBannerAdVisibleImpression(final Context mContext, final List<MultiAdvertisementPost> multiAdvertisementPosts) {
		handler.post(() -> bannerViewImpression(mContext,multiAdvertisementPosts));
	}
	/**
	 * The outer post runs on the handler thread and queues the click task there again. The task
	 * therefore runs behind anything queued in the meantime.
	 */
	public void sendBannerAdClickImpression(final Context mContext, final MultiAdvertisementPost multiAdvertisementPost) {
		handler.post(() -> {
			handler.post(new BannerClickTask(this, mContext, multiAdvertisementPost));
		});
	}
	/**
	 * Splash views are sent with ad category 2 and a fixed ad type, unlike banner views.
	 */
	public void sendSplashAdVisibleImpression(final Context mContext, final List<MultiAdvertisementPost> multiAdvertisementPosts) {
		handler.post(() -> splashViewImpression(mContext,multiAdvertisementPosts));
	}
	public void sendSplashAdClickImpression(final Context mContext, final MultiAdvertisementPost multiAdvertisementPost) {
		handler.post(() -> {
			handler.post(new SplashClickTask(this, mContext, multiAdvertisementPost));
		});
	}
	/**
	 * Runs on the handler thread; with no login detail nothing is sent.
	 */
	private void sendLogsToServer(String logsToUpdate)
	{
		// Runs on the handler thread; the network call below blocks that thread, which holds back
		// every later queued send.
		LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
		if (loginDetail == null) return;
		// Query fields added: user id, OS, and device id, followed by the caller's fragment.
		StringBuilder stringBuilder = new StringBuilder("https://tickets.moviesync.example/movie_logs.php");
		stringBuilder.append("?user_id="+loginDetail.getId());
		stringBuilder.append("&device_os=android");
		stringBuilder.append("&device_id="+Utility.getDeviceID(context));
		stringBuilder.append(logsToUpdate);
		Log.d("MUSICLOGSTOUPDATE",stringBuilder.toString());
		MovieStatusResponse movieStatusResponse = new MovieStatusResponse();

		DownloadResponse dtr = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest(stringBuilder.toString(), loginDetail.getEmail(),context);
		// A response code of 0 is treated as a received reply. Any other code skips parsing and
		// marks the result as an error.
		if(dtr.getResponseCode() == 0){
			Log.d("MUSICLOGSTOUPDATE",dtr.getdownloadResponse());
			CustomJacksonObjectMapper objectMapper = new CustomJacksonObjectMapper();
			try {
				// Each parse failure turns into status "error", so it ends in the same retry store
				// as a transport failure.
				movieStatusResponse = objectMapper.readValue(dtr.getdownloadResponse(), MovieStatusResponse.class);
			} catch (JsonParseException e) {
				movieStatusResponse.setStatus("error");
				movieStatusResponse.setSuccess(false);
			} catch (JsonMappingException e) {
				movieStatusResponse.setStatus("error");
				movieStatusResponse.setSuccess(false);
				Log.d("TE[GCM]","JsonMappingException");
			} catch (IOException e) {
				movieStatusResponse.setStatus("error");
				movieStatusResponse.setSuccess(false);
				Log.d("TE[GCM]","IOException");
			}
		}else{
			Log.d("TE[GCM]","resposne fail");
			movieStatusResponse.setStatus("error");
			movieStatusResponse.setSuccess(false);
		}

		// Only a status of "ok" (any letter case) counts as delivered. Everything else saves the
		// complete URL through addUpdateFailRequestInDB.
		if(movieStatusResponse != null && "ok".equalsIgnoreCase(movieStatusResponse.getStatus())) {
			Log.d("TELogsUpdateEngine","Log uploaded succesfully");
		}
		else {
			DBStore.getInstance(context).addUpdateFailRequestInDB(stringBuilder.toString());
		}
	}

	/**
	 * Fills a MemoryInfo snapshot of device memory (available, total, low-memory threshold and
	 * flag) from the ActivityManager.
	 */
	private ActivityManager.MemoryInfo getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

	/**
	 * Adds memory figures to logsToUpdate, sends it right away with the stored offset text, and 10
	 * s later sends it again with the player's position.
	 */
	public void sendSyncSuccessLogs(String logsToUpdate) {
		try {
			ActivityManager.MemoryInfo memoryInfo = getAvailableMemory();
			if (memoryInfo != null) {
				// bytes to GB (1 / 2^30 is about 9.31e-10)
				double FACTOR_IN_GB = Math.pow(10.0, -10.0)*9.31;
				// Converts bytes to GB by the constant factor; 2147483648 bytes gives about 1.999.
				double availableMem = FACTOR_IN_GB*memoryInfo.availMem;
				double totalMem = FACTOR_IN_GB*memoryInfo.totalMem;
				double thresholdMem = FACTOR_IN_GB*memoryInfo.threshold;
				// Each figure is reduced to two decimals by Utility and suffixed "GB". low_mem is
				// the system's boolean flag.
				logsToUpdate = logsToUpdate
						+"&available_mem="+Utility.getTwoDigitAfterDecimal(availableMem+"")+"GB"
						+"&low_mem="+memoryInfo.lowMemory
						+"&mem_th="+Utility.getTwoDigitAfterDecimal(thresholdMem+"")+"GB"
						+"&total_mem="+Utility.getTwoDigitAfterDecimal(totalMem+"")+"GB";
			}
		} catch(Exception e) {}
		// Text saved in shared preferences under this key is appended to the immediate send only.
		String offsetDifference = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:music_service_te_sync_logs");
		if(logsToUpdate!=null){
			sendLogs(logsToUpdate+offsetDifference);
		}else {
			logsToUpdate = logsToUpdate+offsetDifference;
			sendLogs(logsToUpdate);
		}


		try {
			// Captures logsToUpdate after the memory fields were added; on the non-null path it
			// does not include offsetDifference.
			final String finalSendLog = logsToUpdate;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String currentpositionstring = null;
					if (MusicService.mediaPlayer != null) {
						// new_time is the player's position in milliseconds at the moment the
						// delayed task runs, not when this method was called.
						currentpositionstring = finalSendLog +"&new_time=" + MusicService.mediaPlayer.getCurrentPosition();
					} else {
						currentpositionstring = finalSendLog +"&new_time=music_service_not_in_running state.";
					}
					sendLogs(currentpositionstring);
				}
			}, 10000);
		} catch (Exception e) {}
	}

	/**
	 * Returns true once the request was attempted, even if it failed and was stored for retry.
	 * Returns false when no one is logged in or any exception occurs; an empty list, for example,
	 * fails at get(0).
	 */
	public boolean bannerViewImpression(Context context,List<MultiAdvertisementPost> multiAdvertisementPosts){
		try {
			LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			if(loginDetail == null) return false;

			StringBuilder adids = new StringBuilder();
			// Joins each ad as adId:serveId, separated by commas. Ads 7/3 and 9/4 give "7:3,9:4".
			for (int i=0;i<multiAdvertisementPosts.size();i++){
				MultiAdvertisementPost multiAdvertisementPost = multiAdvertisementPosts.get(i);
				adids.append(multiAdvertisementPost.getAd_id());
				adids.append(":");
				adids.append(multiAdvertisementPost.getServe_id());
				if (i!=multiAdvertisementPosts.size()-1) adids.append(",");
			}

			// ad_category 1 marks a banner and log_type 0 a view. ad_type comes from the first ad
			// only, and duration is always 0.
			String stringBuilder = "https://advertiser.moviesync.example"+"/apis/subads/"
					+"?user_id="+(loginDetail.getId())
					+"&v="+"2"
					+"&ad_id="+adids
					+"&ad_category="+"1"
					+"&ad_type="+multiAdvertisementPosts.get(0).getAd_type()
					+"&device_os="+"android"
					+"&log_type="+"0"
					+"&device_id="+ Utility.getDeviceID(context)
					+"&duration="+ 0
					+"&tstamp="+ System.currentTimeMillis();
			Log.d("BANNERIMPRESSIONSURL", "bannerViewImpression: " + stringBuilder);
			APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(stringBuilder, loginDetail.getEmail(), context);
			Logger.log("TAG", "AD Response: "+adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			if(adResponse == null || adResponse.getResponseCode() != 0) {
				DBStore.getInstance(context).addUpdateFailRequestInDB(stringBuilder);
			}
			return true;
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * Same flow and return rules as bannerViewImpression, but ad_category is 2 and ad_type is
	 * fixed at 1.
	 */
	public boolean splashViewImpression(Context context,List<MultiAdvertisementPost> multiAdvertisementPosts){
		try {
			LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			if(loginDetail == null) return false;

			StringBuilder adids = new StringBuilder();
			for (int i=0;i<multiAdvertisementPosts.size();i++){
				MultiAdvertisementPost multiAdvertisementPost = multiAdvertisementPosts.get(i);
				adids.append(multiAdvertisementPost.getAd_id());
				adids.append(":");
				adids.append(multiAdvertisementPost.getServe_id());
				if (i!=multiAdvertisementPosts.size()-1) adids.append(",");
			}

			String stringBuilder = "https://advertiser.moviesync.example"+"/apis/subads/"
					+"?user_id="+(loginDetail.getId())
					+"&v="+"2"
					+"&ad_id="+adids
					+"&ad_category="+"2"
					+"&ad_type="+"1"
					+"&device_os="+"android"
					+"&log_type="+"0"
					+"&device_id="+ Utility.getDeviceID(context)
					+"&duration="+ 0
					+"&tstamp="+ System.currentTimeMillis();
			Log.d("BANNERIMPRESSIONSURL", "bannerViewImpression: " + stringBuilder);
			APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(stringBuilder, loginDetail.getEmail(), context);
			Logger.log("TAG", "AD Response: "+adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			if(adResponse == null || adResponse.getResponseCode() != 0) {
				DBStore.getInstance(context).addUpdateFailRequestInDB(stringBuilder);
			}
			return true;
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * Reports a click on one ad with log_type 1 and no duration field. A failed reply stores the
	 * URL just as views do.
	 */
	public boolean bannerClickImpression(Context context, MultiAdvertisementPost multiAdvertisementPost){
		try {
			LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			if(loginDetail == null) return false;

			String stringBuilder = "https://advertiser.moviesync.example"+"/apis/subads/"
					+"?user_id="+(loginDetail.getId())
					+"&v="+"2"
					+"&ad_id="+multiAdvertisementPost.getAd_id()+":"+multiAdvertisementPost.getServe_id()
					+"&ad_category="+"1"
					+"&ad_type="+multiAdvertisementPost.getAd_type()
					+"&device_os="+"android"
					+"&log_type="+"1"
					+"&device_id="+ Utility.getDeviceID(context)
					+"&tstamp="+ System.currentTimeMillis();
			Log.d("BANNERIMPRESSIONSURL", "bannerClickImpression: "+stringBuilder);
			APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(stringBuilder, loginDetail.getEmail(), context);
			Logger.log("TAG", "AD Response: "+adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			if(adResponse == null || adResponse.getResponseCode() != 0) {
				DBStore.getInstance(context).addUpdateFailRequestInDB(stringBuilder);
			}
			return true;
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * Click counterpart for splash ads: category 2 and a fixed ad type, otherwise as
	 * bannerClickImpression.
	 */
	public boolean splashClickImpression(Context context, MultiAdvertisementPost multiAdvertisementPost){
		try {
			LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			if(loginDetail == null) return false;

			String stringBuilder = "https://advertiser.moviesync.example"+"/apis/subads/"
					+"?user_id="+(loginDetail.getId())
					+"&v="+"2"
					+"&ad_id="+multiAdvertisementPost.getAd_id()+":"+multiAdvertisementPost.getServe_id()
					+"&ad_category="+"2"
					+"&ad_type="+"1"
					+"&device_os="+"android"
					+"&log_type="+"1"
					+"&device_id="+ Utility.getDeviceID(context)
					+"&tstamp="+ System.currentTimeMillis();
			Log.d("BANNERIMPRESSIONSURL", "bannerClickImpression: "+stringBuilder);
			APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(stringBuilder, loginDetail.getEmail(), context);
			Logger.log("TAG", "AD Response: "+adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
			if(adResponse == null || adResponse.getResponseCode() != 0) {
				DBStore.getInstance(context).addUpdateFailRequestInDB(stringBuilder);
			}
			return true;
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * Wraps one banner click so it can be posted to handler; the result of bannerClickImpression
	 * is dropped.
	 */
	static class BannerClickTask implements Runnable {
		final TELogsUpdateEngine engine;
		final Context context;
		final MultiAdvertisementPost advertisementPost;

		BannerClickTask(TELogsUpdateEngine engine, Context context, MultiAdvertisementPost advertisementPost) {
			this.engine = engine;
			this.context = context;
			this.advertisementPost = advertisementPost;
		}

		public void run() {
			this.engine.bannerClickImpression(this.context, this.advertisementPost);
		}
	}

	/**
	 * Splash counterpart of BannerClickTask, posted by sendSplashAdClickImpression.
	 */
	static class SplashClickTask implements Runnable {
		final TELogsUpdateEngine engine;
		final Context context;
		final MultiAdvertisementPost advertisementPost;

		SplashClickTask(TELogsUpdateEngine engine, Context context, MultiAdvertisementPost advertisementPost) {
			this.engine = engine;
			this.context = context;
			this.advertisementPost = advertisementPost;
		}

		public void run() {
			this.engine.splashClickImpression(this.context, this.advertisementPost);
		}
	}


	/**
	 * Gathers all fields on the caller's thread, then posts only the network call to handler. Any
	 * exception while building is logged, and nothing is sent.
	 */
	public void sendWatchmanLogsToServer(String type, String event, long time, LinkedHashMap<String,String> values) {
		try {
			JSONObject jsonObject = new JSONObject();
			if (values!=null && values.size() > 0) {
				// Copies the keys in the map's insertion order, so the JSON is built in that
				// order.
				List<String> keys = new ArrayList<>(values.keySet());
				for (int i=0;i<values.size();i++) {
					jsonObject.put(keys.get(i), values.get(keys.get(i)));
				}
			}
			Log.d("MYJSONOBJECT", "-->  "+ jsonObject.toString());
			LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
			String userName = Utility.getStringValueFromSharedPrefernce(context,"lanlaLin:username_key");
			Location bestOldLocation = Utility.getBestLocation(context);
			List<NameValuePair> watchmanValuePairs = new ArrayList<>();
			watchmanValuePairs.add(new BasicNameValuePair("type",type));
			// Without a login, user_id is sent as "0" instead of failing.
			watchmanValuePairs.add(new BasicNameValuePair("user_id",loginDetail!=null ? (loginDetail.getId()+"") : "0"));
			watchmanValuePairs.add(new BasicNameValuePair("event",event));
			// Milliseconds are truncated to whole seconds: 1999 becomes 1.
			watchmanValuePairs.add(new BasicNameValuePair("time",TimeUnit.MILLISECONDS.toSeconds(time)+""));
			// With no known location, lat and lng both fall back to "0".
			watchmanValuePairs.add(new BasicNameValuePair("lat", bestOldLocation != null ? bestOldLocation.getLatitude()+"" : "0"));
			watchmanValuePairs.add(new BasicNameValuePair("lng",bestOldLocation != null ? bestOldLocation.getLongitude()+"" : "0"));
			watchmanValuePairs.add(new BasicNameValuePair("value",jsonObject.toString()));
			handler.post(new Runnable() {
				@Override
				public void run() {
					DownloadResponse response = (DownloadResponse) RestClient.getInstance()
							.makeHttpFormPostRequest("https://report.moviesync.example/watchman/log/event/", watchmanValuePairs, userName, true,context);
					// On a non-zero code, every field is stored separately so the report can be
					// rebuilt later as a WatchManLogsModel.
					if (response.getResponseCode() == 0) {
						Log.d("POSTREQUESTLOG","API_SUCCESS"+response.getdownloadResponse());
					} else{
						Log.d("POSTREQUESTLOG","API_FAILURE");
						DBStore.getInstance(context).addWatchmanFailRequestInDB(type,event,TimeUnit.MILLISECONDS.toSeconds(time)+"", bestOldLocation != null ? bestOldLocation.getLatitude()+"" : "0",bestOldLocation != null ? bestOldLocation.getLongitude()+"" : "0", jsonObject.toString());
					}
				}
			});
		}catch (Exception e){
            Log.d("WatchManLogsError","This went wrong :-"+e.getMessage());
		}
	}

	/**
	 * Holds one stored event report (row id, type, event, time in seconds, coordinates, JSON text)
	 * in the form sendAgainWatchManLogs reads back.
	 */
	public static class WatchManLogsModel {
		private int id;
		private String type;
		private String event;
		private String time;
		private String latitude;
		private String longitude;
		private String values;


		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getEvent() {
			return event;
		}

		public void setEvent(String event) {
			this.event = event;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getValues() {
			return values;
		}

		public void setValues(String values) {
			this.values = values;
		}

	}

	/**
	 * A null model does nothing. With no login, getId throws, the catch logs it, and nothing is
	 * posted.
	 */
	public void sendAgainWatchManLogs(WatchManLogsModel watchManLogsModel) {
		if(watchManLogsModel != null) {
			try {
				LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
				String userName = Utility.getStringValueFromSharedPrefernce(context, "lanlaLin:username_key");
				List<NameValuePair> watchmanValuePairs = new ArrayList<>();
				watchmanValuePairs.add(new BasicNameValuePair("type", watchManLogsModel.getType()));
				watchmanValuePairs.add(new BasicNameValuePair("user_id", loginDetail.getId() + ""));
				watchmanValuePairs.add(new BasicNameValuePair("event", watchManLogsModel.getEvent()));
				watchmanValuePairs.add(new BasicNameValuePair("time", watchManLogsModel.getTime()));
				watchmanValuePairs.add(new BasicNameValuePair("lat", watchManLogsModel.getLatitude()));
				watchmanValuePairs.add(new BasicNameValuePair("lng", watchManLogsModel.getLongitude()));
				// The stored values text is parsed as JSON again; text that does not parse throws,
				// is logged, and leaves the row in place.
				watchmanValuePairs.add(new BasicNameValuePair("value", new JSONObject(watchManLogsModel.getValues()).toString()));
				handler.post(new Runnable() {
					@Override
					public void run() {
                        DownloadResponse response = (DownloadResponse) RestClient.getInstance()
								.makeHttpFormPostRequest("https://report.moviesync.example/watchman/log/event/", watchmanValuePairs, userName, true,context);

						// The stored row is deleted after the post whatever the response code.
						// Each record is therefore sent at most once through this method.
						if (response.getResponseCode() == 0) {
							Log.d("AGAINLOGSSEND",response.getdownloadResponse()+"");
							DBStore.getInstance(context).deleteWatchManLogsFromDB(watchManLogsModel.getId());

						} else {
							DBStore.getInstance(context).deleteWatchManLogsFromDB(watchManLogsModel.getId());
                        }
					}
				});
			} catch (Exception e) {
                Log.d("WatchManLogsError","This went wrong :-"+e.getMessage());
			}
		}
	}
}
