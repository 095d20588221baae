package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

/**
 * Controls drawn over a VAST ad; VASTView adds its view and reports the ad's state to it.
 */
public interface VastViewOverlay {
    public val view: View

    /**
     * Passing null leaves the controls without a listener.
     */
    public fun setActionListener(listener: VastViewOverlayListener?)
    public fun isLoading(isLoading: Boolean)
    public fun canGoto(canGoto: Boolean)
    public fun canSkip(canSkip: Boolean)
    public fun canClose(canClose: Boolean)
    public fun isInteractive(isInteractive: Boolean)
    public fun isPlaying(isPlaying: Boolean)
    public fun adTitleText(titleText: String?)
    public fun adLinkText(linkText: String?)
    /**
     * current and total share one unit, e.g. 5.0 of 30.0.
     */
    public fun updateCounter(current: Double, total: Double)
}
