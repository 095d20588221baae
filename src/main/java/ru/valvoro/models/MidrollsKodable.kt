/*
 * Parses a JSON object into a Midrolls by matching known snake_case keys one at a time and
 * skipping all others.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.DoubleKodable
import pro.sollarex.kodable.core.defaults.IntKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

object MidrollsKodable: IKodable<Midrolls> {
    override fun readValue(reader: JsonReader): Midrolls {
        var startTime: Double? = null
        var maxMidrolls: Int? = null
        var freqTime: Double? = null
        var freqPoints: Double? = null
        var skipAdv: Double? = null
        var points: List<Double>? = null

        // Keys may arrive in any order. Each recognised key overwrites its local, unknown keys are
        // skipped so the reader moves on to the next key, and a missing key leaves its local null.
        reader.iterateObject { key ->
            when (key) {
                "start_time" -> startTime = DoubleKodable.readValueOrNull(reader)
                "max_midrolls" -> maxMidrolls = IntKodable.readValueOrNull(reader)
                "freq_time" -> freqTime = DoubleKodable.readValueOrNull(reader)
                "freq_points" -> freqPoints = DoubleKodable.readValueOrNull(reader)
                "skip_adv" -> skipAdv = DoubleKodable.readValueOrNull(reader)
                "points" -> points = DoubleKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // Passes every local explicitly, so absent keys become null rather than the constructor's
        // zero defaults.
        return Midrolls(startTime = startTime, maxMidrolls = maxMidrolls, freqTime = freqTime, freqPoints = freqPoints, skipAdv = skipAdv, points = points)
    }

}
