/*
 * Pairs roll data with a limit, which defaults to Int.MAX_VALUE, and renders both as indented
 * text.
 */
package ru.valvoro.models

import kotlin.text.prependIndent
import kotlin.text.trimMargin

class BasicRollDescription(val rollData: BasicRoll = BasicRoll(), val limit: Int = Int.MAX_VALUE) {

    override fun toString(): String = """
            |limit: $limit
            |rollData: 
            |$rollData
            """.trimMargin().prependIndent()
}
