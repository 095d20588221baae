/*
 * Gson-mapped ad injection window whose nullable begin, end and duration are exposed as non-null
 * values that default to 0.0.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjection(

    @SerializedName("begin")
    private val startTimestamp: Double?,

    @SerializedName("end")
    private val endTimestamp: Double?,

    @SerializedName("duration")
    private var duration: Double?
) {

    val adInjectionStartTimestamp: Double
        get() = startTimestamp ?: 0.0

    val adInjectionEndTimestamp: Double
        get() = endTimestamp ?: 0.0

    val adInjectionDuration: Double
        get() = duration ?: 0.0

    fun isValid(timestamp: Double): Boolean {
        // The window includes its start but not its end: with begin 10 and end 20, timestamp 10
        // matches and timestamp 20 does not.
        return adInjectionEndTimestamp > timestamp && adInjectionStartTimestamp <= timestamp
    }
}
