/*
 * Holds the Gson-bound EPG reply, where every field is nullable. EpgMapper reads only id and
 * programmes, and EpgProvider checks programmes.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class EpgResponse(
        @SerializedName("channel_id_in_contractor_epg")
        val channelIdInContractorEpg: String?,
        @SerializedName("current_ts")
        val currentTs: Int?,
        @SerializedName("id")
        val id: Int?,
        @SerializedName("programmes")
        val programmes: List<Programme>?,
        @SerializedName("timezone_sec")
        val timezoneSec: Int?,
        @SerializedName("title")
        val title: String?
)
