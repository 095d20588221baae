/*
 * Defines how one value type is read from a JsonReader and written to a JsonWriter. Implementers
 * override readValue and writeValue; either one left unoverridden throws a KodableException that
 * names the instance. The dictionary and list getters wrap this codec and build a new wrapper on
 * every access.
 */
package pro.sollarex.kodable.core

import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.json.JsonWriter
import pro.sollarex.kodable.core.types.DictionaryKodable
import pro.sollarex.kodable.core.types.KodableException
import pro.sollarex.kodable.core.types.ListKodable

interface IKodable<ValueType> {
    fun readValue(reader: JsonReader): ValueType {
        throw KodableException("IKodable: readValue() is not implemented in '$this'")
    }

    fun writeValue(writer: JsonWriter, instance: ValueType) {
        throw KodableException("IKodable: writeValue() is not implemented in '$this'")
    }

    val dictionary: IKodable<Map<String, ValueType>>
        get() = DictionaryKodable(this)

    val list: IKodable<List<ValueType>>
        get() = ListKodable(this)
}
