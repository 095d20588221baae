/*
 * Gson model carrying one optional integer read from the liveTimeDelta key.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Html5shaka(
        @SerializedName("liveTimeDelta") val liveTimeDelta: Int?
)
