package ru.welsavia.channelone.tv1player.player;

/**
 * What the restrictions resolver asks of the player: its state and the switch between the main
 * video and the restriction.
 */
public interface RestrictionsListener {

    VideoPlayer.State getPlayerState();

    /**
     * Replaces the main video with the restriction; startMainVideo switches back.
     */
    void startRestriction();

    void startMainVideo();
}
