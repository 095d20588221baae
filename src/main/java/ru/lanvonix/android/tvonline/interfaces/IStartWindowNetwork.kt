/*
 * Declares a Retrofit service with one GET call that fetches the start-window message as a
 * StartWindowModel.
 */
package ru.lanvonix.android.tvonline.interfaces

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

import ru.lanvonix.android.tvonline.models.StartWindowModel

interface IStartWindowNetwork {
    @GET("getMessage?id_app=8&token=YOUR_API_TOKEN&lang=ru")
    fun getInformationForWindow(): Call<StartWindowModel>

    companion object Factory {
        // Each call builds a new Retrofit instance using Gson conversion, and the relative GET
        // path is resolved against this base URL.
        fun create(): IStartWindowNetwork = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://messages.example/api/")
                .build()
                .create(IStartWindowNetwork::class.java)
    }
}
