/*
 * Package-private hooks for resuming from background and handling the hidden state.
 */
package ru.welsavia.channelone.tv1player.player;

interface ValvoroTvPlayerLifecycleBehaviour {
    void resumeFromBackground();

    void setHiddenState(boolean isHiddenState);

    void hidePlayer();
}
