package net.lanlalin.request;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lanlalin.R;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.Advertisement;
import net.lanlalin.model.AdvertisementRespose;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MovieInDownLoad;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieStatusResponse;
import net.lanlalin.model.MultiAdvertisement;
import net.lanlalin.model.MultiAdvertisementPost;
import net.lanlalin.model.Payload;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.APIResponse;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.AdUpdateService;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.MovieDataUpdateService;
import net.lanlalin.utils.Utility;

/**
 * Handles the finished movie download, ad and analytics reporting, recording uploads and the
 * fetching of ad and theater data. Most calls build a GET URL, send it through RestClient and read
 * response code 0 as success.
 */
public class RequestProcessor {

    private static final String TAG;
    private String srtFileUrl = null;

    /**
     * Checks every movie the DB lists as downloading. A movie is accepted only when the
     * download-completed flag is set and both temp files match their stored MD5 checksums. Returns
     * the last accepted movie as read back from the DB, or null if none passed.
     */
    public MoviePost checkAndUpdateDownloadedMovies(Context context) {

        MoviePost dowloadedMovie = null;

        DBStore dbStore = DBStore.getInstance(context);

        HashMap<Long, ArrayList<Long>> downloadingMovieIdDetail = dbStore.getDownloadingMovies(null);
        if (downloadingMovieIdDetail != null && downloadingMovieIdDetail.size() > 0) {
            for (Map.Entry<Long, ArrayList<Long>> entry : downloadingMovieIdDetail.entrySet()) {

                Long movie_id = entry.getKey();
                ArrayList<Long> movieRange = entry.getValue();
                // An entry needs at least two values in its range list before it is looked at.
                // Null or shorter lists are skipped.
                if (movieRange != null && movieRange.size() > 1) {
                    // This is one shared-preference flag, not a per-movie value. Every entry in
                    // the loop reads the same completed state.
                    boolean isDownloadingCompleted = Utility.getIntValueFromSharedPrefernce(context, "te_is_movie_download_completed") == 1;
                    if (isDownloadingCompleted) {

                        MovieInDownLoad movieDownloadingDetail = DBStore.getInstance(context).getDowloadingMovie(movie_id);

                        String trackTmpFilePath = "";
                        String indexTmpFilePath = "";
                        long start = System.currentTimeMillis();
                        Log.d("[TECOPY]", "Time to copy : " + (System.currentTimeMillis() - start));
                        try {
                            // Both paths come from encrypted shared preferences. If decryption
                            // throws, both stay empty strings, pass the null check below and go on
                            // to the checksum step.
                            trackTmpFilePath = Utility.getEncryptedStringValueSF(context, "track_download_file_uri");
                            indexTmpFilePath = Utility.getEncryptedStringValueSF(context, "fpi_download_file_uri");
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }

                        if (trackTmpFilePath != null && indexTmpFilePath != null) {
                            trackTmpFilePath = trackTmpFilePath.replace("file://", "");
                            indexTmpFilePath = indexTmpFilePath.replace("file://", "");
                            // The subtitle path is the files dir plus movie id, language and
                            // current millis. For example, movie 12 in "en" gives
                            // "<filesDir>/12_en_<millis>_movie_subtitles.srt", so repeated
                            // downloads never share a name.
                            final String srtFileUniqueKey = context.getFilesDir().getAbsolutePath() + "/" + movie_id + "_" + movieDownloadingDetail.getMovieDownloadingLanguage() + "_" + System.currentTimeMillis() + "_movie_subtitles.srt";
                            // This stores into a field, not a local. The subtitle thread below
                            // reads the field when it runs, not the value at this moment.
                            srtFileUrl = movieDownloadingDetail.getSrtUrl();

                            String indexFileChecksum = movieDownloadingDetail.getIndexChecksum();
                            String trackFileChecksum = movieDownloadingDetail.getTrackChecksum();
                            String resultTrackFileChecksum = Utility.getMD5Checksum(trackTmpFilePath);
                            String resultIndexFileChecksum = Utility.getMD5Checksum(indexTmpFilePath);

                            Log.d("CHECKSUMLOGS", "indexCheckSum: " + indexFileChecksum);
                            Log.d("CHECKSUMLOGS", "resultIndexCheckSum: " + resultIndexFileChecksum);
                            Log.d("CHECKSUMLOGS", "trackCheckSum: " + trackFileChecksum);
                            Log.d("CHECKSUMLOGS", "resultTrackCheckSum: " + resultTrackFileChecksum);

                            // Both files must match. A null expected checksum fails the check even
                            // if the computed one is also null.
                            boolean isValidMovie = indexFileChecksum != null && indexFileChecksum.equals(resultIndexFileChecksum)
                                    && trackFileChecksum != null && trackFileChecksum.equals(resultTrackFileChecksum);

                            if (isValidMovie) {

                                // set movie data in db
                                ContentValues movieContentValues = new ContentValues();
                                movieContentValues.put("native_path", trackTmpFilePath);
                                movieContentValues.put("index_path", indexTmpFilePath);
                                movieContentValues.put("downloaded_on", System.currentTimeMillis());
                                // A URL of length 0 or 1 counts as no subtitles and stores an
                                // empty path.
                                if (srtFileUrl != null && srtFileUrl.length() > 1) {
                                    // The path is stored before the subtitle file exists. The file
                                    // appears only after the background download below finishes.
                                    movieContentValues.put("set_file_path", srtFileUniqueKey);
                                } else {
                                    movieContentValues.put("set_file_path", "");
                                }
                                // Status 2 is what this method writes for a verified download.
                                movieContentValues.put("status", 2);
                                DBStore.getInstance(context).updateDownloadedMovie(movieContentValues, movie_id);
                                // The server is told the movie is downloaded before the subtitle
                                // fetch starts. Subtitle failure does not undo this status.
                                updateMovieStatusRequest(context, movie_id.longValue(), movieDownloadingDetail.getMovieDownloadingLanguage(), "is_downloaded");

                                // The subtitle download runs off the calling thread, so this
                                // method returns without waiting for it.
                                Thread threadDownloadSrtFile = new Thread() {
                                    @Override
                                    public void run() {
                                        downloadSrtFile(context, srtFileUrl, srtFileUniqueKey);
                                    }
                                };

                                threadDownloadSrtFile.start();

                                // If several entries pass, each overwrites this result, so only
                                // the last one is returned.
                                dowloadedMovie = DBStore.getInstance(context).getDownloadedMovie(movie_id.longValue());


                            } else {
                                //movie is downloades but not valid
                                dbStore.deleteDownlodingFromTable(movie_id);

                                // When checksums fail, the downloading row is removed and a
                                // broadcast with "@te_show_msg" set lets listeners show a message.
                                // Nothing is returned for this movie.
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
     * Reports a sub-ad impression with ad_id sent as "adId:adSubId". For example, 7 and 3 give
     * "ad_id=7:3". It also logs the parent ad impression through uploadAdStatusServer. Returns
     * false only when there is no login or an exception is thrown.
     */
    public boolean uploadAMultidStatusServer(Context context, long adId, long adSubId, long seekDuration) {
        try {
            LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();

            if (loginDetail == null) {
                return false;
            }

            String serverApi = "https://adserver.example/apis/subads/?user_id=" + loginDetail.getId()
                    + "&v=2&ad_id=" + adId
                    + ":" + adSubId
                    + "&device_os=android"
                    + "&ad_shown=1&device_id=" + Utility.getDeviceID(context)
                    + "&duration="+seekDuration
                    + "&tstamp="+System.currentTimeMillis();

            APIResponse adResponse = RestClient.getInstance().makeHttpGetRequest(serverApi, loginDetail.getEmail(), context);
            // The impression log is sent regardless of how the sub-ad request went, and its result
            // is not checked.
            uploadAdStatusServer(context, adId);
            Logger.log("TAG", "AD Response: " + adResponse, Logger.LogLevel.LOGGING_LEVEL_DEBUG);

            // A null response or a nonzero code stores the full URL via addUpdateFailRequestInDB.
            // The method still returns true in that case.
            if (adResponse == null || adResponse.getResponseCode() != 0) {
                DBStore.getInstance(context).addUpdateFailRequestInDB(serverApi);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Same report as above, but with a caller-built sub id, duration fixed at 0, and no parent
     * impression call.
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
     * Sends trailer playback analytics. adId is sent as trailer_track_id. Failed requests are
     * stored like the ad reports.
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
            // is_completed is always sent explicitly, as 1 or 0.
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
     * Logs a single ad impression. Unlike the other reports, a failed response is not stored. It
     * returns true whenever no exception is thrown.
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
     * Uploads a recording as multipart. Returns false only on an exception. A rejected upload or
     * an unparsable reply still returns true.
     */
    public boolean uploadFileToServer(Context context, long movieId, File file, boolean needToRename, long userId, String statusKeyString) {

        try {
            File renamedFile = file;
            // When renaming, the name is "<filesDir>/<userId>_<movieId>_<millis>_log_record.wav".
            // For example, user 5 and movie 12 give "5_12_<millis>_log_record.wav". The result of
            // renameTo is not checked, and the upload always uses the new path.
            if (needToRename) {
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
                    response = customJacksonObjectMapper.readValue(downloadResponse.getdownloadResponse(), MovieStatusResponse.class);
                    response.setSuccess(true);
                    //Delete this file need to be deleted.
                    if ("ok".equalsIgnoreCase(response.getStatus())) {
                        Logger.log(TAG, "-- Deleting File from surver updated sucessfully --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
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
     * Fetches ads near a location, using deviceId as the request credential. The stored ads are
     * replaced only on an "ok" reply. HTTP or parse failures leave the table untouched and return
     * an error status.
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
                // The table is cleared before inserting. An "ok" reply with an empty or null post
                // list leaves it empty without reporting an error.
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
     * Fetches the full ad manifest. The URL uses the best known device location rather than the
     * latitude and longitude arguments. On "ok" it replaces the stored ads of categories 1 to 3
     * and the type-module rows.
     */
    public MultiAdvertisement getAdvertisementByType(Context context, double latitude, double longitude, int adType) {

        Log.d("MANIFESTCALLED", "YES IT IS CALLED");

        Location location = Utility.getBestLocation(context);
        LoginDetail loginDetail = DBStore.getInstance(context).getUserLogInDetail();
        String serverApi;

        // "ena" is the default language. Only the exact locale value "es" switches it.
        String language = "ena";

        String localeSelected = Utility.getStringValueFromSharedPrefernce(context, "@lanlalin:current_locale_selected");

        if ("es".equals(localeSelected)) {

            language = "es";

        }

        if (location != null) {


            // Screen size list index 0 is sent as h and index 1 as w.
            serverApi = "https://adserver.example/manager/service/public/full-manifest?uid=" + loginDetail.getId() + "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude() +
                    "&lang=" + language + "&dev_id=" + Utility.getDeviceID(context)
                    + "&dev_os=Android&cb=" + System.currentTimeMillis()
                    + "&h=" + String.valueOf(Utility.getScreenHeightAndWidth(context).get(0))
                    + "&w=" + String.valueOf(Utility.getScreenHeightAndWidth(context).get(1));
        } else {

            // Without a location, lat and lng are sent as 0.0.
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
                DBStore.getInstance(context).deleteAllRowsFromTable("advertisement_type_module");

                //Reset the counter values add it later
                Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ads_count", 0);
                Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ad_count_const", 0);
                Utility.saveIntValueInSharedPrefrence(context, "webview_interstitial_ad_count", 0);

                Payload payload = advertisementRespose.getPayload();
                ArrayList<MultiAdvertisementPost> adsList = new ArrayList<>();
                if (payload != null) {

                    Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ads_count", payload.getCount().getBanner());
                    // The banner count is saved twice. One copy is the working counter and the
                    // "_const" copy keeps the starting value.
                    Utility.saveIntValueInSharedPrefrence(context, "webview_banner_ad_count_const", payload.getCount().getBanner());
                    Utility.saveIntValueInSharedPrefrence(context, "webview_interstitial_ad_count", payload.getCount().getInterstitial());

                    adsList = payload.getAds();
                }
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
     * Picks a trailer video ad of the given type other than the last submitted one. If none is
     * found, the shown flags for type 3 are reset and the lookup is tried once more, which may
     * still return null.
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
     * Same retry as above for any video ad: reset the type 3 shown flags, then look up once more.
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
     * Takes the next banner, resetting the type 1 shown flags and retrying once when none is left.
     * Only a banner with ad_id above 0 is marked as shown.
     */
    public MultiAdvertisementPost getBannerFromDB(Context context) {
        MultiAdvertisementPost bannerAd = DBStore.getInstance(context).getSingleBannerAd();
        if (bannerAd == null || bannerAd.getId() <= 0) {
            DBStore.getInstance(context).updateAllADShownTypeDB(1);
            bannerAd = DBStore.getInstance(context).getSingleBannerAd();
        }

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
     * Updates theaters, then movies. An "ok" reply with no movies clears the movie table. Both
     * update services are started whatever the status, and errors from starting them are ignored.
     */
    private TheaterResponse updateMovieAndTheaterDataParts(Context context, String email, double latitude, double longitude, boolean keepPlaying) {
        TheaterResponse theaterResponse = updateTheatersParts(context, latitude, longitude, email);
        if ("ok".equalsIgnoreCase(theaterResponse.getStatus())) {
            if (theaterResponse.getMovies() != null && theaterResponse.getMovies().size() > 0) {
                Logger.log(TAG, "Movie Insertion started in " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
                updateMovieParts(context, theaterResponse, email);
                Logger.log(TAG, "Movie Insertion finish in " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);

            } else {
                DBStore.getInstance(context).clearMovieDataTable();
            }
        }

        try {
            Intent serviceIntent = new Intent(context, MovieDataUpdateService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {

        }

        try {
            Intent serviceIntent = new Intent(context, AdUpdateService.class);
            // Asks the ad update service to check type 4.
            serviceIntent.putExtra("lanlalin@ad_type_to_check_for_update", 4);
            context.startService(serviceIntent);
        } catch (Exception e) {

        }

        return theaterResponse;
    }

}
