/*
 * Settings an MRAID creative needs, on top of AdSettings. It is mostly read-only values and
 * handlers; adState is the one mutable member.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

/**
 * Parameters of an MRAID creative; adState follows the creative's state as MraidView changes it.
 */
public interface MraidSettings: AdSettings {
    /**
     * A function, so the context is fetched when it is needed; it may give null.
     */
    public val activityContext: () -> Context?
    public val supportedFeature: Array<SupportedNativeFeature>
    public var adState: MraidState
    public val forceFullScreen: Boolean
    public val placementType: PlacementType
    /**
     * Each handler receives the URL the creative asked to open or to play.
     */
    public val showUrlHandler: (url: String) -> Unit
    public val playVideoHandler: (url: String) -> Unit
}
