/*
 * Decodes a JSON object into a SirenPoint from an optional numeric "point" and an optional
 * "placeholders" object, skipping every other key.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.DoubleKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

object SirenPointKodable : IKodable<SirenPoint> {
    override fun readValue(reader: JsonReader): SirenPoint {
        var point: Double? = null
        var placeholders: Placeholder? = null
        reader.iterateObject { key ->
            when(key) {
                "point" -> point = DoubleKodable.readValueOrNull(reader)
                "placeholders" -> placeholders = PlaceholderKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // Both values pass through as read, so either stays null when its key is absent from the
        // object.
        return SirenPoint(point, placeholders)
    }
}
