/*
 * Converts extension text into flags and seconds.
 */
package ru.valvoro.models

import android.util.Log

internal fun String.toBool(): Boolean = this == "1" || this == "true" || this == "yes"
internal fun String.timeInterval(): Double? {
    if (isBlank()) {
        return null
    }
    val factors = doubleArrayOf(1.0, 60.0, 3600.0)
    // Reversing lines the seconds up with factors, so "1:30" gives 30 + 1·60 = 90.0; more than
    // three parts, or an unparsable part, gives 0.0.
    val parts = this.split(":").reversed()
    if (parts.size > 3) {
        return 0.0
    }

    try {
        var sum = 0.0
        parts.forEachIndexed { i, item ->
            sum += item.toDouble() * factors[i]
        }
        return sum
    } catch (error: Exception) {
        Log.w("GET_TIME_INTERVAL", error)
    }
    return 0.0
}
