/*
 * Returns a lambda which, on each call, starts a GlobalScope coroutine that resolves vastMetas
 * through pipeAsync and falls back to NoBannerMeta on null.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal inline fun VASTView.createMetaPromise() = {
    GlobalScope.async {
        vastMetas
            .pipeAsync { it is NoBannerMeta }
            .await()
            ?: NoBannerMeta
    }
}
