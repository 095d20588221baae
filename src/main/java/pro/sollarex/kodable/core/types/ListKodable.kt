package pro.sollarex.kodable.core.types

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader

/**
 * Reads a JSON array, each element through the element's Kodable.
 */
class ListKodable<T>(private val element: IKodable<T>) : IKodable<List<T>> {
    override fun readValue(reader: JsonReader): List<T> {
        val list = mutableListOf<T>()
        // Elements keep array order; an empty array gives an empty list, never null.
        reader.iterateArray { list.add(element.readValue(this)) }
        return list
    }
}
