/*
 * Contract for loading an item and showing its main video.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Item;

public interface ValvoroTVPlayerInternalInterface {

    void showMainVideo(boolean forceAutoplay, boolean isRecreatePlayerRequired);

    void setItem(Item item);
}
