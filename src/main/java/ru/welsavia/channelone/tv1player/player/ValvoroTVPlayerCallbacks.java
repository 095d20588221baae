/*
 * Setter contract through which a host registers listeners on the player for full-screen,
 * buffering, visibility, item, seek-permission and toolbar events.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

public interface ValvoroTVPlayerCallbacks {
    void setOnFullScreenChangeListener(OnFullScreenChangeListener onFullScreenChangeListener);

    void setBufferingPlayerListener(BufferingPlayerListener listener);

    /**
     * The only setter with no parameter, so the implementation chooses the listener it installs
     * instead of taking one from the caller.
     */
    void setInternalOnBufferingChangedListener();

    void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener);

    void setOnItemChangeListener(ValvoroTvPlayerApi.OnItemChangeListener onItemChangeListener);

    void setOnSeekAllowedChangeListener(ValvoroTvPlayerApi.OnSeekAllowedChangeListener onSeekAllowedChangeListener);

    void setToolbarListener(ValvoroPlayerToolbarListener toolbarListener);
}
