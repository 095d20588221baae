package ru.valvoro.models

/**
 * Names are lower case as the JSON writes them, so valueOf reads them directly.
 */
enum class RollType {
    /**
     * Renaming or re-casing a constant breaks valueOf on the JSON names.
     */
    preroll,
    prepauseroll,
    pauseroll,
    postroll,
    midroll,
    contentroll
}
