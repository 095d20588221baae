/*
 * Returns readNumber's result without conversion, so its concrete subtype is whatever the reader
 * yields, and writes any Number as given. Its list codec is built lazily, once.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object NumberKodable : IKodable<Number> {
    override val list by lazy { createNumberList() }

    override fun readValue(reader: JsonReader) = reader.readNumber()

    override fun writeValue(writer: JsonWriter, instance: Number) = writer.writeNumber(instance)
}
