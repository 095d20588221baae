/*
 * Extends AdSettings with VAST options: accepted video file types, a processing listener, optional
 * overlay producers and a TV player flag.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup

public interface VastSettings:
    AdSettings {
    /**
     * Available video type for player.
     */
    public val fileTypes: Array<String>

    override val inlineView: () -> ViewGroup


    public val vastProcessingListener: VastProcessingListener?

    public val vastViewOverlayProducer: (() -> VastViewOverlay)?

    public val adLoadingOverlayProducer: (() -> AdLoadingOverlay)?

    public val isTvPlayer: Boolean
}
