package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

/**
 * A caller's loading view shown while a roll loads; with a null view the SDK's own is used.
 */
public interface AdLoadingOverlay {
    public val view: View?

    public fun startLoadingAnimation()
    /**
     * Pair each startLoadingAnimation with this call.
     */
    public fun endLoadingAnimation()
}
