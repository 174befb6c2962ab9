package net.lanlalin.utils;

import net.lanlalin.model.GeoCoderModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Both calls use the relative path "json", so which API is hit depends on the Retrofit client's
 * base URL.
 */
public interface RetrofitApiInterfaceForTheater {


    @GET("json")
    Call<Object> getTheaterViaGoogleApi(@Query("location") String location,
                                        @Query("rankby") String rankby,
                                        @Query("type") String type,
                                        @Query("keyword") String keyword,
                                        @Query("key") String key);


    @GET("json")
    Call<GeoCoderModel> getLatLongGeocodeApi(@Query("address") String currentAddress,
                                             @Query("key") String key);

}
