package ru.welsavia.channelone.tv1player.videoPanel;

/**
 * Host callback for the control panel's show and hide; the fragment only stores it.
 */
public interface PanelShowCallback {
}
