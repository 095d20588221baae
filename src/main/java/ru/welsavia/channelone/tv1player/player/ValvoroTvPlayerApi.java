/*
 * One contract that combines host control, internal item handling, listener registration,
 * video-player callback setters and statistic methods, plus two one-method listener types.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Item;

public interface ValvoroTvPlayerApi extends ValvoroTVPlayerView, ValvoroTVPlayerInternalInterface, ValvoroTVPlayerCallbacks,
        VideoPlayerCallbacks, StatisticMethods {

    interface OnSeekAllowedChangeListener {
        void OnSeekAllowedChange(boolean isSeekAllowed);
    }

    interface OnItemChangeListener {
        void OnItemChange(Item item);
    }
}
