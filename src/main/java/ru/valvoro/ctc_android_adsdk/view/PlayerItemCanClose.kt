/*
 * Passes this item's can-close flag on to the overlay of the view that owns it.
 */
package ru.valvoro.ctc_android_adsdk.view

fun VASTView.PlayerItem.updateOverlayCanClose(value: Boolean) {
    vastView.vastViewOverlay.canClose(value)
}
