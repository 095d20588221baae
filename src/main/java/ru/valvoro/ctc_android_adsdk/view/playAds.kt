/*
 * Returns a lambda that turns each pending ad in vastAds into a GlobalScope job that plays it on
 * the main thread and reports start and end to the listener.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal inline fun VASTView.createPlayAds() = {
    vastAds.map {
        GlobalScope.async {
            // A null ad ends this job without playing or notifying.
            val ad = it.await() ?: return@async

            val item = PlayerItem(ad)
            currentPlayerItem = item

            withContext(Dispatchers.Main) {
                settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
                item.play().join()
                settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
            }
        }
    }
}
