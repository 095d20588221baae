/*
 * Reads AdfoxParams from JSON by iterating object keys and skipping unknown ones, then checks that
 * all three PUIDs were read before constructing.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.IntKodable
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

object AdfoxParamsKodable : IKodable<AdfoxParams> {
    override fun readValue(reader: JsonReader): AdfoxParams {
        var puid1: Int? = null
        var puid2: String? = null
        var puid3: Int? = null
        // If a key appears twice, the last value read wins.
        reader.iterateObject {
            when (it) {
                "PUID1" -> puid1 = IntKodable.readValueOrNull(reader)
                "PUID2" -> puid2 = StringKodable.readValueOrNull(reader)
                "PUID3" -> puid3 = IntKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        // The non-null assertions below hold only if propertyAssert rejects a missing value;
        // otherwise construction throws NullPointerException.
        propertyAssert(puid1, "PUID1", "ru.valvoro.models.AdfoxParams")
        propertyAssert(puid2, "PUID2", "ru.valvoro.models.AdfoxParams")
        propertyAssert(puid3, "PUID3", "ru.valvoro.models.AdfoxParams")
        return AdfoxParams(puid1!!, puid2!!, puid3!!)
    }
}
