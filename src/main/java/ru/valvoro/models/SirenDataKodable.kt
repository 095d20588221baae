/*
 * Reads a SirenData from one JSON object, passing the config value to SirenConfigKodable and the
 * playlist value to SirenPlaylistKodable and skipping other keys.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

object SirenDataKodable : IKodable<SirenData> {
    @Suppress("NAME_SHADOWING")
    override fun readValue(reader: JsonReader): SirenData {
        var config: SirenConfig? = null
        var playlist: SirenPlaylist? = null
        reader.iterateObject {
            when(it) {
                "config" -> config = SirenConfigKodable.readValueOrNull(reader)
                "playlist" -> playlist = SirenPlaylistKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        // Both are required, unlike SirenConfig's ad; a key that never appeared leaves null, which
        // the !! casts reject.
        propertyAssert(config, "config", "ru.valvoro.models.SirenData")
        propertyAssert(playlist, "playlist", "ru.valvoro.models.SirenData")
        return SirenData(config!!, playlist!!)
    }
}
