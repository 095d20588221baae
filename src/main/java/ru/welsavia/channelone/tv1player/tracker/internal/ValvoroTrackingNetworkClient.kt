/*
 * Sends one tracking URL per call as a fire-and-forget request. It builds a ValvoroApiClient
 * service on the shared limited-requests Retrofit client, enqueues the call and only logs the
 * outcome. Nothing is retried or reported back to the caller.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.welsavia.channelone.tv1player.api.RetrofitLimitedRequestsClient
import ru.welsavia.channelone.tv1player.tracker.internal.api.ValvoroApiClient
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder
import ru.welsavia.channelone.tv1player.util.Loggi

internal object ValvoroTrackingNetworkClient {
    fun trackEvent(trackingHolder: ValvoroTrackingHolder) {
        val retrofit = RetrofitLimitedRequestsClient.client
        // A new service proxy is created on every call rather than cached.
        val service = retrofit.create(
            ValvoroApiClient::class.java
        )
        val call = service.trackRequest(trackingHolder.trackingUrl)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // isSuccessful means an HTTP status from 200 to 299. Any other status and a
                // transport failure both produce the same log line.
                if (response.isSuccessful) {
                    Loggi.d("Tracked : $trackingHolder")
                } else {
                    Loggi.d("Error occurred when processing $trackingHolder")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Loggi.d("Error occurred when processing $trackingHolder")
            }
        })
    }
}
