/*
 * Gson model of a restrictions response, pairing a timestamp with the restriction entries.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class RestrictionsResult(

    @SerializedName("current_ts")
    val currentTs: Float = 0f,

    @SerializedName("restrictions")
    val restrictionApiModels: List<RestrictionApiModel>?
)
