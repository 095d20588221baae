/*
 * Reads a flat JSON object into a Placeholder, keeping only string and number values and storing
 * both as text.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonEntity
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object PlaceholderKodable: IKodable<Placeholder> {
    override fun readValue(reader: JsonReader): Placeholder {
        val map = mutableMapOf<String, String>()
        reader.iterateObject { key ->
            when (nextType()) {
                JsonEntity.number -> map[key] = readNumber().toString()
                JsonEntity.string -> map[key] = readString()
                else -> skipValue()
            }
        }

        return Placeholder(map)
    }

    override fun writeValue(writer: JsonWriter, instance: Placeholder) {
    }
}
