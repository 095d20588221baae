/*
 * API formats that Gson reads from the strings "channel_one" and "ctc".
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

enum class ApiFormat {
    @SerializedName("channel_one")
    CHANNEL_ONE,

    @SerializedName("ctc")
    CTC
}
