/*
 * Returns a lambda that fetches content for pod ads when any pods exist and otherwise for plain
 * ads, skipping nulls.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.core.delayed

internal inline fun VASTView.createVastAds() = {
    (when {
        vast.pods.isNotEmpty() -> vast.pods.map { it.second }
        else -> vast.ads.toList()
    }
        .filterNotNull()
    ).delayed.map { fetchAdContentAsync(it) }
}
