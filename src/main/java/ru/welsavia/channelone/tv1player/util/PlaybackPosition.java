/*
 * Mutable, serializable pair of a window index and a millisecond position within it, where -1 in
 * either field marks an empty position.
 */
package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

public final class PlaybackPosition implements Serializable {

    private int windowIndex;
    private long positionMs;

    public PlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public void setPositionMs(long positionMs) {
        this.positionMs = positionMs;
    }

    /**
     * No lower bound: subtracting 8000 from 5000 leaves -3000.
     */
    public void subtractPosition(long subMs) {
        positionMs -= subMs;
    }

    /**
     * Puts both fields at the -1 marker so isEmpty becomes true.
     */
    public void clearPosition() {
        positionMs = -1;
        windowIndex = -1;
    }

    public void setPlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public boolean isEmpty() {
        // Either field at -1 is enough: (2, -1) and (-1, 5000) both count as empty.
        return positionMs == -1 || windowIndex == -1;
    }

    @Override
    public String toString() {
        return "PlaybackPosition{" +
                "windowIndex=" + windowIndex +
                ", positionMs=" + positionMs +
                '}';
    }

    public static PlaybackPosition getEmptyPlaybackPosition() {
        return new PlaybackPosition(-1, -1L);
    }

}
