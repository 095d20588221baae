package ru.valvoro.models

/**
 * A stream time in seconds and the placeholders filled into the roll's URLs there.
 */
class SirenPoint(val point: Double?, val placeholders: Placeholder?)
