/*
 * Holds a roll's URL list, which is empty by default, and an optional promo URL.
 */
package ru.valvoro.models

import kotlin.text.prependIndent
import kotlin.text.trimMargin

class BasicRoll(val urls: List<String> = emptyList(), val promoUrl: String? = null) {

    /**
     * Two prependIndent calls give eight spaces, so this text nests under a parent's rollData
     * line.
     */
    override fun toString(): String = """
            |BasicRoll:
            |   urls : size = ${urls.size}, $urls 
            |   promoUrl: $promoUrl
            """.trimMargin().prependIndent().prependIndent()
}
