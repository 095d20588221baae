package ru.welsavia.channelone.tv1player.widget;

/**
 * Full-screen state change of the player.
 */
public interface OnFullScreenChangeListener {

    /**
     * Called with the state the player has just switched to.
     */
    void onFullScreenChange(boolean isFullScreen);
}
