package ru.welsavia.channelone.tv1player.player;

/**
 * Events the Valvoro TV player reports to its host. The click events mirror those of
 * VideoPanelPresenter.Callbacks.
 */
public interface ValvoroTVPlayerListener {
    /** call on when Valvoro TV Player init */
    void onInitValvoroTVPlayer(ValvoroTvPlayerApi playerView);

    /** call on when Valvoro TV Player advert is shown or hidden */
    void onAdvertValvoroTVPlayer(boolean show);

    /** call on when Valvoro TV Player advert is paused */
    void onPausedAdvertValvoroTVPlayer();

    // call on when video resolution changed
    void onVideoResolutionChanged(int width, int height);

    // call on error playback, providing message, error code and fatal flag
    void onErrorValvoroTVPlayer(String msg, VideoPlayer.ErrorCode errorCode, boolean isFatal);

    // call on when timezone changed
    void onTimezoneChanged(String timezone);

    /**
     * Timeline position in milliseconds, passed on from the player.
     */
    void onTimelineChanged(long timeMillis);

    void onPlaylistNext();

    void onSkipNext();

    void onSkipPrevious();

    void onPlayClick();

    void onPauseClick();

    void onStopClick();

    void onQualityClick();

    void onMute(boolean mute);

    void onSeek(int milliseconds);

    void onPreviousClick();

    void onNextClick();
}
