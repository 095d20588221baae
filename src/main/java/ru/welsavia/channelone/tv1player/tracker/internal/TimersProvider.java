/*
 * Package-private contract for one call that yields a TimerCountsContainer of the current player's
 * timers.
 */
package ru.welsavia.channelone.tv1player.tracker.internal;

import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer;

interface TimersProvider {

    TimerCountsContainer getCurrentPlayerTimersAndClear();

}
