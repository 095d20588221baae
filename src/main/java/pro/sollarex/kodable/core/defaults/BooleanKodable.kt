/*
 * Passes Boolean values straight through readBoolean and writeBoolean. Its list codec is built
 * lazily, once, instead of on every access.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter

object BooleanKodable : IKodable<Boolean> {
    override val list by lazy { createBooleanList() }

    override fun readValue(reader: JsonReader) = reader.readBoolean()

    override fun writeValue(writer: JsonWriter, instance: Boolean) = writer.writeBoolean(instance)
}
