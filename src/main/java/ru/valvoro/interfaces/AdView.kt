/*
 * Contract for an ad view that is prepared with settings, plays and reports metadata
 * asynchronously, and notifies listeners through a multicast delegate.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.adstate.AdMeta

interface AdView {
    val multicast: MulticastDelegate<AdViewListener>

    suspend fun play()
    suspend fun getMeta(): AdMeta

    /**
     * Data is untyped and may be null.
     */
    fun prepare(data: Any?, adSettings: AdSettings)
    fun release()
}
