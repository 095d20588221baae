package ru.valvoro.interfaces

import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.adstate.AdMeta

/**
 * One downloaded creative: its view, its parsed data and its meta.
 */
interface AdContentProvider<T> {
    fun adView(): T
    /**
     * Await the result; the meta may be null.
     */
    suspend fun getMeta(): Deferred<AdMeta?>
    suspend fun getData(): Deferred<Any>
}
