/*
 * Gson model holding a single nullable timezone string.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Timezone(

    @SerializedName("timezone")
    val timezone: String?
)
