/*
 * Gson fills these nullable fields from the JSON keys named in each SerializedName, so any key
 * missing from the response leaves its property null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class OrbitApiModel(
    @SerializedName("ad_injections_url") val adInjectionsUrl: String?,
    @SerializedName("epg_api_url") val epgApiUrl: String?,
    @SerializedName("extras") val extras: ExtrasApiModel?,
    @SerializedName("restrictions_api_url") val restrictionsApiUrl: String?,
    @SerializedName("schedule_api_url") val scheduleApiUrl: String?,
    @SerializedName("streams_api_url") val streamsApiUrl: String?,
    @SerializedName("timezones") val timezones: List<String>?,
    @SerializedName("title") val title: String?
) {
    /**
     * True only when restrictionsApiUrl is non-null and non-empty and timezones has at least one
     * entry; other fields are not checked, so a null title still passes.
     */
    fun isOrbitValid(): Boolean =
        !restrictionsApiUrl.isNullOrEmpty() && !timezones.isNullOrEmpty()
}
