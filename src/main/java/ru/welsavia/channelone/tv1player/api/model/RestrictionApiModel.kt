/*
 * Gson target for one restriction entry: a begin and end timestamp, allowed and forbidden country
 * and geo lists, and a broadcasting flag, all nullable so that absent keys stay null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class RestrictionApiModel(
    @SerializedName("begin_ts") val beginTs: Float?,
    @SerializedName("end_ts") val endTs: Float?,
    @SerializedName("allowed_countries") val allowedCountries: List<String>?,
    @SerializedName("allowed_geo") val allowedGeo: List<String>?,
    @SerializedName("forbidden_countries") val forbiddenCountries: List<String>?,
    @SerializedName("forbidden_geo") val forbiddenGeo: List<String>?,
    @SerializedName("broadcasting_allowed") val broadcastingAllowed: Boolean?
)
