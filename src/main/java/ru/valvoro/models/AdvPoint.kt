/*
 * Roll position with a type, defaulting to a midroll at zero, plus optional placeholders.
 */
package ru.valvoro.models

class AdvPoint (var point: Double = 0.0,
                var type: RollType = RollType.midroll,
                var placeholders: Placeholder? = null)
