/*
 * Playback-control contract a host uses once the player has started. It reads position, time,
 * title, duration, state and metadata, and drives stop, pause, resume, seek, volume, quality and
 * the display surface.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Date;

import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;

/**
 * Host-facing playback control for the Valvoro TV player.
 */
public interface ValvoroTVPlayerView {
    /**
     * isPlayerHidden tells whether the player starts hidden, so playback pauses once it starts.
     * onCompletionListener receives the completion events.
     */
    void start(PlayerDataSource playerDataSource,
               CompletionCallbacks onCompletionListener,
               boolean isPlayerHidden,
               ValvoroStatiscticCallbacks valvoroOnBoardingStatiscticCallbacks,
               EpgProvider epgProvider);

    long getCurrentPlaybackPosition();

    Date getCurrentTime();

    String getTitle();

    void stop();

    void pause();

    void resume();

    void setVolumeEnabled(boolean isEnable);

    /**
     * Takes the ExoPlayer PlayerView on which the video is drawn.
     */
    void setDisplay(PlayerView playerView);

    void seekTo(long milliseconds);

    boolean getFullScreenState();

    boolean getSeekState();

    VolumeState getVolumeState();

    /**
     * Returns a boolean so the caller can tell whether the requested quality was applied.
     */
    boolean setQuality(Quality quality);

    Quality getQuality();

    long getDuration();

    Item getItem();

    void setItem(Item item);

    VideoPlayer.State getState();

    ValvoroPlayerMetaInfo getMetaInfo();

    /**
     * Window index in ExoPlayer's timeline sense, meaning which playlist entry is playing.
     */
    int getCurrentWindowIndex();
}
