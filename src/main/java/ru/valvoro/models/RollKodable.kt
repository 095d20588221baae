/*
 * Parses a roll given either as a bare url string or as an object of url entries plus an optional
 * promo_url.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.json.JsonEntity
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object RollKodable: IKodable<Roll> {
    override fun readValue(reader: JsonReader): Roll {
        return when(reader.nextType()) {
            JsonEntity.string -> Roll(urls = listOf(reader.readString()))
            JsonEntity.`object` -> {
                // Reads the whole object as string pairs; the mutable copy lets promo_url be
                // removed before ordering.
                val data: MutableMap<String, String> = StringKodable.dictionary.readValue(reader).toMutableMap()
                val promo = data["promo_url"]
                return Roll(
                    urls = data.run {
                        remove("promo_url")
                        // Only the values are kept, in key order, and the keys themselves are
                        // dropped.
                        toSortedMap(lengthThenNatural).map { it.value }
                    },
                    promo = promo
                )
            }
            else -> Roll(urls = emptyList())
        }
    }

    override fun writeValue(writer: JsonWriter, instance: Roll) {
    }

    // Orders url keys by length first, so that e.g. "url2" comes before "url10"
    private val lengthThenNatural = compareBy<String> { it.length }.thenBy { it }

}
