/*
 * No-op ValvoroTVPlayerListener in which every callback body is empty. It can be passed wherever a
 * listener is required but the caller reacts to no player, advert, seek or error events.
 */
package ru.welsavia.channelone.tv1player.player

class EmptyValvoroTvPlayerListener: ValvoroTVPlayerListener {
    /**
     * Receives a nullable ValvoroTvPlayerApi and discards it, so this listener holds no player
     * reference.
     */
    override fun onInitValvoroTVPlayer(valvoroTVPlayer: ValvoroTvPlayerApi?) {}
    override fun onQualityClick() {}
    override fun onNextClick() {}
    override fun onPreviousClick() {}
    override fun onPlayClick() {}
    override fun onPauseClick() {}
    override fun onStopClick() {}
    override fun onMute(mute: Boolean) {}
    override fun onPlaylistNext() {}
    override fun onErrorValvoroTVPlayer(msg: String?, code: VideoPlayer.ErrorCode?, isFatal: Boolean) {}
    override fun onSkipNext() {}
    override fun onSkipPrevious() {}
    override fun onAdvertValvoroTVPlayer(advert: Boolean) {}
    override fun onPausedAdvertValvoroTVPlayer() {}
    override fun onVideoResolutionChanged(width: Int, height: Int) {}
    override fun onTimelineChanged(timestamp: Long) {}
    override fun onSeek(position: Int) {}
    override fun onTimezoneChanged(timezone: String?) {}

}
