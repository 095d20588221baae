/*
 * Returns a callback that hits the URL held by the extension, which must be a FiveSecondPoint or
 * the cast throws.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.Extension

fun VASTView.PlayerItem.hitFiveSecondPointUrlAction(ext: Extension): () -> Unit = {
    vastView.hitUrl((ext as Extension.FiveSecondPoint).value)
}
