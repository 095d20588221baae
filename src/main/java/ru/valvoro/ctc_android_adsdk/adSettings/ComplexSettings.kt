/*
 * Gathers MRAID and VAST ad settings into one object, with defaults for every constructor argument
 * except the view and context suppliers. Each argument is copied into a property that overrides
 * the interfaces. inlineView, activityContext, adState, forceFullScreen and placementType are var
 * and can change after construction; the rest are fixed.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature
import ru.valvoro.models.RollType

public class ComplexSettings(
    override var inlineView: () -> ViewGroup,
    override var activityContext: () -> Context?,
    adLoadingCallback: ((
        rollType: RollType,
        errorCode: Int,
        errorDescription: String,
    ) -> Unit)? = null,
    supportedFeature: Array<SupportedNativeFeature> = arrayOf(),
    fileTypes: Array<String> = arrayOf(),
    adState: MraidState = MraidState.loading,
    forceFullScreen: Boolean = false,
    placementType: PlacementType = PlacementType.inline,
    showUrlHandler: (url: String) -> Unit = { url ->
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        activityContext()?.startActivity(intent)
    },
    playVideoHandler: (url: String) -> Unit = {},
    customQueryParams: () -> Map<String, String> = { mapOf() },
    vastProcessingListener: VastProcessingListener? = null,
    vastViewOverlayProducer: (() -> VastViewOverlay)? = null,
    adLoadingOverlayProducer: (() -> AdLoadingOverlay)? = null,
    forceHttps: Boolean = false,
    override val isTvPlayer: Boolean = false,
) : MraidSettings,
    VastSettings
{
    // The nullable error callback is kept as given; with the default null there is no callback to
    // invoke.
    override val adLoadingCallback: ((
        rollType: RollType,
        errorCode: Int,
        errorDescription: String,
    ) -> Unit)? =
        adLoadingCallback
    override val supportedFeature: Array<SupportedNativeFeature> = supportedFeature
    override val fileTypes: Array<String> = fileTypes
    override var adState: MraidState = adState
    override var forceFullScreen: Boolean = forceFullScreen
    override var placementType: PlacementType = placementType
    // The default handler builds an ACTION_VIEW intent for the URL and skips startActivity when
    // activityContext() returns null, through the safe call.
    override val showUrlHandler: (url: String) -> Unit = showUrlHandler
    override val playVideoHandler: (url: String) -> Unit = playVideoHandler
    // The supplier runs each time params are requested, so the map can differ between ad calls; by
    // default it yields an empty map.
    override val customQueryParams: () -> Map<String, String> = customQueryParams
    override val vastProcessingListener: VastProcessingListener? = vastProcessingListener
    override val vastViewOverlayProducer: (() -> VastViewOverlay)? = vastViewOverlayProducer
    override val adLoadingOverlayProducer: (() -> AdLoadingOverlay)? = adLoadingOverlayProducer
    override val forceHttps: Boolean = forceHttps
}
