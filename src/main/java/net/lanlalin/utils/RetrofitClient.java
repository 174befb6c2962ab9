package net.lanlalin.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily built Retrofit instances, one per base URL; creation is not synchronized, so concurrent
 * first calls may build two.
 */
public class RetrofitClient {


    private static String BASE_URL = "https://maps.googleapis.com/maps/api/place/search/";
    private static String GEOCODE_BASE_URL = "https://maps.googleapis.com/maps/api/geocode/";
    private static Retrofit retrofit = null;
    private static Retrofit geoCodeRetrofit = null;


    /**
     * Sent as the "key" query parameter of both endpoints.
     */
    public static String KEY = "YOUR_GOOGLE_API_KEY";
    public static String RANKBY = "distance";
    public static String TYPE = "theater";
    public static String KEYWORD = "movie";


    /**
     * Pair with getTheaterViaGoogleApi; the place search base URL supplies the path before "json".
     */
    public static Retrofit getRetrofitClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }


    /**
     * Pair with getLatLongGeocodeApi, which needs the geocode base URL.
     */
    public static Retrofit getRetrofitGeoCodeClient() {
        if (geoCodeRetrofit == null) {
            geoCodeRetrofit = new Retrofit.Builder()
                    .baseUrl(GEOCODE_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return geoCodeRetrofit;
    }


}
