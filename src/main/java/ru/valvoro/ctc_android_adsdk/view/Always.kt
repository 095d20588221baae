/*
 * Invokes the action with every processed time and always returns true.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class Always(private val action: (Double) -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        action.invoke(time)
        return true
    }

}
