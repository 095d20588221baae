package ru.valvoro.interfaces.adstate

/**
 * A VAST ad with a playable linear creative; an exclusive ad ends its roll.
 */
class VastAdMeta(private val exclusive: Boolean) : AdMeta {
    /**
     * Fixed at construction; it never changes for this meta.
     */
    fun isExclusive(): Boolean = exclusive
}
