/*
 * Player state callbacks, from preparing and buffering through ad, main content, pause and
 * blackout to clear, added to TimersLifecycle.
 */
package ru.welsavia.channelone.tv1player.tracker.internal;

public interface TrackerTimerStateChanger extends TimersLifecycle {

    void onPreparing();

    void onBuffering(boolean isBuffering);

    void onAdStarted();

    void onMainContentStarted();

    void onPaused();

    void onBlackoutStarted();

    void onClear();
}
