package ru.welsavia.admodule.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * One tracking hit; the response body is not read.
 */
public interface TrackingApi {

    /**
     * ResponseBody bypasses the XML converter; close it to release the connection.
     */
    @GET
    Call<ResponseBody> trackRequest(@Url String url);
}
