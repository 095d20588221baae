/*
 * Parsed "result" object holding a block flag and an IP; either may be null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ProxyTypeResult(
    @SerializedName("block_user") val blockUser: Boolean?,
    @SerializedName("ip") val ip: String?
)
