/*
 * Models a live stream list response that Gson parses from JSON: region fields, address lists for
 * each stream format, and time offsets in seconds. The list fields are mutable, so they can be
 * replaced after parsing, and isValid then decides whether any usable stream remains.
 */
package ru.welsavia.channelone.tv1player.api.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LiveStreamList(
    @SerializedName("timezone")
    val timeZone: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("geo")
    val geo: String?,
    var items: Array<Item>?,
    @SerializedName("hls")
    var hls: List<String>?,
    @SerializedName("mpd")
    var mpd: List<String>?,
    @SerializedName("mpdp")
    var mpdp: List<String>?,
    @SerializedName("m3u8p")
    var m3u8p: List<String>?,
    @SerializedName("hds")
    var hds: List<String>?,
    @SerializedName("hls_airtime_minus_streamtime_sec")
    var hlsTimeStampDelta: Int?,
    @SerializedName("dash_airtime_minus_streamtime_sec")
    var dashTimeStampDelta: Int?,
    @SerializedName("target_client_timezone_sec")
    var clientTimezoneDelta: Int?,
) {
    // Valid when at least one of the hls, mpd or mpdp stream lists is present
    val isValid: Boolean
        get() = !hls.isNullOrEmpty() || !mpd.isNullOrEmpty() || !mpdp.isNullOrEmpty()
}
