/*
 * Enumerates nine timer states, from CREATED through BLACKOUT, including NULL.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

internal enum class TimerState {
    CREATED, INIT, PREPARING, BUFFERING, AD, PAUSED, MAIN_CONTENT, NULL, BLACKOUT
}
