/*
 * Gson wrapper for the "result" ad list, where isValid reports whether at least one roll list has
 * entries.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdvertStream(

    @SerializedName("result")
    val adList: AdList?
) {
    fun isValid(): Boolean {
        // A null adList or a null list counts as having no ads.
        val hasPreroll = adList?.preRollUrl?.isNotEmpty() ?: false
        val hasMidroll = adList?.midRollUrl?.isNotEmpty() ?: false
        val hasPauseroll = adList?.pauseRollUrl?.isNotEmpty() ?: false

        return hasPreroll || hasMidroll || hasPauseroll
    }
}
