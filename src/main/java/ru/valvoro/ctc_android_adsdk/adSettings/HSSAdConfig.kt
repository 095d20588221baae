package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * customQueryParams is a function so the map is rebuilt on every call.
 */
public interface HSSAdConfig {
    /** All custom query params that can be used while processing ad call. */
    public val customQueryParams: () -> Map<String, String>
}
