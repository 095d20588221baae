package ru.welsavia.channelone.tv1player.player;

/**
 * Bundle keys shared by the builders that write fragment arguments and the code that reads them.
 * Changing a value breaks arguments written under the old key.
 */
class PlayerFragmentArguments {
    static final String ARG_REMOTE_CONFIG_URL = "arg_remote_config_url";
    static final String ARG_PANEL_PLAY_LIST = "arg_panel_video_play_list";
    static final String ARG_TIMEZONE = "arg_timezone";
    static final String ARG_RES_AD_CONTROLS = "arg_res_ad_controls";
    static final String ARG_IS_TV = "arg_is_tv";
    static final String ARG_BACKGROUND_COLOR = "arg_background_color";
    /**
     * ARG_CDN_DOMAIN and ARG_IS_LOGO_VISIBLE have no "arg_" prefix. Keep them exactly as they are
     * so bundles stay readable.
     */
    static final String ARG_CDN_DOMAIN = "cdn_domain";
    static final String ARG_RES_LIVE_STREAM_CONTROLS = "arg_res_live_stream_controls";
    static final String ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE = "arg_close_activity_when_negative";
    static final String ARG_IS_LOGO_VISIBLE = "is_logo_visible";

}
