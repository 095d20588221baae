/*
 * Converts a DRM scheme name to its UUID through ExoPlayer's Util, and rejects names it doesn't
 * know.
 */
package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.util.Util;

import java.util.UUID;

public final class DrmUtils {
    private DrmUtils() {
    }

    /**
     * "widevine", "playready", "clearkey" or a UUID string; anything else is unsupported.
     */
    public static UUID getDrmUuid(String drmScheme) throws UnsupportedDrmException {
        UUID uuid = Util.getDrmUuid(drmScheme);
        // For an unknown name Util gives null. Callers receive an UnsupportedDrmException with the
        // unsupported-scheme reason instead.
        if (uuid == null) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return uuid;
    }
}
