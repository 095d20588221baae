package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * MRAID orientation properties; toString() gives the JS object that setOrientationProperties injects.
 * forceOrientation is "landscape", "portrait" or "none".
 */
class AdOrientationProperties(val allowOrientationChange: Boolean, val forceOrientation: String) {
    /**
     * Gives e.g. {allowOrientationChange: true, forceOrientation: 'none'}; forceOrientation must
     * contain no quote.
     */
    override fun toString(): String =
        "{allowOrientationChange: $allowOrientationChange, forceOrientation: '$forceOrientation'}"
}
