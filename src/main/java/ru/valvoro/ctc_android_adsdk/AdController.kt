/*
 * Adds initialize, refresh and cancel to PlayerListener; the empty companion lets extension
 * functions be attached to the interface itself.
 */
package ru.valvoro.ctc_android_adsdk

import ru.valvoro.interfaces.PlayerListener

interface AdController: PlayerListener {
    fun initialize(initData: Any, jsonPath: String? = null)
    fun refresh()
    fun cancel()

    companion object
}
