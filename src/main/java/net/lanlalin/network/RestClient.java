/*
 * Builds HTTP GET, URL-encoded form POST and multipart upload requests, sends them through clients
 * obtained from CustomHttpClient, and turns each outcome into a DownloadResponse. The GET methods
 * build an OkHttp Request and pass it to executeRequest(Request). The form-post methods execute
 * their OkHttp call inline. The multipart method goes through executePartRequest on an Apache
 * HttpClient. On every path, HTTP 200 or 204 yields response code 0 with the body text, or the
 * literal "success" when there is no body; other statuses yield response code 1 with the status as
 * error code, and a caught exception yields error code 2. Each call creates its own builder and
 * result object, and the authenticated methods add each optional header only after isPureAscii
 * accepts its value.
 */
package net.lanlalin.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.lanlalin.controller.CustomHttpClient;
import net.lanlalin.response.APIResponse;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.Utility;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

import lanlalin.net.customlibrary.Interface;

public class RestClient {

	private static final String TAG = "RestClient";
	/**
	 * Eagerly created singleton; the private constructor below leaves getInstance as the only way
	 * to obtain a RestClient.
	 */
	private static final RestClient instance = new RestClient();

   static CharsetEncoder asciiEncoder =
      Charset.forName("US-ASCII").newEncoder();


	public static RestClient getInstance() {
		return instance;
	}

	private RestClient() {
		
	}

