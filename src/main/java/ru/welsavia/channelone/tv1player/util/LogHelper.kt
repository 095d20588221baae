/*
 * Formats the time from a broadcast timestamp to the next ad injection start for logging.
 */
package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.api.model.AdInjection

object LogHelper {
    fun nextAdStartsAfter(broadcastTimestamp: Double, adInjections: List<AdInjection>): String {
        // Sorting makes find pick the earliest start at or after the timestamp. For example, 10.0
        // with starts 30 and 12 gives "2.0". If no start qualifies, it gives "NO_DATA".
        return adInjections
            .sortedBy { it.adInjectionStartTimestamp }
            .find { broadcastTimestamp <= it.adInjectionStartTimestamp }
            ?.run { (adInjectionStartTimestamp - broadcastTimestamp).toString() }
            ?: "NO_DATA"
    }
}
