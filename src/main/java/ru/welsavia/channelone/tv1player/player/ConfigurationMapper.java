package ru.welsavia.channelone.tv1player.player;

import android.graphics.Color;
import android.os.Bundle;

import ru.welsavia.channelone.tv1player.R;

final class ConfigurationMapper {


    /**
     * With no arguments the configuration keeps its existing device type.
     */
    static void initDeviceType(Bundle arguments, PlayerConfiguration configuration) {
        if (arguments != null) {
            configuration.isTv(
                    arguments.getBoolean(PlayerFragmentArguments.ARG_IS_TV, false)
            );
        }
    }

    /**
     * Maps the arguments, related to player controls, from the {@code Bundle} to the {@code playerConfiguration}
     *
     * @param arguments           {@code Bundle}
     * @param playerConfiguration {@code PlayerConfiguration}
     */
    static void initPlayerControls(final Bundle arguments, PlayerConfiguration playerConfiguration) {
        if (arguments != null) {
            // Layout resource ids can be overridden by the caller; otherwise the bundled layouts
            // are used.
            playerConfiguration.setResLiveStreamControls(arguments.getInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS,
                    R.layout.layout_live_stream_controls));
            playerConfiguration.setResAdControls(arguments.getInt(PlayerFragmentArguments.ARG_RES_AD_CONTROLS,
                    R.layout.layout_ad_controls));
        }
    }

    /**
     * Maps the arguments, related to optional player behaviour, from the {@code Bundle} to the {@code playerConfiguration}
     *
     * @param arguments           {@code Bundle}
     * @param playerConfiguration {@code PlayerConfiguration}
     */
    static void initOptionalPlayerBehaviour(final Bundle arguments, PlayerConfiguration playerConfiguration) {
        if (arguments != null) {

            // Defaults to true when the argument is absent.
            playerConfiguration.setCloseActivityWhenNegative(
                    arguments.getBoolean(PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE, true)
            );

            // A null timezone or CDN domain means the caller chose none.
            playerConfiguration.setClientSelectedTimezone(
                    arguments.getString(PlayerFragmentArguments.ARG_TIMEZONE, null)
            );

            playerConfiguration.setBackgroundColor(
                    arguments.getInt(PlayerFragmentArguments.ARG_BACKGROUND_COLOR, Color.BLACK)
            );

            playerConfiguration.setCdnDomain(
                    arguments.getString(PlayerFragmentArguments.ARG_CDN_DOMAIN, null)
            );
            // Unlike the other keys, cdn_domain and is_logo_visible have no arg_ prefix, so
            // callers must use these exact names.
            playerConfiguration.setLogoVisible(arguments.getBoolean(PlayerFragmentArguments.ARG_IS_LOGO_VISIBLE, true));
        }
    }
}
