/*
 * Starts a GlobalScope coroutine that awaits the collection's deferreds in iteration order through
 * single, and returns its result as a Deferred.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun <U, T : Collection<Deferred<U>>> T.pipeAsync(condition: (U) -> Boolean = { true }): Deferred<U?> =
        GlobalScope.async { single(iterator(), condition) }
