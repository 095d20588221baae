/*
 * Reads a SirenConfig from one JSON object, delegating the ad key to SirenAdKodable and skipping
 * every other key; a missing ad yields a config with null ad.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

object SirenConfigKodable : IKodable<SirenConfig> {
    @Suppress("NAME_SHADOWING")
    override fun readValue(reader: JsonReader): SirenConfig {
        var ad: SirenAd? = null
        reader.iterateObject {
            when(it) {
                "ad" -> ad = SirenAdKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        return SirenConfig(ad)
    }
}
