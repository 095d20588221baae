package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Where the go-to came from: the link label or a tap anywhere on the ad.
 */
public enum class VastViewGoToContext {
    Label,
    /**
     * Fullscreen means a tap on the ad area, not a screen mode.
     */
    Fullscreen
}
