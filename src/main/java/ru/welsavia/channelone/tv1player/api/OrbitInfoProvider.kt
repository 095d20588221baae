/*
 * Decides which live-stream data source and timezone to hand to StreamDataCallback. If a client
 * timezone is set it is matched against the configured orbits directly; otherwise, when a timezone
 * API URL and orbits exist, the timezone is fetched asynchronously through Retrofit. An error
 * response, a network failure or an unmatched timezone falls back to the default source built from
 * the player configuration. Pending calls are kept so cancelActiveCall can cancel them, and a
 * cancelled call reports nothing. Every report calls sendSelectedTimezone before
 * collectStreamDataSource.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.TimezoneApiResult
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.util.Loggi

class OrbitInfoProvider(
    private val retrofit: Retrofit,
    private val playerConfiguration: PlayerConfiguration,
    private val streamDataCallback: StreamDataCallback,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {
    /**
     * Calls that are enqueued but not yet answered; each callback removes its own call.
     */
    private var activeCalls: MutableList<Call<TimezoneApiResult>> = mutableListOf()

    /**
     * Cancelled calls stay listed until their onFailure runs and removes them.
     */
    fun cancelActiveCall() {
        activeCalls.forEach { call -> call.cancel() }
    }

    fun setUpCurrentOrbit() {
        requestOrbitInfo()
    }

    private fun requestOrbitInfo() {
        // Example: URL set, orbits present and no client timezone gives a network request; no
        // client timezone otherwise gives the default; a client timezone is used even if the
        // configuration is invalid.
        if (isOrbitConfigurationValid()
            && playerConfiguration.clientSelectedTimezone == null
        ) {
            // Cannot throw here because isOrbitConfigurationValid already required a non-empty
            // URL.
            val apiUrl = playerConfiguration.timezoneApiUrl!!

            val call = retrofit
                .create(TimezoneApi::class.java)
                .getTimezone(apiUrl)

            activeCalls.add(call)

            call.enqueue(object : Callback<TimezoneApiResult> {
                override fun onResponse(
                    call: Call<TimezoneApiResult>,
                    response: Response<TimezoneApiResult>
                ) {
                    activeCalls.remove(call)
                    // A non-2xx status or a body without a timezone counts as an error, is
                    // reported, then falls back to the default.
                    if (!response.isSuccessful || null == response.body()?.result?.timezone) {
                        secondaryApiErrorListener.onSecondaryApiError(
                            "TIMEZONE_API_ERROR response is not valid",
                            apiUrl
                        )
                        sendDefaultStreamDataSource()
                    } else {
                        val activeTimezone = response.body()?.result?.timezone.orEmpty()
                        sendCurrentOrbit(activeTimezone)
                    }
                }

                override fun onFailure(call: Call<TimezoneApiResult>, t: Throwable) {
                    activeCalls.remove(call)
                    // Cancellation through cancelActiveCall lands here and deliberately sends no
                    // fallback to the callback.
                    if (call.isCanceled) {
                        Loggi.w("Timezone call is cancelled.")
                    } else {
                        Loggi.w("Timezone api is unavailable", t)
                        secondaryApiErrorListener.onSecondaryApiError(
                            "TIMEZONE_API_ERROR network error",
                            apiUrl
                        )
                        sendDefaultStreamDataSource()
                    }
                }
            })
        } else if (playerConfiguration.clientSelectedTimezone == null) {
            sendDefaultStreamDataSource()
        } else {
            sendCurrentOrbit(playerConfiguration.clientSelectedTimezone.orEmpty())
        }
    }

    /**
     * Reports the given timezone together with a source mapped from the matched orbit.
     */
    private fun sendCustomStreamDataSource(currentOrbit: Orbit, selectedTimezone: String) {
        val newLiveStreamDataSource =
            LiveStreamApiDataSourceMapper.mapFromOrbit(playerConfiguration, currentOrbit)
        streamDataCallback.sendSelectedTimezone(selectedTimezone)
        streamDataCallback.collectStreamDataSource(newLiveStreamDataSource)
    }

    /**
     * Reports the configuration's default timezone, not any fetched one.
     */
    private fun sendDefaultStreamDataSource() {
        val newLiveStreamDataSource =
            LiveStreamApiDataSourceMapper.mapFromPlayerConfig(playerConfiguration)
        streamDataCallback.sendSelectedTimezone(playerConfiguration.defaultTimezone)
        streamDataCallback.collectStreamDataSource(newLiveStreamDataSource)
    }

    /**
     * The first orbit whose timezones contain the exact string wins, so a timezone listed in
     * orbits 2 and 3 selects orbit 2.
     */
    private fun sendCurrentOrbit(timezone: String) {
        val currentOrbit: Orbit? = playerConfiguration.orbits.firstOrNull { orbit ->
            orbit.timezones.contains(timezone)
        }

        if (currentOrbit == null) {
            sendDefaultStreamDataSource()
        } else {
            sendCustomStreamDataSource(currentOrbit, timezone)
        }
    }

    /**
     * Needs a non-empty URL and at least one orbit.
     */
    private fun isOrbitConfigurationValid(): Boolean =
        !playerConfiguration.timezoneApiUrl.isNullOrEmpty()
                && playerConfiguration.orbits.isNullOrEmpty().not()
}
