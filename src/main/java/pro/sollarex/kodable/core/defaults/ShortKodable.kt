/*
 * Reads a JSON number and narrows it with toShort(), with no range check here, and writes the
 * Short as a number. Its list codec is built lazily, once.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object ShortKodable : IKodable<Short> {
    override val list by lazy { createShortList() }

    override fun readValue(reader: JsonReader) = reader.readNumber().toShort()

    override fun writeValue(writer: JsonWriter, instance: Short) = writer.writeNumber(instance)
}
