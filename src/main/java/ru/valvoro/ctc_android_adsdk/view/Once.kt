package ru.valvoro.ctc_android_adsdk.view

internal class Once(private val targetTime: Double, private val action: () -> Unit) : TrackAction {
    // Fires once the time reaches targetTime; returns false after firing
    override fun process(time: Double): Boolean {
        // Any time at or past targetTime fires, so a skipped-over target still fires late.
        if (time < targetTime) return true
        action.invoke()
        return false
    }
}
