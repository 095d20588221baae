package ru.valvoro.ctc_android_adsdk

/**
 * Receives PlayerLayerView's state, playing flag and progress; times are in seconds.
 */
interface PlayerLayerViewDelegate {
    fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState)
    fun playerIsPlaying(player: PlayerLayerView, isPlaying: Boolean)
    /**
     * currentTime and totalTime are both in seconds; their ratio gives progress.
     */
    fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double)
    fun playerBitrateChanged(player: PlayerLayerView, oldBitrate: Double, newBitrate: Double)
    fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double)
}
