/*
 * Reads a JSON number narrowed with toLong(), with no range check here, and writes the Long
 * through writeNumber. Its list codec is built lazily and cached.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object LongKodable : IKodable<Long> {
    override val list by lazy { createLongList() }

    override fun readValue(reader: JsonReader) = reader.readNumber().toLong()

    override fun writeValue(writer: JsonWriter, instance: Long) = writer.writeNumber(instance)
}
