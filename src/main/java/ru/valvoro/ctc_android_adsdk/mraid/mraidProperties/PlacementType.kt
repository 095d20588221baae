package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * MRAID placement types; toString() gives the quoted name that setPlacementType injects into JS.
 */
enum class PlacementType {
    inline,
    interstitial;

    /**
     * interstitial.toString() gives 'interstitial' with the quotes; use name for the bare word.
     */
    override fun toString(): String = "'$name'"
}
