package ru.welsavia.channelone.tv1player.player.model

/**
 * Live streams state and metadata, provided by API
 * [geo] - the geographical region of the viewer.
 * [country] - the country of the viewer.
 * [liveHlsStreamPlaylist] - All HLS streams locations
 * [liveMpdStreamPlaylist] - All MPD streams locations
 * [liveMpdpStreamPlaylist] - All MPDP streams locations
 * [preRollUrl] - points to actual PreRoll video
 * [pauseRollUrl] - points to actual PauseRoll video
 * [midRollUrl] - points to actual MidRoll video
 */
data class LiveStreamInfo(
    val country: String?,
    val geo: String?,
    val liveHlsStreamPlaylist: List<String>,
    val liveMpdStreamPlaylist: List<String>,
    val liveMpdpStreamPlaylist: List<String>,
    val preRollUrl: List<String>?,
    val pauseRollUrl: List<String>?,
    val midRollUrl: List<String>?,
    val hlsTimeStampDeltaMs: Long,
    val dashTimeStampDeltaMs: Long,
    val timeZoneMs: Long,
)
