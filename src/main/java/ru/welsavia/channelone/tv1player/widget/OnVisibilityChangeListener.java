package ru.welsavia.channelone.tv1player.widget;

/**
 * Visibility change of the player.
 */
public interface OnVisibilityChangeListener {

    /**
     * Called with true when the player shows and false when it hides.
     */
    void onVisibilityChange(boolean isPlayerVisible);
}
