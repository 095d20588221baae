package pro.sollarex.kodable.core.json

import java.io.StringReader
import com.google.gson.stream.JsonToken
import pro.sollarex.kodable.core.types.KodableException

/**
 * Reads one JSON document from a string; Gson's streaming reader does the tokenising.
 */
class JsonReader(string: String) : com.google.gson.stream.JsonReader(StringReader(string)) {

    fun readBoolean(): Boolean = nextBoolean()

    /**
     * Whole numbers read as Long (Double when too wide), others as Double.
     */
    fun readNumber(): Number {
        // nextString also accepts a NUMBER token, so the number's text comes back exactly as
        // written.
        val text = nextString()
        // For example, "12" gives 12L, while "1.5" and "1e3" give Double; "99999999999999999999"
        // overflows Long and falls back to Double.
        return if (text.any { it == '.' || it == 'e' || it == 'E' }) text.toDouble() else text.toLongOrNull() ?: text.toDouble()
    }

    fun readString(): String = nextString()

    /**
     * END_ARRAY, END_OBJECT, NAME and END_DOCUMENT are not values, so they throw.
     */
    fun nextType(): JsonEntity = when (peek()) {
        JsonToken.BEGIN_OBJECT -> JsonEntity.`object`
        JsonToken.BEGIN_ARRAY -> JsonEntity.array
        JsonToken.STRING -> JsonEntity.string
        JsonToken.NUMBER -> JsonEntity.number
        JsonToken.BOOLEAN -> JsonEntity.boolean
        JsonToken.NULL -> JsonEntity.`null`
        else -> throw KodableException("JsonReader: expected a value but was ${peek()} at $path")
    }

    /**
     * Calls block once per key; block must read or skip that key's value.
     */
    fun iterateObject(block: JsonReader.(key: String) -> Unit) {
        beginObject()
        // If block neither reads nor skips the value, the next nextName call fails.
        while (hasNext()) block(nextName())
        endObject()
    }

    /**
     * Calls block once per element; block must read or skip it.
     */
    fun iterateArray(block: JsonReader.() -> Unit) {
        beginArray()
        while (hasNext()) block()
        endArray()
    }
}
