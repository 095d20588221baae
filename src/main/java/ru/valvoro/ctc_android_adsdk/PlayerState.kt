package ru.valvoro.ctc_android_adsdk

/**
 * Playback states that PlayerLayerView reports to its delegate.
 */
enum class PlayerState {
    /**
     * NotSetURL means no stream URL has been given yet.
     */
    NotSetURL,
    ReadyToPlay,
    Buffering,
    BufferFinished,
    PlayedToTheEnd,
    Error
}
