/*
 * Turns a LiveStreamInfo into an ordered queue of SourceInfo candidates and hands them out one by
 * one for playback retries. The queue is built once, at construction, grouped by the video types
 * in srcOrder. getActualStreamData returns the head entry up to maxTriesForOneUrl times and
 * removes it on the last of those calls. It throws EmptyUrlsQueueException once nothing remains.
 * The ad roll URLs are read straight from the info.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.LinkedList

import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi

class LiveStreamInfoResolver @JvmOverloads constructor(
    private val liveStreamInfo: LiveStreamInfo,
    private val srcOrder: List<VideoType>,
    private val maxTriesForOneUrl: Int = DefaultValues.DEFAULT_URL_MAX_TRIES
) {

    /**
     * Filled at construction from the already-assigned constructor parameters. It only shrinks,
     * through poll in getActualStreamData.
     */
    private val urlsQueue: LinkedList<SourceInfo> = createStreamUrlsQueue()

    private var currentStreamDataRuns = 1

    val isUrlsQueueEmpty get() = urlsQueue.isEmpty()

    val preRollUrls get() = liveStreamInfo.preRollUrl

    val midRollUrls get() = liveStreamInfo.midRollUrl

    val pauseRollUrls get() = liveStreamInfo.pauseRollUrl

    /**
     * False when the queue is empty, since peek then returns null.
     */
    val isNeedDrmInfo get() = urlsQueue.peek()?.videoType == VideoType.MPDP

    fun getActualStreamData(): SourceInfo {

        if (isUrlsQueueEmpty) {
            throw EmptyUrlsQueueException("Stream error - urls queue is empty")
        }

        // With maxTriesForOneUrl = 3 the counter goes from 1 to 2 with a peek, from 2 to 3 with a
        // peek, then resets to 1 and polls. The same URL is returned three times and removed on
        // the third call. A limit of 1 or less polls on every call.
        val streamData: SourceInfo = if (currentStreamDataRuns < maxTriesForOneUrl) {
            currentStreamDataRuns++
            urlsQueue.peek()
        } else {
            currentStreamDataRuns = 1
            urlsQueue.poll()
        }

        Loggi.d("Current live stream data is : $streamData")
        return streamData
    }

    private fun createStreamUrlsQueue(): LinkedList<SourceInfo> {
        return LinkedList<SourceInfo>().apply {
            // Groups are appended in srcOrder's order, and a type listed twice adds its URLs
            // twice. Types other than MPDP, MPD and HLS only log a warning and add nothing.
            for (videoType in srcOrder) {
                when (videoType) {
                    VideoType.MPDP -> addAll(
                        StreamDataMapper.mapMpdpUrls(
                            mpdpUrls = liveStreamInfo.liveMpdpStreamPlaylist,
                            timestampDelta = liveStreamInfo.dashTimeStampDeltaMs,
                            timeZoneDelta = liveStreamInfo.timeZoneMs
                        )
                    )
                    VideoType.MPD -> addAll(
                        StreamDataMapper.mapMpdUrls(
                            mpdUrls = liveStreamInfo.liveMpdStreamPlaylist,
                            timestampDelta = liveStreamInfo.dashTimeStampDeltaMs,
                            timeZoneDelta = liveStreamInfo.timeZoneMs)
                    )
                    VideoType.HLS -> addAll(
                        StreamDataMapper.mapHlsUrls(
                            hlsUrls = liveStreamInfo.liveHlsStreamPlaylist,
                            timestampDelta = liveStreamInfo.hlsTimeStampDeltaMs,
                            timeZoneDelta = liveStreamInfo.timeZoneMs
                        )
                    )
                    else -> Loggi.w("Unsupported streaming format")
                }
            }
        }
    }

}
