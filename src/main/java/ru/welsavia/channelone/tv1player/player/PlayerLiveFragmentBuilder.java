package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.PlayListItem;

/**
 * Adds the live-stream arguments: the remote config URL, the panel playlist, the custom live
 * controls and the timezone.
 */
public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

    /**
     * Stores the url of the remote config in the fragment arguments.
     *
     * @param urlRemoteConfig url of the remote config.
     */
    public void buildWithRemoteConfig(String urlRemoteConfig) {
        bundle.putString(PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL, urlRemoteConfig);
    }

    /**
     * Adds the play list that will be shown in the panel.
     *
     * @param playList may be null.
     */
    public void addPanelVideoList(ArrayList<PlayListItem> playList) {
        if (bundle != null) {
            bundle.putSerializable(PlayerFragmentArguments.ARG_PANEL_PLAY_LIST, playList);
        }
    }

    /**
     * The Integer is auto-unboxed, so passing null throws NullPointerException before it is
     * stored.
     */
    public void addCustomControlsResource(Integer resourceId) {
        if (bundle != null) {
            bundle.putInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS, resourceId);
        }
    }

    public void setTimezone(String timezone) {
        if (bundle != null) {
            bundle.putString(PlayerFragmentArguments.ARG_TIMEZONE, timezone);
        }
    }
}
