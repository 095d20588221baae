/*
 * Returns a callback that tracks the firstQuartile event for this item when it runs.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.TrackingEvent

fun VASTView.PlayerItem.trackFirstQuartileAction(): () -> Unit = {
    track(TrackingEvent.EventType.firstQuartile)
}
