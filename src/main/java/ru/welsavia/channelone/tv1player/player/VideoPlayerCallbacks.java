/*
 * Package-private contract of listener setters a video player exposes for error, duration, time,
 * buffering, volume, quality, skip, caption, metadata, resolution, state and seeking events. It
 * also takes the PlayerCallbacks listener that VideoPanelPresenter attaches in start and clears
 * with null in stop.
 */
package ru.welsavia.channelone.tv1player.player;

interface VideoPlayerCallbacks {

    void setOnErrorListener(VideoPlayer.OnErrorListener listener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener listener);

    void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener listener);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener listener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener listener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener listener);

    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener listener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener listener);

    void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener listener);

    void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener listener);

    void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener listener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener listener);

    /**
     * Registers the resolution-change listener despite its on- prefix, taking a listener like the
     * setters around it.
     */
    void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener listener);

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener listener);

    void setOnSeekingListener(VideoPlayer.OnSeekingListener listener);

    void setCallbacksListener(PlayerCallbacks callbacksListener);
}
