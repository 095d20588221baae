/*
 * Returns a callback that passes the given time, along with the creative's duration, to the view's
 * counter.
 */
package ru.valvoro.ctc_android_adsdk.view

fun VASTView.PlayerItem.updateCounterAction(): (Double) -> Unit = { time ->
    vastView.updateCounter(time, creative.duration)
}
