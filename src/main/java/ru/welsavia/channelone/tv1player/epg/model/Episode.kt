/*
 * Holds a Gson-bound episode record. A missing id or num key leaves that field null.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class Episode(
        @SerializedName("id")
        val id: Int?,
        @SerializedName("num")
        val num: String?
)
