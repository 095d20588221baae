package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * User actions from the overlay's controls.
 */
public interface VastViewOverlayListener {
    public fun onSkip()
    public fun onClose()
    /**
     * context tells whether the label or the ad area was tapped.
     */
    public fun onGoto(context: VastViewGoToContext)
    public fun onPlay()
}
