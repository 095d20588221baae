/*
 * Reads a JSON number converted with toFloat(), which can round wider values, and writes the Float
 * through writeNumber. The list codec is built lazily, once.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object FloatKodable : IKodable<Float> {
    override val list by lazy { createFloatList() }

    override fun readValue(reader: JsonReader) = reader.readNumber().toFloat()

    override fun writeValue(writer: JsonWriter, instance: Float) = writer.writeNumber(instance)
}
