package net.lanlalin.request;
import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lanlalin.R;
import net.lanlalin.controller.CustomJacksonObjectMapper;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.Advertisement;
import net.lanlalin.model.AdvertisementRespose;
import net.lanlalin.model.CountryDetailResponse;
import net.lanlalin.model.FaqPost;
import net.lanlalin.model.FaqResponse;
import net.lanlalin.model.ForgetPasswordResponse;
import net.lanlalin.model.LoginDetail;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.NonceResponse;
import net.lanlalin.model.SignUpResponse;
import net.lanlalin.model.SubscriptionPost;
import net.lanlalin.model.SubscriptionResponse;
import net.lanlalin.model.TheaterResponse;
import net.lanlalin.network.RestClient;
import net.lanlalin.response.DownloadResponse;
import net.lanlalin.utils.CustomViewDataHelper;
import net.lanlalin.utils.Logger;
import net.lanlalin.utils.Utility;

import org.apache.http.message.BasicNameValuePair;

public class RequestProcessor {

    private static final String TAG;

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
                    if ("ok".equalsIgnoreCase(responseObject.getStatus())) {
                        //deleting old record from DB.
                        deleteDownloadedData(context);
                        // add user detail in DB.
                        DBStore.getInstance(context).addUserDataInDB(loginDetail);
                        try {
                            // saving data to local storage
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:sign_in_type_key", CustomViewDataHelper.encrypt("<encryption-key>", loginDetail.getAuth_type()));
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:username_key", CustomViewDataHelper.encrypt("<encryption-key>", loginDetail.getUsername()));
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:password_key", CustomViewDataHelper.encrypt("<encryption-key>", loginDetail.getUser_pass()));
                            Utility.saveStringValueInSharedPrefrence(context, "lanlaLin:cookie_key", CustomViewDataHelper.encrypt("<encryption-key>", responseObject.getCookie()));
                        } catch (Exception e) {
                            Logger.log(TAG, "Saving login details failed :" + e.getMessage(), Logger.LogLevel.LOGGING_LEVEL_ERROR);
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
                if (responseObject != null && "ok".equalsIgnoreCase(responseObject.getStatus())) {
                    DBStore.getInstance(context).clearAdsTable();
                    ArrayList<Advertisement> ads = responseObject.getPosts();
                    if (ads != null && ads.size() > 0) {
                        boolean response = DBStore.getInstance(context).addAdvertisementInDB(ads);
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
        Logger.log(TAG, "Movie DB CLEAR START TIME " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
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
        DBStore.getInstance(context).clearMovieDataPartsTable();
        Logger.log(TAG, "Movie DB CLEAR END TIME " + System.currentTimeMillis(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
        ArrayList<MoviePost> moviePosts = theaterResponse.getMovies();
        if (moviePosts != null && moviePosts.size() > 0) {
            DBStore.getInstance(context).addMoviePartInDB(moviePosts, cookie);
        }
    }


    private void updateMovieMeta(Context context, TheaterResponse theaterResponse, String cookie) {
        ArrayList<MoviePost> moviePosts = theaterResponse.getMovies();
        if (moviePosts != null && moviePosts.size() > 0) {
            DBStore.getInstance(context).updateMoviePartInDB(moviePosts, cookie);
        }
    }

    /**
     * State City update
     */
    private boolean updateStateCity(Context context, String cookie) {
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
                if (responseObject != null && "ok".equalsIgnoreCase(responseObject.getStatus())) {
                    DBStore.getInstance(context).clearStateCityTable();
                    ArrayList<net.lanlalin.model.State> states = responseObject.getStates();
                    if (states != null && states.size() > 0) {
                        return DBStore.getInstance(context).addStateCityInDB(states);
                    }
                }
                return false;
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
            return false;
        }
        return false;
    }

    public ArrayList<FaqPost> getFaqs(Context context, String cookie) {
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
                if (responseObject != null) {
                    DBStore.getInstance(context).deleteFaqs(lang);
                    DBStore.getInstance(context).addFaqInDB(responseObject.getPosts(), lang);
                }
            } catch (IOException e) {
            }
        }
        return DBStore.getInstance(context).getFaq(lang);
    }

    public String getTnc(Context context) {
        StringBuilder url = new StringBuilder("https://api.service.example/docs/terms-and-privacy.html");
        // cache buster
        url.append("?cb=");
        url.append(System.currentTimeMillis());
        DownloadResponse downloadResponse = (DownloadResponse) RestClient.getInstance().makeHttpGetRequest((url.toString()));
        if (downloadResponse.getResponseCode() == 0) {
            Logger.log(TAG, "HTTP Request Successful ", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "-- parsing response --", Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            Logger.log(TAG, "Response: " + downloadResponse.getdownloadResponse(), Logger.LogLevel.LOGGING_LEVEL_DEBUG);
            String responseObject = downloadResponse.getdownloadResponse();
            if (responseObject != null && responseObject.length() > 1) {
                try {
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

    public NonceResponse generateNonce(Context context) {
        List<BasicNameValuePair> queryStringPairs = new ArrayList<BasicNameValuePair>();
        queryStringPairs.add(new BasicNameValuePair("controller", "user"));
        queryStringPairs.add(new BasicNameValuePair("method", "register"));
        NonceResponse responseObject = new NonceResponse();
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

    public ForgetPasswordResponse sendForgetPasswordRequest(Context context, String username) {
        List<BasicNameValuePair> queryStringPairs = new ArrayList<BasicNameValuePair>();
        queryStringPairs.add(new BasicNameValuePair("user_login", username));
        queryStringPairs.add(new BasicNameValuePair("user_login", username));
        ForgetPasswordResponse responseObject = new ForgetPasswordResponse();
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

}
