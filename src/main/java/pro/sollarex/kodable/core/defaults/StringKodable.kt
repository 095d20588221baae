/*
 * Passes String values unchanged through readString and writeString. Its list codec comes from
 * createStringList on first use and is reused after that, unlike the interface default.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object StringKodable : IKodable<String> {
    override val list by lazy { createStringList() }
    
    override fun readValue(reader: JsonReader) = reader.readString()

    override fun writeValue(writer: JsonWriter, instance: String) = writer.writeString(instance)
}
