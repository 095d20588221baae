/*
 * Holds a Gson-bound category record. A missing JSON key leaves its field null.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class Category(
        @SerializedName("category_id_in_contractor_epg")
        val categoryIdInContractorEpg: String?,
        @SerializedName("id")
        val id: Int?,
        @SerializedName("title")
        val title: String?
)
