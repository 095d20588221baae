/*
 * Builds a LiveStreamApiDataSource either from a PlayerConfiguration alone or from a configuration
 * combined with an Orbit. Both paths take the ad URLs, HLS session URLs, API format and proxy list
 * from the configuration. Each path turns the nullable URL strings it defaults into empty strings
 * and null lists into empty lists. @JvmStatic lets Java call both mappers as static methods.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.jvm.JvmStatic

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit

object LiveStreamApiDataSourceMapper {

    @JvmStatic
    fun mapFromPlayerConfig(playerConfiguration: PlayerConfiguration) : LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = playerConfiguration.apiUrl ?: "",
            apiUrls = playerConfiguration.apiUrls ?: emptyList(),
            apiAdUrl = playerConfiguration.apiAdUrl ?: "",
            apiAdUrls = playerConfiguration.apiAdUrls ?: emptyList(),
            apiHlsUrl = playerConfiguration.hlsSessionUrl ?: "",
            apiHlsUrls = playerConfiguration.hlsSessionUrls ?: emptyList(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeUrls = playerConfiguration.proxyTypeIpList,
            epgUrl = playerConfiguration.epgUrl,
            adInjectionsScheduleUrl = playerConfiguration.adInjectionScheduleUrl,
            adRestrictionsApiUrl = playerConfiguration.restrictionsApiUrl
        )
    }

    @JvmStatic
    fun mapFromOrbit(playerConfiguration: PlayerConfiguration,
                     orbit: Orbit) : LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = getCorrectApiUrl(orbit),
            apiUrls = emptyList(),
            apiAdUrl = playerConfiguration.apiAdUrl ?: "",
            apiAdUrls = playerConfiguration.apiAdUrls ?: emptyList(),
            apiHlsUrl = playerConfiguration.hlsSessionUrl ?: "",
            apiHlsUrls = playerConfiguration.hlsSessionUrls ?:  emptyList(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeUrls = playerConfiguration.proxyTypeIpList,
            adRestrictionsApiUrl = orbit.restrictionsApiUrl,
            adInjectionsScheduleUrl = orbit.adInjectionsUrl,
            epgUrl = orbit.epgApiUrl
         )
    }

    /**
     * Yields streamsApiUrl when it is non-empty, otherwise the empty string.
     */
    private fun getCorrectApiUrl(orbit: Orbit): String = if (orbit.streamsApiUrl.isNotEmpty()) orbit.streamsApiUrl else ""

}
