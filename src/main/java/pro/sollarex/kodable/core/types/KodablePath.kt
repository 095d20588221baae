package pro.sollarex.kodable.core.types

import pro.sollarex.kodable.core.json.JsonEntity
import pro.sollarex.kodable.core.json.JsonReader

/**
 * Keys of nested values, outermost first: an object key, or an array index.
 */
class KodablePath(private val keys: List<String>) {
    /**
     * Moves the reader onto the value at this path; values before it are skipped.
     */
    fun go(reader: JsonReader) {
        for (key in keys) {
            if (reader.nextType() == JsonEntity.array) {
                reader.beginArray()
                // A non-numeric index throws NumberFormatException, and an index past the end
                // makes skipValue fail.
                repeat(key.toInt()) { reader.skipValue() }
            } else {
                reader.beginObject()
                // There is no end-of-object check, so a missing key runs into endObject and makes
                // nextName throw.
                while (reader.nextName() != key) reader.skipValue()
            }
        }
    }
}

/**
 * A dotted path, e.g. "data.config" or "items.0".
 */
fun kodablePath(path: String): KodablePath = KodablePath(path.split("."))
