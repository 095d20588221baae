/*
 * Groups seven AtomicInteger counters for time spent in init, buffering, ad, paused, main content,
 * blackout and preparing phases. createNewContainer starts every counter at zero, and clearTimers
 * resets them all.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.concurrent.atomic.AtomicInteger

data class TimerCountsContainer(
    var initTime: AtomicInteger,
    var bufferingTime: AtomicInteger,
    var adTime: AtomicInteger,
    var pausedTime: AtomicInteger,
    var mainContentTime: AtomicInteger,
    var blackOutTime: AtomicInteger,
    var preparingTime: AtomicInteger
) {
    companion object {
        @JvmStatic
        fun createNewContainer(): TimerCountsContainer {
            return TimerCountsContainer(
                AtomicInteger(0),
                AtomicInteger(0),
                AtomicInteger(0),
                AtomicInteger(0),
                AtomicInteger(0),
                AtomicInteger(0),
                AtomicInteger(0)
            )
        }
    }

    /**
     * Assigns new AtomicInteger objects instead of zeroing the existing ones, so code still
     * holding an old counter keeps its count and no longer updates this container.
     */
    fun clearTimers() {
        initTime = AtomicInteger(0)
        bufferingTime = AtomicInteger(0)
        adTime = AtomicInteger(0)
        pausedTime = AtomicInteger(0)
        mainContentTime = AtomicInteger(0)
        blackOutTime = AtomicInteger(0)
        preparingTime = AtomicInteger(0)
    }
}
