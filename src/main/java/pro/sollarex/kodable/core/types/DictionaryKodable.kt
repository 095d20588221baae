package pro.sollarex.kodable.core.types

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader

/**
 * Reads a JSON object into a map in key order, each value through the value's Kodable.
 */
class DictionaryKodable<T>(private val value: IKodable<T>) : IKodable<Map<String, T>> {
    override fun readValue(reader: JsonReader): Map<String, T> {
        val map = linkedMapOf<String, T>()
        // A repeated key keeps its last value but its first position in the map.
        reader.iterateObject { key -> map[key] = value.readValue(this) }
        return map
    }
}
