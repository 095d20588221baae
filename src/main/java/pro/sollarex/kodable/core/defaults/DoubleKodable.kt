package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object DoubleKodable : IKodable<Double> {
    override val list by lazy { createDoubleList() }

    /**
     * A whole number above 2^53 may lose precision; for example, 2^53 + 1 reads as 2^53.
     */
    override fun readValue(reader: JsonReader) = reader.readNumber().toDouble()

    override fun writeValue(writer: JsonWriter, instance: Double) = writer.writeNumber(instance)
}
