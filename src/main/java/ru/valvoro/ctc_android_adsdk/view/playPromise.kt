/*
 * Returns a lambda that, on each call, starts a coroutine awaiting playAds as combined by
 * pipeAsync.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.pipeAsync

    internal inline fun VASTView.createPlayPromise() = {
        GlobalScope.async {
            playAds.pipeAsync().await()
        }
    }
