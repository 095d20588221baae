/*
 * Package-wide defaults for network timeouts, ad and restriction schedule periods with their
 * minimums, the panel hiding time, cookie handling, and buffering and retry limits for the Valvoro
 * livestream.
 */
package ru.welsavia.channelone.tv1player.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class DefaultValues {

    static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    static final int DEFAULT_READ_TIMEOUT = 15000;

    public static final long DEFAULT_MIDROLL_TIMEOUT = 30000L;
    public static final long MIN_RESTRICTIONS_SCHEDULE_PERIOD = 10000L;
    public static final long DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD = 60000L;

    public static final int DEFAULT_AD_SCHEDULE_REFRESH_PERIOD = 20000;
    static final int MIN_AD_SCHEDULE_REFRESH_PERIOD = 10000;

    static final int HIDE_PANEL_TIME_IN_MILLIS = 3000;

    static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();

    static {
        // Cookies are accepted only from the server the request was sent to.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    // Valvoro livestream
    static final int ONE_TYPE_STREAM_MAX_ERRORS_COUNT = 5;
    static final int DEFAULT_VALVORO_MIN_BUFFER_TIME_SIZE = 4000; // ms
    static final int DEFAULT_VALVORO_MAX_BUFFER_TIME_SIZE = 5000; // ms
    static final int DEFAULT_VALVORO_BUFFER_AFTER_REBUFFER = 3000; // ms
    static final int DEFAULT_VALVORO_BUFFER_FOR_PLAYBACK = 1500; // ms
    static final int DEFAULT_URL_MAX_TRIES = 1;
    /**
     * Passed as the maxBuffering argument when an ad video is started.
     */
    static final int DEFAULT_STREAM_CACHE_MARK = -1;
}
