/*
 * Small string helpers: null-or-empty checks, an error title built from a fixed Russian message
 * plus the error code, and a mapping from video type to file extension.
 */
package ru.welsavia.channelone.tv1player.util;

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String createErrorTitle(ErrorCodeType errorCodeType) {

        String strErrorMessage = "Не удалось воспроизвести видео прямого вещания";
        return strErrorMessage + " " + errorCodeType.getErrorCode();
    }

    public static boolean isNotNullOrEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String convertVideoTypeToExtension(VideoType videoType) {
        switch (videoType) {
            case MPDP:
            case MPD:
                return ".mpd";
            case HLS:
                return ".m3u8";
        }
        // Reached for any video type other than MPDP, MPD and HLS, which then gets null.
        return null;
    }
}
