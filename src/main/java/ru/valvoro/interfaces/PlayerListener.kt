package ru.valvoro.interfaces

/**
 * Playback events a caller's Player sends to its listeners; times are in seconds from the start.
 */
interface PlayerListener {
    /**
     * timeFromStart is in seconds, with 0.0 at the stream start.
     */
    fun playerPlayed(timeFromStart: Double)
    fun playerWillStartPlaying()
    fun playerWillPause()
    fun playerWillContinue()
    fun playerDidEndPlaying()
}
