package ru.valvoro.ctc_android_adsdk.view

internal class OncePrecise(private val targetTime: Double, private val delta: Double, private val action: () -> Unit) : TrackAction {
    // Fires only when the time is within delta of targetTime; returns false after firing
    override fun process(time: Double): Boolean {
        // Bounds are inclusive; with targetTime 5 and delta 0.5, times 4.5 through 5.5 fire, and a
        // jump past that window never fires.
        if (targetTime > time + delta || targetTime < time - delta) return true
        action.invoke()
        return false
    }
}
