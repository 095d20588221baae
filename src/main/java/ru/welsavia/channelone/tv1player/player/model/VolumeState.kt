package ru.welsavia.channelone.tv1player.player.model

/**
 * Sound state of the player.
 */
enum class VolumeState {
    /**
     * Only two states; the volume level itself is not kept.
     */
    ENABLED, MUTED
}
