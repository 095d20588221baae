/*
 * Lazily builds one shared Retrofit instance with Gson conversion whose OkHttp dispatcher runs one
 * request at a time, queueing the rest.
 */
package ru.welsavia.channelone.tv1player.api

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitLimitedRequestsClient {
    private const val STUB_URL = "https://example.com/"
    private const val MAX_REQUESTS = 1

    val client: Retrofit by lazy {
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = MAX_REQUESTS

        val client = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .build()

        Retrofit.Builder()
            .client(client)
            .baseUrl(STUB_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
