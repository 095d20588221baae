/*
 * Reads one SirenPlaylistItem from a JSON object: midrolls and contentrolls each go through
 * SirenPlaylistRollKodable, streams through the list form of SirenStreamKodable, and other keys
 * are skipped.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

object SirenPlaylistItemKodable : IKodable<SirenPlaylistItem> {
    @Suppress("NAME_SHADOWING")
    override fun readValue(reader: JsonReader): SirenPlaylistItem {
        var midrolls: SirenPlaylistRoll? = null
        var contentrolls: SirenPlaylistRoll? = null
        var streams: List<SirenStream>? = null
        reader.iterateObject {
            when(it) {
                "midrolls" -> midrolls = SirenPlaylistRollKodable.readValueOrNull(reader)
                "contentrolls" -> contentrolls = SirenPlaylistRollKodable.readValueOrNull(reader)
                "streams" -> streams = SirenStreamKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        // All three may be null; the constructor turns a null streams into an empty list.
        return SirenPlaylistItem(midrolls, contentrolls, streams)
    }
}
