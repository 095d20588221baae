package ru.welsavia.channelone.tv1player.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Plain shared Retrofit client with default OkHttp settings; every call passes a complete @Url.
 */
object RetrofitSimpleClient {
    private const val STUB_URL = "https://example.com/"

    @JvmStatic
    val client: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(STUB_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
