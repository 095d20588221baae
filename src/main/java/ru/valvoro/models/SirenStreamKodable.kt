/*
 * Decodes a JSON object into a SirenStream from its "protocol" and "url" strings, skipping any
 * other key. Both values must be present and non-null, and the keys may come in any order.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

object SirenStreamKodable : IKodable<SirenStream> {
    override fun readValue(reader: JsonReader): SirenStream {
        var protocol: String? = null
        var url: String? = null
        reader.iterateObject { key ->
            when (key) {
                "protocol" -> protocol = StringKodable.readValueOrNull(reader)
                "url" -> url = StringKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // Each required field is checked by name before the non-null assertions below.
        propertyAssert(protocol, "protocol", "ru.valvoro.models.SirenStream")
        propertyAssert(url, "url", "ru.valvoro.models.SirenStream")
        return SirenStream(protocol!!, url!!)
    }
}
