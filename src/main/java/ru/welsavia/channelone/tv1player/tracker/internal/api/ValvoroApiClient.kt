/*
 * Retrofit GET call that takes its full target URL per call and returns the raw response body.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ValvoroApiClient {

    @GET
    fun trackRequest(
        @Url url: String
    ): Call<ResponseBody>
}
