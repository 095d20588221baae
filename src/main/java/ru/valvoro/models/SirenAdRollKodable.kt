/*
 * Reads a SirenAdRoll from one JSON object: params and items are gathered into nullable locals in
 * any key order, unknown keys are skipped, and a repeated key keeps its last value.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

internal object SirenAdRollKodable : IKodable<SirenAdRoll> {
    @Suppress("NAME_SHADOWING")
    override fun readValue(reader: JsonReader): SirenAdRoll {
        var params: SirenAdRollParams? = null
        var items: List<SirenAdItem>? = null
        reader.iterateObject {
            when(it) {
                "params" -> params = SirenAdRollParamsKodable.readValueOrNull(reader)
                "items" -> items = SirenAdItemKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        // Both fields are required; a missing one leaves null here, which the !! casts reject.
        propertyAssert(params, "params", "ru.valvoro.models.SirenAdRoll")
        propertyAssert(items, "items", "ru.valvoro.models.SirenAdRoll")
        return SirenAdRoll(params!!, items!!)
    }
}
