package ru.welsavia.channelone.tv1player.entities;

/**
 * The last playback error: ExoPlaybackException type, message and whether it stopped playback.
 */
public class ErrorPlayer {
    /**
     * No field here has a getter; type holds the exception's type constant.
     */
    private final int type;
    private final String message;
    private final boolean isFatal;

    public ErrorPlayer(int type, String message, boolean isFatal) {
        this.type = type;
        this.message = message;
        this.isFatal = isFatal;
    }
}
