/*
 * Playlist entry with optional rolls; null streams is stored as empty list.
 */
package ru.valvoro.models

class SirenPlaylistItem(val midrolls: SirenPlaylistRoll?, val contentrolls: SirenPlaylistRoll?, streams: List<SirenStream>? = null) {
    val streams = streams ?: listOf()
}
