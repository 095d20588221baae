package ru.valvoro.models

/**
 * limiter caps the number of ads played from the roll; null means no cap.
 */
class SirenAdRollParams(val type: String?, val limiter: Int?)
