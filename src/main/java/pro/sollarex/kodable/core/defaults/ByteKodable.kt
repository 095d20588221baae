/*
 * Reads a JSON number and narrows it with toByte(), with no range check here, and writes the Byte
 * as a number. Its list codec is built lazily, once.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object ByteKodable : IKodable<Byte> {
    override val list by lazy { createByteList() }

    override fun readValue(reader: JsonReader) = reader.readNumber().toByte()

    override fun writeValue(writer: JsonWriter, instance: Byte) = writer.writeNumber(instance)
}
