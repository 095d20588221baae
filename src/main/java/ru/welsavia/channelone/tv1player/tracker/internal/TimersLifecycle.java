package ru.welsavia.channelone.tv1player.tracker.internal;

/**
 * Timer lifecycle that follows the player going to the background and back.
 */
public interface TimersLifecycle {

    void onGoToBackground();

    void onResume();

    /**
     * No further calls are expected after release.
     */
    void release();
}
