package pro.sollarex.kodable.core

import pro.sollarex.kodable.core.json.JsonEntity
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

/**
 * JSON null reads as null; any other value through readValue.
 */
fun <T> IKodable<T>.readValueOrNull(reader: JsonReader): T? =
    if (reader.nextType() == JsonEntity.`null`) reader.nextNull().let { null } else readValue(reader)

/**
 * null writes as JSON null; any other value through writeValue.
 */
fun <T> IKodable<T>.writeValueOrNull(writer: JsonWriter, instance: T?) {
    // A nullable T is never passed to writeValue; a null value always becomes JSON null here.
    if (instance == null) writer.nullValue() else writeValue(writer, instance)
}
