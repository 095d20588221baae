package ru.welsavia.channelone.tv1player.player.model

/**
 * Possible Ad types
 */
enum class AdType {
    /**
     * Each constant names a slot where an ad may play.
     */
    PREROLL,
    MIDROLL,
    PAUSEROLL,
    POSTROLL
}
