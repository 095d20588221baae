/*
 * Gathers the six ad slots as decoded descriptions. Four slots are basic, and midRoll and
 * contentRoll are pointed. The text dump labels each slot.
 */
package ru.valvoro.models

import kotlin.text.trimMargin

class DomainAdModel(
    val preRoll: BasicRollDescription,
    val pauseRoll: BasicRollDescription,
    val postRoll: BasicRollDescription,
    val prePauseRoll: BasicRollDescription,
    val midRoll: PointedRollDescription,
    val contentRoll: PointedRollDescription
) {
    /**
     * Slot texts are interpolated before trimMargin runs. Their lines lack the | margin, so they
     * keep their own indentation.
     */
    override fun toString(): String = """
            |DomainAdModel:
            |preRoll:
            |$preRoll
            |pauseRoll:
            |$pauseRoll
            |postRoll:
            |$postRoll
            |prePauseRoll:
            |$prePauseRoll
            |midRoll:
            |$midRoll
            |contentRoll:
            |$contentRoll
        """.trimMargin()
}
