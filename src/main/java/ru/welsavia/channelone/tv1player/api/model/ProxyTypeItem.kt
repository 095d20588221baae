/*
 * Wraps the JSON "result" object; the property is null when that key is absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ProxyTypeItem(
    @SerializedName("result") val proxyTypeResult: ProxyTypeResult?
)
