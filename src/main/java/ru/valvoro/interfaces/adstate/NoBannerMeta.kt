/*
 * Singleton no-banner metadata whose GlobalScope promises start immediately; the meta promise
 * resolves to the singleton itself.
 */
package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object NoBannerMeta : NoBannerAdMeta {
    override val dataPromise: Deferred<Unit> = GlobalScope.async {}
    override val metaPromise: Deferred<NoBannerMeta> = GlobalScope.async { NoBannerMeta }
}
