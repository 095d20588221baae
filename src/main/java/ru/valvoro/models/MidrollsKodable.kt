package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.DoubleKodable
import pro.sollarex.kodable.core.defaults.IntKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

object MidrollsKodable: IKodable<Midrolls> {
    override fun readValue(reader: JsonReader): Midrolls {
        // Each field starts null so a key missing from the object yields null in the result, not
        // the constructor default.
        var start: Double? = null
        var maxValue: Int? = null
        var time: Double? = null
        var points: Double? = null
        var skipAdv: Double? = null
        var midroll: List<Double>? = null

        // Keys may arrive in any order; a repeated key overwrites the earlier value.
        reader.iterateObject { key ->
            when (key) {
                "start_time" -> start = DoubleKodable.readValueOrNull(reader)
                "max_midrolls" -> maxValue = IntKodable.readValueOrNull(reader)
                "freq_time" -> time = DoubleKodable.readValueOrNull(reader)
                "freq_points" -> points = DoubleKodable.readValueOrNull(reader)
                "skip_adv" -> skipAdv = DoubleKodable.readValueOrNull(reader)
                "points" -> midroll = DoubleKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // All six values are passed explicitly, so constructor defaults never apply here.
        return Midrolls(startTime = start, maxMidrolls = maxValue, freqTime = time, freqPoints = points, skipAdv = skipAdv, points = midroll)
    }

}
