/*
 * Decodes a JSON object into a SirenPlaylist, reading the "items" key as a list of playlist items
 * and skipping every other key.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

object SirenPlaylistKodable : IKodable<SirenPlaylist> {
    override fun readValue(reader: JsonReader): SirenPlaylist {
        var items: List<SirenPlaylistItem>? = null
        reader.iterateObject { key ->
            when(key) {
                "items" -> items = SirenPlaylistItemKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        propertyAssert(items, "items", "ru.valvoro.models.SirenPlaylist")
        // If "items" is missing or null, the build fails here at the latest, because the playlist
        // needs a non-null list.
        return SirenPlaylist(items!!)
    }
}
