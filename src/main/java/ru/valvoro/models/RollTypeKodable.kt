/*
 * Converts RollType to and from its enum name stored as a JSON string.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object RollTypeKodable: IKodable<RollType> {
    override fun readValue(reader: JsonReader): RollType {
        // An unknown name, or any other exception thrown while reading, falls back to preroll.
        return try {
            RollType.valueOf(reader.readString())
        } catch (e: Exception) {
            RollType.preroll
        }
    }

    override fun writeValue(writer: JsonWriter, instance: RollType) {
        writer.writeString(instance.name)
    }

}
