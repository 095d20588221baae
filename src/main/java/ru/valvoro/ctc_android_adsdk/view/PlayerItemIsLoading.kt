package ru.valvoro.ctc_android_adsdk.view

/**
 * Passes this item's loading flag on to the overlay of the view that owns it.
 */
fun VASTView.PlayerItem.updateOverlayIsLoading(value: Boolean) {
    vastView.vastViewOverlay.isLoading(value)
}
