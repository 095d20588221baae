/*
 * Returns a callback that sets this item's canSkip to true when it runs.
 */
package ru.valvoro.ctc_android_adsdk.view

fun VASTView.PlayerItem.setCanSkipAction(): () -> Unit = {
    canSkip = true
}
