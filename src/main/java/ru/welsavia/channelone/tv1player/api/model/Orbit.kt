/*
 * Holds one orbit's settings as non-null values: service URLs, timezones and title.
 */
package ru.welsavia.channelone.tv1player.api.model

data class Orbit(
    val restrictionsApiUrl: String,
    val timezones: List<String>,
    val adInjectionsUrl: String,
    val epgApiUrl: String,
    val streamsApiUrl: String,
    val title: String
)
