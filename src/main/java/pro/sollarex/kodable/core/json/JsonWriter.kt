package pro.sollarex.kodable.core.json

import java.io.StringWriter
import java.io.Writer

/**
 * Writes JSON values through Gson's streaming writer; build a string with JsonWriter { ... }.
 */
class JsonWriter(out: Writer) : com.google.gson.stream.JsonWriter(out) {
    /**
     * This empty companion is what lets JsonWriter { ... } resolve to the invoke extension below.
     */
    companion object

    fun writeBoolean(value: Boolean) {
        value(value)
    }

    fun writeNumber(value: Number) {
        value(value)
    }

    fun writeString(value: String) {
        value(value)
    }
}

/**
 * The returned string holds whatever block wrote and is not checked to be a complete document.
 */
operator fun JsonWriter.Companion.invoke(block: JsonWriter.() -> Unit): String =
    StringWriter().also { JsonWriter(it).block() }.toString()
