/*
 * Returns a callback that tracks the midpoint event for this item when it runs.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.TrackingEvent

fun VASTView.PlayerItem.trackMidpointAction(): () -> Unit = {
    track(TrackingEvent.EventType.midpoint)
}
