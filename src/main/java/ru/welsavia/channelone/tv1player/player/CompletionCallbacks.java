/*
 * Callbacks a host receives as the player moves through pre-roll, mid-roll, post-roll and
 * pause-roll ads and the main video. They cover start, pause, completion and error for each stage,
 * blackout start and finish, stream player enabling, click-through, mute and timeline changes. The
 * methods after the live stream marker report user actions on the live stream controls and hand
 * over the list of available qualities to show.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Quality;

public interface CompletionCallbacks {

    void onStartMainVideo();

    void onPreRollCompleted();

    void onPauseRollCompleted();

    void onMainVideoPlaybackCompleted();

    void onMidRollCompleted();

    void onPostRollCompleted();

    void onPreRollError();

    void onMainVideoPlaybackError();

    void onMidRollError();

    void onPostRollError();

    void onPauseRollError();

    /**
     * The flag tells whether the built-in blackout screen stands in for a replacement stream.
     */
    void onBlackoutStart(boolean isDefaultBlackout);

    void onBlackoutFinish(boolean isDefaultBlackout);

    void onPreRollPaused();

    void onMidRollPaused();

    void onPostRollPaused();

    void onPauseRollPaused();

    /**
     * Each start callback carries the id of the ad that started.
     */
    void onPreRollStarted(String adId);

    void onMidRollStarted(String adId);

    void onPostRollStarted(String adId);

    void onPauseRollStarted(String adId);

    void onStreamPlayerEnabled(boolean isManualAdvert);

    void onStreamPlayerDisabled(boolean isManualAdvert);

    void onClickThrough(String clickThroughUrl);

    void onMute(boolean isMute);

    void onTimeLineChanged(long currentPosition, long duration);

    // live stream controls
    void onPlayClick();

    void onPauseClick();

    void onQualityClick();

    void showQualityControl(List<Quality> qualitiesItems);

    void onStopClick();

    void onNextClick();

    void onPreviousClick();

    void onSeek(int progress);
}
