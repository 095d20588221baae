/*
 * Holds midroll settings; fields default to zero, but a parser may pass null.
 */
package ru.valvoro.models

class Midrolls(
    var startTime: Double? = 0.0,
    var maxMidrolls: Int? = 0,
    var freqTime: Double? = 0.0,
    var freqPoints: Double? = 0.0,
    var skipAdv: Double? = 0.0,
    var points: List<Double>? = null
)
