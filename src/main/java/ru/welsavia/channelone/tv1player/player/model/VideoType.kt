package ru.welsavia.channelone.tv1player.player.model

/**
 * Stream formats: MPDP is DASH with DRM, MPD plain DASH, HLS; UNKNOWN is any other URL.
 */
enum class VideoType {
    /**
     * MPDP and MPD are both DASH; only MPDP carries DRM.
     */
    MPDP, MPD, HLS, UNKNOWN
}
