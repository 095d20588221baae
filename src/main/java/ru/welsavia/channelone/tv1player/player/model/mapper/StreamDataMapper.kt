/*
 * Turns raw stream URL lists into SourceInfo entries tagged with a video type, dropping empty
 * strings and giving every entry the same two deltas.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

internal object StreamDataMapper {

    /**
     * Empty strings are removed before mapping and the order is kept, so ["", "a"] yields one MPDP
     * entry for "a".
     */
    fun mapMpdpUrls(
        mpdpUrls: List<String>,
        timestampDelta: Long,
        timeZoneDelta: Long
    ) = mpdpUrls
        .filter { it.isNotEmpty() }
        .map { SourceInfo(VideoType.MPDP, it, timestampDelta, timeZoneDelta) }

    fun mapMpdUrls(
        mpdUrls: List<String>,
        timestampDelta: Long,
        timeZoneDelta: Long
    ) = mpdUrls
        .filter { it.isNotEmpty() }
        .map { SourceInfo(VideoType.MPD, it, timestampDelta, timeZoneDelta) }

    fun mapHlsUrls(
        hlsUrls: List<String>,
        timestampDelta: Long,
        timeZoneDelta: Long
    ) = hlsUrls
        .filter { it.isNotEmpty() }
        .map { SourceInfo(VideoType.HLS, it, timestampDelta, timeZoneDelta) }

}
