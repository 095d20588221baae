/*
 * Decodes a JSON object into an AdvPoint in one pass over its keys and skips keys it does not
 * know. It then checks the required fields before building the result. A repeated key overwrites
 * the earlier value.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.defaults.DoubleKodable
import pro.sollarex.kodable.core.utils.propertyAssert

object AdvPointKodable: IKodable<AdvPoint> {
    override fun readValue(reader: JsonReader): AdvPoint {
        var point: Double? = null
        var type: RollType? = null
        var placeholders: Placeholder? = null

        reader.iterateObject {
            when (it) {
                // The keys are the Kotlin property names, so renaming a property of AdvPoint also
                // changes the JSON key that is expected.
                AdvPoint::type.name -> type = RollTypeKodable.readValueOrNull(reader)
                AdvPoint::point.name -> point = DoubleKodable.readValueOrNull(reader)
                AdvPoint::placeholders.name -> placeholders = PlaceholderKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // Only point and type are checked here, and the !! below relies on these checks.
        // Placeholders may stay null and is passed on as it is.
        propertyAssert(point, "point", "ru.valvoro.models.AdvPoint")
        propertyAssert(type, "type", "ru.valvoro.models.AdvPoint")

        return AdvPoint(
            point!!,
            type!!,
            placeholders
        )
    }
}
