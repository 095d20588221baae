/*
 * Decodes a JSON object into a SirenPlaylistRoll, reading "points" as a list whose entries may be
 * null and skipping every other key.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

object SirenPlaylistRollKodable : IKodable<SirenPlaylistRoll> {
    override fun readValue(reader: JsonReader): SirenPlaylistRoll {
        var points: List<SirenPoint?>? = null
        reader.iterateObject { key ->
            when(key) {
                "points" -> points = SirenPointKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // Nothing is checked here, because a missing points key becomes an empty list in the
        // constructor.
        return SirenPlaylistRoll(points)
    }
}
