/*
 * Holds an ordered list of ad urls and an optional promo url.
 */
package ru.valvoro.models

data class Roll(
    var urls: List<String>,
    var promo: String? = null
)
