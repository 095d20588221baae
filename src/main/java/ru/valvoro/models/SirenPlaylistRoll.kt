/*
 * Holds a roll's points, turning an absent list into an empty one.
 */
package ru.valvoro.models

class SirenPlaylistRoll(
    points: List<SirenPoint?>? = null,
) {
    val points: List<SirenPoint?> = points ?: emptyList()
}
