package ru.valvoro.ctc_android_adsdk.view

/**
 * Returns a callback that reports an ad error for the owning view to the given listener.
 */
val VASTView.PlayerItem.errorListener: (AdViewListener) -> Unit
    inline get() = {
        it.onAdError(vastView)
    }
