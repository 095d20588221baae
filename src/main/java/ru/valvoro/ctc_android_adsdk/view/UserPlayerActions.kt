/*
 * Declares user playback controls for implementers, plus a mutable active flag and context-based
 * navigation.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext

internal interface UserPlayerActions {
    var isActive: Boolean

    fun skip()
    fun close()
    fun pause()
    fun resume()

    fun reset()

    fun goto(context: VastViewGoToContext)
}
