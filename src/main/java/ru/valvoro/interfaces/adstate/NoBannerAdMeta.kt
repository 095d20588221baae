package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.Deferred

/**
 * The answer held no ad to show.
 */
interface NoBannerAdMeta : AdMeta {
    val dataPromise: Deferred<Unit>
    /**
     * This resolves to a NoBannerAdMeta, not a general AdMeta.
     */
    val metaPromise: Deferred<NoBannerAdMeta>
}
