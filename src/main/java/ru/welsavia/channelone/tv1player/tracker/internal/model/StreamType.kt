package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * Which stream is on screen; the value fills {{WAS_BLACKOUTED}}.
 */
enum class StreamType(val value: String) {
    /**
     * value is a string because it is filled into a text template.
     */
    MAIN_VIDEO("0"),
    BLACKOUT("1")
}
