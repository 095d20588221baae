package ru.welsavia.channelone.tv1player.player.model

/**
 * What the player reports about the current video.
 */
class ValvoroPlayerMetaInfo {
    var title: String? = null
    /**
     * Stays 0 until the player reports a duration.
     */
    var duration: Long = 0L
    var link: String? = null
    var poster: String? = null
}
