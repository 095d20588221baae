/*
 * Reads a JSON number narrowed with toInt(), with no range check here, and writes the Int through
 * writeNumber. Its list codec is built lazily and cached.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object IntKodable : IKodable<Int> {
    override val list by lazy { createIntList() }

    override fun readValue(reader: JsonReader) = reader.readNumber().toInt()

    override fun writeValue(writer: JsonWriter, instance: Int) = writer.writeNumber(instance)
}
