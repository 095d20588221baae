/*
 * Wraps a Timezone under the result key; the wrapper itself may be null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class TimezoneApiResult(

    @SerializedName("result")
    val result: Timezone?
)
