/*
 * Reacts to connectivity broadcasts. When a mobile or Wi-Fi network is connected, it rebroadcasts
 * net.lanlalin.NETWORK_AVAILABLE. If status logs are queued in the database, it also replays them
 * on an AsyncTask, deleting each one the server confirms. The isNotRunning flag is set false in
 * onPreExecute and true in onPostExecute. It keeps a second replay from starting on this instance
 * while one is in flight.
 */
package net.lanlalin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import net.lanlalin.db.DBStore;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.request.RequestProcessor;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private boolean isNotRunning=true;
	/**
	 * Kept for the background task, which uses it in doInBackground for requests and deletes.
	 */
	private Context context;
	UpdateMovieStatus updateStatus;
	@Override
	public void onReceive(final Context context, final Intent intent) {

		try {
			Log.d("TAG", "NETWORK RECEVIED");
			this.context = context;


			if (isNetworkAvailable(context)) {
				Log.d("TAG", "NETWORK AVAILABLE");



				context.sendBroadcast(new Intent("net.lanlalin.NETWORK_AVAILABLE"));
				HashMap<Integer, String> maps = DBStore.getInstance(context).getLog();
				// A task starts only if none was started yet or the last one has finished. Any
				// exception in onReceive is swallowed.
				if (maps != null && maps.size() > 0 && (updateStatus==null || isNotRunning)) {
					Log.d("TAG", "EXECUTING");
					updateStatus = new UpdateMovieStatus();
					updateStatus.execute(maps);
				}
			}
		}catch (Exception e){

		}
	}

	private class UpdateMovieStatus extends AsyncTask<HashMap<Integer, String>, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isNotRunning = false;

		}
		@Override
		protected void onPostExecute(Void aVoid) {
			isNotRunning=true;
		}

		@Override
		protected Void doInBackground(HashMap<Integer, String>... params) {
			try {
				if(params != null &&  params.length>0){
					HashMap<Integer, String> maps = params[0];
					if(maps!=null && maps.size()>0){
						// Each key is a row id. An entry is deleted only when the response
						// succeeds with status "ok", without regard to case. Other entries stay
						// for a later broadcast.
						for (Integer id : maps.keySet()){
							String statusUrl = maps.get(id);

							if(statusUrl != null && statusUrl.length()>0){
								MovieStatusResponse response = RequestProcessor.getInstance().updateStatusUrl(context,statusUrl);
								Log.d("TAG","UPDATING");

								if(response!=null && response.isSuccess()){
									if("ok".equalsIgnoreCase(response.getStatus())){
										Log.d("TAG","DELETED");
										DBStore.getInstance(context).deleteStatus(id);
									}
								}
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * Returns the connected state of the active network only when its type is mobile or Wi-Fi. Any
	 * other type, no active network, or an exception gives false. Example: an active Wi-Fi network
	 * that is still connecting fails the mobile pass, matches the Wi-Fi pass, and returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		int[] networkTypes = {ConnectivityManager.TYPE_MOBILE,
				ConnectivityManager.TYPE_WIFI};
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			for (int networkType : networkTypes) {
				NetworkInfo activeNetworkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetworkInfo != null
						&& activeNetworkInfo.getType() == networkType)
					return activeNetworkInfo.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

}
