package ru.welsavia.channelone.tv1player.player;

/**
 * Tells the host which button closed the player's error dialog.
 */
public interface DialogButtonListener {

    void onPositivePressed();

    void onNegativePressed();

    /**
     * The dialog was dismissed without either button, e.g. by back.
     */
    void onCancelPressed();
}
