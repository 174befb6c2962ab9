package net.lanlalin.request;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.lanlalin.R;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CheckPaymentResponse;
import net.lanlalin.model.DeviceRegWithGCM;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.CustomViewDataHelper;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

    public class RequestProcessor {

        private static final String TAG;

        private TheaterResponse checkDisableLatLng(Context context, String preferedLanguage) {

            Log.d("MYTAG","checking for disable lat long");
            TheaterResponse theaterResponse = new TheaterResponse();
            double lat = Utility.getDoubleValueFromSharedPrefernce(context, "lanlalin:location_selection_lat_key");
            double lng = Utility.getDoubleValueFromSharedPrefernce(context, "lanlalin:location_selection_lng_key");

            if (lat != 0 && lng != 0) {
                Log.d("MYTAG","checking for saved lat lng");
                Log.d("MYTAG","lattt::::"+lat);
                Log.d("MYTAG","lng::::"+lng);
                theaterResponse = updateMovieAndTheaterData(context, preferedLanguage, lat, lng, false);
                return theaterResponse;
            }
            return null;
        }


        public TheaterResponse updateMovieAndTheaterData(Context context, String preferedLanguage){

            Location location = Utility.getBestLocation(context);

            if(location != null){
                TheaterResponse theaterResponse = updateMovieAndTheaterData(context, preferedLanguage, location.getLatitude(), location.getLongitude(), false);
                return theaterResponse;
            }  else {
                return checkDisableLatLng(context, preferedLanguage);
            }
        }


        public void downloadSyncMp3(Context context , String lang){   // download sync mp3 file and store it in internal memory

            String fileUrl  = "";
            String destination ="";
            String  sharedPrefdestination ="";

            switch (lang){
                case "en" :
                    fileUrl = "https://admin-dev.app-backend.example/te-video-download/syncaudio.mp3";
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
                String md5CheckSumServerFile = getFileETag(fileUrl);
                if(md5CheckSumServerFile!=null && md5CheckSumServerFile.length()>0)
                {
                    md5CheckSumServerFile = md5CheckSumServerFile.replaceAll("\"","");
                    if(md5CheckSumLocalFile!=null && md5CheckSumLocalFile.equals(md5CheckSumServerFile))
                    {
                        Logger.log(TAG,"File Same return",Logger.LogLevel.LOGGING_LEVEL_INFO);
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
            urlConnection.setConnectTimeout(30000);
            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();

            if (responseCode == 200) {
                inputStream = urlConnection.getInputStream();
                outputStream = new FileOutputStream(destination);

                byte[] buffer = new byte[4096];
                int bufferLength = 0;

                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bufferLength);
                }
            }
            else
            {
                Utility.saveStringValueInSharedPrefrence(context,sharedPrefdestination,null);
                return;
            }
        } catch (Exception e) {
            Utility.saveStringValueInSharedPrefrence(context,sharedPrefdestination,null);
            return;
        } finally {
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

        Utility.saveStringValueInSharedPrefrence(context,sharedPrefdestination,destination);
    }

        private void downloadSrtFile(Context context, String fileUrl, String destination) {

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

                urlConnection.connect();

                responseCode = urlConnection.getResponseCode();

                if (responseCode == 200) {
                    inputStream = urlConnection.getInputStream();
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
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (IOException e) {
                }
            }
        }

        public LoginDetail validateAndUpdateData(Context context, String userName, String password, String signInType) {

            registerDevice(context);

            getPreferedLanguage(context);
            List<NameValuePair> nameValuesPairs = new ArrayList<NameValuePair>();
            nameValuesPairs.add(new BasicNameValuePair("username", userName));
            nameValuesPairs.add(new BasicNameValuePair("password", password));
            nameValuesPairs.add(new BasicNameValuePair("auth_type", signInType));
            nameValuesPairs.add(new BasicNameValuePair("device_id", Utility.getDeviceID(context)));

            LoginDetail loginResponse = new LoginDetail();

            DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpFormPostRequest("https://admin-dev.app-backend.example/api/user/authenticate_user/", nameValuesPairs, userName, context);
            if (downloadResponse.getResponseCode() == 0) {
                Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                CustomJacksonObjectMapper mapper = new CustomJacksonObjectMapper();
                Logger.log(TAG, "OBECJEEEEEEEEEEEEE: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                try {
                    loginResponse = mapper.readValue(downloadResponse.getdownloadResponse(), LoginDetail.class);
                    if (loginResponse == null) {
                        Logger.log(TAG, "Login respnse is nulllllllll: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        return loginResponse;
                    } else {
                        Logger.log(TAG, "NOt nulllllllllllllllll: ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Logger.log(TAG, "NOt nulllllllllllllllll: " + loginResponse.getStatus(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Logger.log(TAG, "NOt nulllllllllllllllll: " + loginResponse.getUsername(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        Logger.log(TAG, "NOt nulllllllllllllllll: " + loginResponse.getDevice_id(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                    }
                    if ("ok".equalsIgnoreCase(loginResponse.getStatus())) {
                        Logger.log(TAG, "status ok " + loginResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                        updateUserSubscription(context, loginResponse.getUser_subscriptions());
                        try {
                            DBStore.getInstance(context).addUserDataInDB(loginResponse);
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_notification_permission_enable", loginResponse.is_notify());
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_call_permission_enable", loginResponse.is_call());
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_sms_permission_enable", loginResponse.is_sms());
                            Utility.saveBooleanValueInSharedPrefrence(context, "@lanlalin:is_email_permission_enable", loginResponse.is_mail());
                            Utility.saveIntValueInSharedPrefrence(context, "@lanlalin:is_logs_send_enable", loginResponse.getInfo_share_consent());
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
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:password_key", password);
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

            if ((loginResponse != null) && (loginResponse.getId() > 0)) {
                TELogsUpdateEngine.getInstance(context).sendWatchmanLogsToServer("usr",
                        "login", System.currentTimeMillis(), null);
            }

            return loginResponse;
        }


        private static String regId;
        private static DeviceRegWithGCM SendRegistrationIDToServer(Context context) {

            String device_id=Utility.getDeviceID(context);
            DeviceRegWithGCM deviceRegWithGCM = new DeviceRegWithGCM();
            deviceRegWithGCM.setDevice_id(device_id);
            deviceRegWithGCM.setDevice_os("android");
            deviceRegWithGCM.setIs_ada("0");
            deviceRegWithGCM.setRegistration_id(regId);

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

        private static void RegisterDeviceWithGCM (final Context context)
        {
            if (Utility.isMobileConnected(context) || Utility.isWifiConnected(context)) {

                registerInBackground(context);
            }
        }

        private static void registerInBackground(final Context context)
        {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(
                        Void... params) {
                    try {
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

        public CheckPaymentResponse checkPaymentApiRequest(Context context, long movieId, long userId, String cookie, String languageId) {

            String deviceId =Utility.getDeviceID(context);
            List<NameValuePair> nameValuesPairs = new ArrayList<NameValuePair>();
            nameValuesPairs.add(new BasicNameValuePair("device_id", deviceId));
            nameValuesPairs.add(new BasicNameValuePair("movie_id", ""+movieId));
            nameValuesPairs.add(new BasicNameValuePair("user_id", ""+userId));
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

    }