	/**
	 * GET that declares a JSON content type and asks for a gzip-encoded reply; the reply is read
	 * by executeRequest(Request) as plain text.
	 */
	public APIResponse makeHttpGetRequest(String url, Context context) {

		DownloadResponse responseEntity = null;
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		Logger.log("TAG", "URL:::::" + url,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		builder.addHeader("Content-Type", "application/json");
		builder.addHeader("Accept-Encoding", "gzip");
		// Overload resolution picks executeRequest(Request) because builder.build() yields an
		// OkHttp Request; that method always creates a DownloadResponse, so this cast cannot fail.
		responseEntity = (DownloadResponse) executeRequest(builder.build());

		return responseEntity;
	}
	/**
	 * Bare GET that adds no headers of its own and follows the same result rules as the other GET
	 * overloads.
	 */
	public APIResponse makeHttpGetRequest(String url) {

		DownloadResponse responseEntity = null;
		Request.Builder builder = new Request.Builder();
		builder.url(url);


		responseEntity = (DownloadResponse) executeRequest(builder.build());

		return responseEntity;
	}

   /**
    * Null counts as not ASCII, so every header guarded by this check is left out when its value is
    * null. The \A and \z anchors make the whole string match, so one character above 127 fails it:
    * "abc" returns true and "é" returns false.
    */
   public static boolean isPureAscii(String v) {
      if (v == null) {
         return false;
      }
      return v.matches("\\A\\p{ASCII}*\\z");
   }

	/**
	 * Authenticated GET. Every optional header passes through isPureAscii first, which keeps null
	 * or non-ASCII values away from OkHttp's header builder, since that builder rejects such
	 * values with an exception.
	 */
	public DownloadResponse makeHttpGetRequest(String url, String auth_token, Context context) {

		DownloadResponse responseEntity = null;
		Request.Builder builder = new Request.Builder();
		builder.url(url);
      builder.addHeader("accept", "application/json;charset=utf-8");
		// A null token fails isPureAscii, so an anonymous call sends no user header.
		if(isPureAscii(auth_token))
			builder.addHeader("user",auth_token);

		Logger.log("TAG", "URL:::::" + url,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		// A fresh Interface is created per call and supplies the values for the auth-token,
		// lopansjdsiben and ndyejskd headers.
		Interface appV = new Interface();
		// The auth-token header is sent only for tokens longer than two characters that are pure
		// ASCII; the user header above is sent for any pure ASCII token.
		if(auth_token != null && (auth_token.length() >2)&& isPureAscii(auth_token)) {
				// The auth-token value comes from appV.getValString, fed with the device ID, the
				// token and two fixed strings.
				builder.addHeader("auth-token", appV.getValString("error", Utility.getDeviceID(context), auth_token, "lanlalin:deviceID"));
		}
      // The version header is the fixed literal "13" on every authenticated request.
      builder.addHeader("version","13");
		if(isPureAscii(Utility.getDeviceID(context)))
			builder.addHeader("xpcmerpan", Utility.getDeviceID(context));
		if(isPureAscii(appV.getDataRData()))
			builder.addHeader("lopansjdsiben",appV.getDataRData());
		// getGValue is called twice, once for the check and once for the value. It receives the
		// app's version name from getInfo, which is null when the package lookup fails.
		if(isPureAscii(appV.getGValue("@lanlalin:is_app_running",getInfo(context), Utility.getDeviceID(context))))
			builder.addHeader("ndyejskd", appV.getGValue("@lanlalin:is_app_running",getInfo(context), Utility.getDeviceID(context)));
      String res = null;
      // The assignment inside the condition both fetches the stored referrer string and
      // null-checks it; it is forwarded only when present and ASCII.
      if ((res = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:referrer_string_value_key")) != null) {
		   if(isPureAscii(res)) {
					builder.addHeader("wqnbwqp", res);
			}
		}

		builder.addHeader("Content-Type", "application/json");

		responseEntity = (DownloadResponse) executeRequest(builder.build());
		return responseEntity;
	}


	/**
	 * Returns the versionName of this app's own package; a NameNotFoundException yields null
	 * instead of propagating.
	 */
	private String getInfo(Context context){
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			return null;
		}
	}

	/**
	 * Sends the file as one multipart part named recorded_file in browser-compatible mode. No
	 * user, auth-token or device headers are added on this path.
	 */
	public  DownloadResponse makeHttpMultiPartRequest(String url,File file, String auth_token, Context context) {
		DownloadResponse responseEntity = null;
		DefaultHttpClient httpClient1 = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		FileBody fb = new FileBody(file);
		MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		me.addPart("recorded_file", fb);
		httppost.setEntity(me);
		// The upload goes through executePartRequest rather than executeRequest(HttpUriRequest),
		// so the reply body is read as plain text and never unzipped.
		responseEntity = (DownloadResponse)executePartRequest(httppost);
		return responseEntity;

	}

    /**
     * Shorthand for a non-upload form post; passing false asks CustomHttpClient for its ordinary
     * OkHttp client.
     */
    public DownloadResponse  makeHttpFormPostRequest(String url, List<? extends NameValuePair> params, String auth_token, Context context) {
       return makeHttpFormPostRequest(url,params,auth_token,false,context);
    }

	/**
	 * Form POST whose is_upload flag chooses which OkHttp client CustomHttpClient returns. Unlike
	 * the authenticated GET, a non-null token here goes into the user and auth-token headers with
	 * no ASCII or length check.
	 */
	public DownloadResponse  makeHttpFormPostRequest(String url, List<? extends NameValuePair> params, String auth_token,boolean is_upload, Context context) {
		DownloadResponse responseEntity = new DownloadResponse();
		String result="";

		// Attached to successful results as their response headers; nothing in this method puts
		// entries into it.
		HashMap<String, String> taskHeaders = new HashMap<String, String>();

		Logger.log("TAG", "URL:::" + url,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.addHeader("accept", "application/json;charset=utf-8");
		Interface appV = new Interface();

		if(auth_token != null) {
			builder.addHeader("user", auth_token);
			builder.addHeader("auth-token", appV.getValString("error", Utility.getDeviceID(context), auth_token, "lanlalin:deviceID"));
		}


		builder.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      builder.addHeader("version","13");
		if(isPureAscii(Utility.getDeviceID(context)))
			builder.addHeader("xpcmerpan", Utility.getDeviceID(context));
		if(isPureAscii(appV.getDataRData()))
			builder.addHeader("lopansjdsiben", appV.getDataRData());
		if(isPureAscii(appV.getGValue("@lanlalin:is_app_running",getInfo(context), Utility.getDeviceID(context))))
			builder.addHeader("ndyejskd", appV.getGValue("@lanlalin:is_app_running",getInfo(context), Utility.getDeviceID(context)));
		String res = null;
		if ((res = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:referrer_string_value_key")) != null) {
			if(isPureAscii(res)) {
				builder.addHeader("wqnbwqp", res);
			}
		}


		OkHttpClient client = CustomHttpClient.getOkClient(is_upload);

		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		try {
			// Null or empty params give an empty form body, so the request is still sent as a
			// POST.
			if(params != null && params.size()>0) {
				for (int i = 0; i < params.size(); i++) {
					// Fields are added in list order, and a repeated name becomes a repeated form
					// field.
					formBuilder.add(params.get(i).getName(), params.get(i).getValue());
				}
			}
			// If building the form throws, the exception is only printed and the builder keeps its
			// default GET method.
			builder.post(formBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// execute() blocks the calling thread until the reply arrives, so this method has to
			// run off the Android main thread.
			Response response = client.newCall(builder.build()).execute();
			if (response != null) {
				int status = response.code();

				// Any status other than 200 or 204, such as 404, sets response code 1, uses the
				// status as error code and puts the error body text in the message.
				if (status != HttpStatus.SC_OK && status!= HttpStatus.SC_NO_CONTENT) {
					String res1 = "";

					// Reading the error body is best-effort. Any exception, including one from a
					// missing body, leaves res1 as the empty string.
					try {
						ResponseBody respEntity = response.body();
						InputStream content;
						if(respEntity != null)
							content = respEntity.byteStream();
						else
							content = null;
						res1 = convertStreamToString(content);
						content.close();
					} catch (Exception e) {

					}

					responseEntity.setResponseCode(1);
					responseEntity.setErrorCode(status);
					responseEntity.setErrorMessage(res1);
					responseEntity.setdownloadResponse("");

				} else {
					ResponseBody respEntity = response.body();

					// A 200 or 204 with no body object still counts as success and is reported
					// with the text "success".
					if(respEntity != null) {
						InputStream content1 = respEntity.byteStream();
						result = convertStreamToString(content1);
						content1.close();
						responseEntity.setResponseCode(0);
						responseEntity.setdownloadResponse(result);
						Logger.log("REST", "response:::" + result,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
						responseEntity.setRespHeaders(taskHeaders);
					}
					else {
						responseEntity.setResponseCode(0);
						responseEntity.setdownloadResponse("success");
						responseEntity.setRespHeaders(taskHeaders);
					}
				}

			} else {
				// Error code 0 marks a null Response, setting it apart from an HTTP status and
				// from an IOException (error code 2).
				responseEntity.setResponseCode(1);
				responseEntity.setErrorCode(0);
				responseEntity.setErrorMessage("");
				responseEntity.setdownloadResponse("");

			}
			// result is set only when a success body was read, so on every other path this logs an
			// empty string.
			Logger.log("Response:", result, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Every IOException maps to error code 2 with the same timeout message, whatever its
			// real cause, for example an unknown host.
			responseEntity.setResponseCode(1);
			responseEntity.setErrorCode(2);
			responseEntity.setErrorMessage("Connection timeout. Server not responding.");
		}
		return responseEntity;

	}
	/**
	 * Form POST with an empty body. It sends the same headers as the form post above plus
	 * Accept-Encoding gzip, and it unzips the reply when the server says the reply is compressed.
	 */
	public  DownloadResponse makeHttpFormPostRequest(String url, String auth_token, Context context) {
		DownloadResponse responseEntity = new DownloadResponse();
		String result="";

		HashMap<String, String> taskHeaders = new HashMap<String, String>();

		Logger.log("TAG", "URL:::" + url,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.addHeader("accept", "application/json;charset=utf-8");
		Interface appV = new Interface();

		if(auth_token != null) {
			builder.addHeader("user", auth_token);
			builder.addHeader("auth-token", appV.getValString("error", Utility.getDeviceID(context), auth_token, "lanlalin:deviceID"));
		}
		builder.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      builder.addHeader("version","13");
		// OkHttp decompresses transparently only when it adds Accept-Encoding itself. Because this
		// header is set by hand, the success branch checks Content-Encoding on its own.
		builder.addHeader("Accept-Encoding", "gzip");
		if(isPureAscii(Utility.getDeviceID(context)))
			builder.addHeader("xpcmerpan", Utility.getDeviceID(context));
		if(isPureAscii(appV.getDataRData()))
			builder.addHeader("lopansjdsiben", appV.getDataRData());
		if(isPureAscii(appV.getGValue("@lanlalin:is_app_running",getInfo(context), Utility.getDeviceID(context))))
			builder.addHeader("ndyejskd", appV.getGValue("@lanlalin:is_app_running",getInfo(context), Utility.getDeviceID(context)));
		String res = null;
		if ((res = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:referrer_string_value_key")) != null) {
			if(isPureAscii(res)) {
				builder.addHeader("wqnbwqp", res);
			}
		}

		// Always the non-upload client, since this overload takes no is_upload flag.
		OkHttpClient client = CustomHttpClient.getOkClient(false);
		FormEncodingBuilder fb = new FormEncodingBuilder();
		
        try {
			builder.post(fb.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Response response = client.newCall(builder.build()).execute();
			if (response != null) {
				int status = response.code();

				if (status != HttpStatus.SC_OK && status!= HttpStatus.SC_NO_CONTENT) {
					String res1 = "";

					try {
						ResponseBody respEntity = response.body();
						InputStream content;
						if(respEntity != null)
						content = respEntity.byteStream();
						else
							content = null;
						res1 = convertStreamToString(content);
						content.close();
					} catch (Exception e) {

					}

					responseEntity.setResponseCode(1);
					responseEntity.setErrorCode(status);
					responseEntity.setErrorMessage(res1);
					responseEntity.setdownloadResponse("");

				} else {
					ResponseBody respEntity = response.body();

					if(respEntity != null) {
						InputStream content1 = respEntity.byteStream();
						// The body is read through GZIPInputStream only when the server marks it
						// as gzip-encoded; otherwise it is read as plain text.
						String encoding = response.header("Content-Encoding");
						if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
							// The GZIPInputStream constructor reads the gzip header at once, so a
							// body that is not really gzip throws IOException here and ends as
							// error code 2. A failure later in the stream is only printed inside
							// convertDeviceString, which returns the text read so far.
							GZIPInputStream stream = new GZIPInputStream(content1);
							InputStreamReader reader = new InputStreamReader(stream);
							result = convertDeviceString(reader);
							stream.close();
							reader.close();
						} else {
							result = convertStreamToString(content1);
						}
						content1.close();
						responseEntity.setResponseCode(0);
						responseEntity.setdownloadResponse(result);
						Logger.log("REST", "response:::" + result,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
						responseEntity.setRespHeaders(taskHeaders);
					}
					else {
						responseEntity.setResponseCode(0);
						responseEntity.setdownloadResponse("success");
						responseEntity.setRespHeaders(taskHeaders);
					}
				}

			} else {
				responseEntity.setResponseCode(1);
				responseEntity.setErrorCode(0);
				responseEntity.setErrorMessage("");
				responseEntity.setdownloadResponse("");

			}
			Logger.log("Response:", result, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			responseEntity.setResponseCode(1);
			responseEntity.setErrorCode(2);
			responseEntity.setErrorMessage("Connection timeout. Server not responding.");
		}
		return responseEntity;

	}

	/**
	 * Runs an OkHttp request on the non-upload client. Unlike the form methods, it catches any
	 * exception, not only IOException, and reports it as error code 2, so a result object is
	 * always returned.
	 */
	private APIResponse executeRequest(Request request){

		DownloadResponse responseEntity = new DownloadResponse();
		HashMap<String, String> taskHeaders = new HashMap<String, String>();
		OkHttpClient client = CustomHttpClient.getOkClient(false);

		try {

			Response response = client.newCall(request).execute();

			int status = response.code();

			if (status == HttpStatus.SC_OK || status == HttpStatus.SC_NO_CONTENT) {
				ResponseBody respEntity = response.body();
				if( respEntity != null) {
					InputStream content = respEntity.byteStream();
					String res = convertStreamToString(content);
					content.close();
					responseEntity.setResponseCode(0);
					responseEntity.setdownloadResponse(res);
					responseEntity.setRespHeaders(taskHeaders);
				}
				else
				{
						responseEntity.setResponseCode(0);
						responseEntity.setdownloadResponse("success");
						responseEntity.setRespHeaders(taskHeaders);
				}
			} else {
				// For error statuses the body is never read, so the error message stays empty
				// here, unlike in the form-post methods.
				responseEntity.setResponseCode(1);
				responseEntity.setErrorCode(status);
               responseEntity.setErrorMessage("");
				responseEntity.setdownloadResponse("");
			}
		} catch (IOException e) {
			e.printStackTrace();
			responseEntity.setResponseCode(1);
			responseEntity.setErrorCode(2);
			responseEntity.setErrorMessage("Connection timeout. Server not responding.");

		} catch (Exception e) {
			responseEntity.setResponseCode(1);
			responseEntity.setErrorCode(2);
			responseEntity.setErrorMessage("Connection timeout. Server not responding.");

			e.printStackTrace();
		}
		return  responseEntity;
	}
	/**
	 * Apache HttpClient counterpart of executeRequest(Request), used by the multipart upload; a
	 * success body is read as plain text with no gzip handling.
	 */
	private APIResponse executePartRequest(HttpUriRequest request) {
		HttpResponse response = null;
		DownloadResponse responseEntity = new DownloadResponse();
		HashMap<String, String> taskHeaders = new HashMap<String, String>();
		HttpClient httpClient = CustomHttpClient.getCustomHttpClient(false);

		try {

			response = httpClient.execute(request);

			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK || status == HttpStatus.SC_NO_CONTENT) {

				HttpEntity e = response.getEntity();
				if(e != null) {
					InputStream content = e.getContent();
					String res = convertStreamToString(content);
					content.close();
					responseEntity.setResponseCode(0);
					responseEntity.setdownloadResponse(res);
					responseEntity.setRespHeaders(taskHeaders);
				}
				else {
					responseEntity.setResponseCode(0);
					responseEntity.setdownloadResponse("success");
					responseEntity.setRespHeaders(taskHeaders);
				}
			} else {
				responseEntity.setResponseCode(1);
				responseEntity.setErrorCode(status);
               responseEntity.setErrorMessage("");
				responseEntity.setdownloadResponse("");
			}
		} catch (IOException e) {
			e.printStackTrace();
			responseEntity.setResponseCode(1);
			responseEntity.setErrorCode(2);
			responseEntity.setErrorMessage("Connection timeout. Server not responding.");

		} catch (Exception e) {
			responseEntity.setResponseCode(1);
			responseEntity.setErrorCode(2);
			responseEntity.setErrorMessage("Connection timeout. Server not responding.");

			e.printStackTrace();
		}
		return  responseEntity;
	}

	/**
	 * Apache HttpClient path that always reads a success body through GZIPInputStream; a plain,
	 * uncompressed body makes that constructor throw IOException, which is reported as error code
	 * 2.
	 */
	private APIResponse executeRequest(HttpUriRequest request) {
		HttpResponse response = null;
		DownloadResponse responseEntity = new DownloadResponse();
		HashMap<String, String> taskHeaders = new HashMap<String, String>();
		HttpClient httpClient = CustomHttpClient.getCustomHttpClient(false);

		try {
			try {

				response = httpClient.execute(request);

				int status = response.getStatusLine().getStatusCode();

				if (status == HttpStatus.SC_OK || status == HttpStatus.SC_NO_CONTENT) {
					HttpEntity e = response.getEntity();
					if(e != null) {
						GZIPInputStream stream = new GZIPInputStream(e.getContent());
						InputStreamReader reader = new InputStreamReader(stream);
						String res = convertDeviceString(reader);
						stream.close();
						reader.close();
						responseEntity.setResponseCode(0);
						responseEntity.setdownloadResponse(res);
						Logger.log("REST","response:::::" + res,Logger.LogLevel.LOGGING_LEVEL_DEBUG);
						responseEntity.setRespHeaders(taskHeaders);
					}
					else {
						responseEntity.setResponseCode(0);
						responseEntity.setdownloadResponse("success");
						responseEntity.setRespHeaders(taskHeaders);
					}
				} else {
					responseEntity.setResponseCode(1);
					responseEntity.setErrorCode(status);
               responseEntity.setErrorMessage("");
					responseEntity.setdownloadResponse("");
				}
			} catch (IOException e) {
				// Shuts down the connection manager as soon as the call fails; the finally block
				// below shuts it down again on every path.
				httpClient.getConnectionManager().shutdown();
				e.printStackTrace();
				responseEntity.setResponseCode(1);
				responseEntity.setErrorCode(2);
				responseEntity.setErrorMessage("Connection timeout. Server not responding.");

			} catch (Exception e) {
				responseEntity.setResponseCode(1);
				responseEntity.setErrorCode(2);
				responseEntity.setErrorMessage("Connection timeout. Server not responding.");
				httpClient.getConnectionManager().shutdown();
				e.printStackTrace();
			}
		}finally {
			// httpClient is never reassigned, so this check only matters if getCustomHttpClient
			// returns null.
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return  responseEntity;
	}

	/**
	 * Joins lines with "\n", so non-empty output always ends in a newline and "\r\n" line endings
	 * become "\n"; for example "a\r\nb" yields "a\nb\n". A read error is printed and the text
	 * gathered so far is returned. Closing the reader in finally also closes the stream it wraps.
	 */
	private static String convertDeviceString(InputStreamReader reader) {
		BufferedReader bufrd = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = bufrd.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException x) {
			x.printStackTrace();
		} finally {
			try {
				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Same line joining as convertDeviceString, but over a raw stream decoded with the platform
	 * default charset, and it closes s in finally. A null stream makes the InputStreamReader
	 * constructor throw NullPointerException before the try block is entered.
	 */
	private static String convertStreamToString(InputStream s) {
		BufferedReader bufrd = new BufferedReader(new InputStreamReader(s));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = bufrd.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException x) {
			x.printStackTrace();
		} finally {
			try {
				s.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
