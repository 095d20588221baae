/*
 * Contract for a video player. It prepares a source with optional DRM and a buffer limit, then
 * starts, pauses, stops or releases it, seeks by milliseconds or by a saved position, and reports
 * duration, position, buffer, bandwidth, bitrate, state, qualities, captions and the last error.
 * VideoPanelPresenter relies on prepareVideo, pause, stop, seekTo, next, previous,
 * getCurrentState, getVolumeState, setVolumeEnabled and getAvailableQualities.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public interface VideoPlayerView {
    /**
     * restoreFromPreviousPosition tells the player a saved position will be applied;
     * isRecreatePlayerRequired rebuilds the player; maxBuffering is the maximum buffer in ms, or
     * DEFAULT_STREAM_CACHE_MARK for the library defaults.
     */
    void prepareVideo(Context context,
                      boolean restoreFromPreviousPosition,
                      boolean isRecreatePlayerRequired,
                      SourceInfo sourceInfo,
                      DrmInfo drmInfo,
                      int maxBuffering);

    void start();

    void startTimer();

    void pause();

    void stop();

    void release();

    void sendTimeInfoToVideoPanel();

    void stopTimer();

    /**
     * Takes the ExoPlayer PlayerView that renders the video.
     */
    void setDisplay(PlayerView playerView);

    /**
     * VideoPanelPresenter calls next and previous after passing the click to the host.
     */
    void next();

    void previous();

    int getCurrentWindowIndex();

    boolean setQuality(Quality quality);

    Quality getQuality();

    List<Quality> getAvailableQualities();

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    boolean getBufferingSate();

    VideoPlayer.State getCurrentState();

    void setVolumeEnabled(boolean isEnable);

    VolumeState getVolumeState();

    void seekTo(long milliseconds);

    /**
     * Overload that VideoPanelPresenter.onPrepared uses to apply a restored position.
     */
    void seekTo(PlaybackPosition playbackPosition);

    void enableTextSubtitle();

    void disableTextSubtitle();

    void setCaptions(Caption caption);

    ErrorPlayer getLastError();

    List<Caption> getAvailableCaptions();


    long getBandwidth();

    int getBitrate();

}
