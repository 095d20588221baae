/*
 * Returns a callback that sets this item's canClose to true when it runs.
 */
package ru.valvoro.ctc_android_adsdk.view

fun VASTView.PlayerItem.setCanCloseAction(): () -> Unit = {
    canClose = true
}
