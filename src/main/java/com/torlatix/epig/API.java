/*
 * Retrofit service: one call fetches a user's URL set by its code in the path, and the other two
 * fetch an EPG list and a raw channel body from full URLs as Rx Singles.
 */
package com.torlatix.epig;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface API {

    @GET("/tv-api/{usercode}")
    Call<UserUrls> getUserUrls(
            @Path("usercode") String usercode);

    // For the Rx Java Version
    @GET
    Single<List<EPG>> getEPGs(@Url String url);

    @GET
    Single<ResponseBody> getChannels(@Url String url);

}
