package ru.valvoro.models

import kotlin.text.prependIndent
import kotlin.text.replaceFirst

class PointedRoll(
    private val urls: List<String> = emptyList(),
    val promoUrl: String? = null,
    val point: Double = 0.0,
    private val placeholders: Map<String, String> = emptyMap()
) {

    val preparedUrls by lazy {
        urls.map { url ->
            placeholders.entries.fold(url) { url, entry ->
                url.replaceFirst("\$\$\$${entry.key}\$\$\$", entry.value, true)
            }
        }
    }

    override fun toString()  = """
            |PointedRoll:
            |   point: $point
            |   placeholders: $placeholders, 
            |   urls : size = ${urls.size}, $urls,
            |   promoUrl: $promoUrl
            """.trimMargin()
        .prependIndent().prependIndent()
}
