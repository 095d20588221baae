/*
 * Passes this item's can-skip flag on to the overlay of the view that owns it.
 */
package ru.valvoro.ctc_android_adsdk.view

fun VASTView.PlayerItem.updateOverlayCanSkip(value: Boolean) {
    vastView.vastViewOverlay.canSkip(value)
}
