/*
 * Reads a SirenAdRollParams from one JSON object, taking type as a string and limiter as an int in
 * any key order and skipping other keys.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.defaults.IntKodable
import pro.sollarex.kodable.core.defaults.StringKodable

object SirenAdRollParamsKodable : IKodable<SirenAdRollParams> {
    @Suppress("NAME_SHADOWING")
    override fun readValue(reader: JsonReader): SirenAdRollParams {
        var type: String? = null
        var limiter: Int? = null
        reader.iterateObject {
            when(it) {
                "type" -> type = StringKodable.readValueOrNull(reader)
                "limiter" -> limiter = IntKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        // Both fields are optional: an absent key passes null to the constructor.
        return SirenAdRollParams(type, limiter)
    }
}
