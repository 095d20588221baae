package ru.welsavia.channelone.tv1player.entities;

import java.util.UUID;

/**
 * DRM settings of a protected stream: scheme, licence server and extra licence request headers
 * (name/value pairs, may be null).
 */
public class DrmInfo {
    private final UUID drmSchemeUuid;
    private final String drmLicenseUrl;
    /**
     * This is a flat array of alternating names and values, e.g. {"Authorization", "x"}, so its
     * length should be even.
     */
    private final String[] drmKeyRequestProperties;
    private final boolean drmMultiSession;

    public DrmInfo(UUID drmSchemeUuid, String drmLicenseUrl, String[] drmKeyRequestProperties, boolean drmMultiSession) {
        this.drmSchemeUuid = drmSchemeUuid;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmKeyRequestProperties = drmKeyRequestProperties;
        this.drmMultiSession = drmMultiSession;
    }

    public UUID getDrmSchemeUuid() {
        return drmSchemeUuid;
    }

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    public String[] getDrmKeyRequestProperties() {
        // Returns the stored array itself, so a caller's changes show here too.
        return drmKeyRequestProperties;
    }
}
