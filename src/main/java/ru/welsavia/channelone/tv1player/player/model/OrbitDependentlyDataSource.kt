package ru.welsavia.channelone.tv1player.player.model

/**
 * Orbit dependent data source URLs.
 * [adInjectionsScheduleUrl] - URL of the ad injections schedule, may be absent.
 * [adRestrictionsApiUrl] - URL of the restrictions API.
 */
data class OrbitDependentlyDataSource(
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String
)
