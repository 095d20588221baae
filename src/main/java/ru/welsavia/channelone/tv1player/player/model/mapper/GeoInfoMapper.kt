/*
 * Copies geo and country from a LiveStreamInfo into a GeoInfo in that order, turning a null into
 * an empty string.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo

object GeoInfoMapper {

    @JvmStatic
    fun mapToGeoInfo(liveStreamInfo: LiveStreamInfo): GeoInfo {
        return GeoInfo(
            liveStreamInfo.geo ?: "",
            liveStreamInfo.country ?: ""
        )
    }
}
