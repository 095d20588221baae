/*
 * Extension helpers that read a value from JSON text through an IKodable, after an optional path
 * acts on the reader, and write a value back as JSON.
 */
package pro.sollarex.kodable.core.utils

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter
import pro.sollarex.kodable.core.json.invoke
import pro.sollarex.kodable.core.types.KodablePath
import pro.sollarex.kodable.core.writeValueOrNull

fun <T> IKodable<T>.dekode(string: String, path: KodablePath? = null): T {
    val reader = JsonReader(string)
    path?.go(reader)
    return readValue(reader)
}

fun <T> IKodable<T>.enkode(instance: T): String =
    JsonWriter { this@enkode.writeValueOrNull(this, instance) }
