/*
 * Gson-mapped ad injection schedule, read from the "adverts" array and its "last_timestamp".
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjectSchedule(

    @SerializedName("adverts")
    val adInjections: List<AdInjection>?,

    @SerializedName("last_timestamp")
    val lastTimestamp: Double

)
