/*
 * Starts each kind of ad slot: pre-roll, post-roll, pause-roll, mid-roll.
 */
package ru.welsavia.channelone.tv1player.player;

interface AdPlayer {

    void tryShowPreRollSlot(boolean autoPlay);

    void tryShowPostRollSlot();

    void tryShowPauseRollSlot();

    void tryShowMidRollSlot(double midRollSlot);
}
