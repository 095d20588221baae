package ru.valvoro.ctc_android_adsdk.view

/**
 * A handler run on each playback time update; it stays registered while process returns true.
 */
interface TrackAction {
    /**
     * time is the playback position; return false to be removed.
     */
    fun process(time: Double): Boolean
}
