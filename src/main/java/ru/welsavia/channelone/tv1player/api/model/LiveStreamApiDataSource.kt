/*
 * Holds the endpoint addresses used to fetch a live stream, its ads, its programme guide and its
 * ad limits, as one immutable value.
 */
package ru.welsavia.channelone.tv1player.api.model

data class LiveStreamApiDataSource(
    val apiUrl: String,
    val apiUrls: List<String>,
    val apiAdUrl: String,
    val apiAdUrls: List<String>,
    val apiHlsUrl: String,
    val apiHlsUrls: List<String>,
    val apiFormat: ApiFormat?,
    val proxyTypeUrls: List<String>?,
    val epgUrl: String,
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String
)
