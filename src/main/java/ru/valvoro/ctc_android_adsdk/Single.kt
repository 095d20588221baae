package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred

// Awaits the deferreds in order; a value matching the condition gives way to a later non-null result
suspend fun <U> single(iterator: Iterator<Deferred<U>>, condition: (U) -> Boolean): U? {
    // An empty iterator gives null.
    if (iterator.hasNext()) {
        val item = iterator.next().await()
        // A null result ends the search with null, and later deferreds are not awaited.
        if (item != null && condition(item)) {
            return single(iterator, condition) ?: item
        } else if (item != null) {
            return item
        }
    }
    return null
}
