package ru.valvoro.ctc_android_adsdk.view

/**
 * Told by the overlay which control the user pressed, after the action listener.
 */
interface OverlayTrackingListener {
    fun trackOnSkip()
    fun trackOnClose()
    /**
     * One call serves both go-to sources, label and full-screen tap.
     */
    fun trackGoTo()
    fun trackOnPlay()
}
