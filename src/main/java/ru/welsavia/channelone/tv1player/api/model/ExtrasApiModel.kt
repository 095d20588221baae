/*
 * Gson model pairing engine options with an optional integer live time offset.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ExtrasApiModel(
        @SerializedName("enginesOpts") val enginesOpts: EnginesOpts?,
        @SerializedName("liveTimeOffset") val liveTimeOffset: Int?
)
