/*
 * Decodes a JSON object into an Advertisement and reads each snake_case slot key with RollKodable.
 * Any other key is skipped. No slot is required, so an empty object gives an Advertisement with
 * all six slots null.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

object AdvertisementKodable: IKodable<Advertisement> {
    override fun readValue(reader: JsonReader): Advertisement {
        var preRoll: Roll? = null
        var pauseRoll: Roll? = null
        var postRoll: Roll? = null
        var midRoll: Roll? = null
        var prePauseRoll: Roll? = null
        var contentRoll: Roll? = null

        // If a key appears more than once, the last occurrence wins.
        reader.iterateObject {
            // The keys are literal strings and not property names, so renaming an Advertisement
            // property does not change the JSON key.
            when (it) {
                "pre_roll" -> preRoll = RollKodable.readValueOrNull(reader)
                "pause_roll" -> pauseRoll = RollKodable.readValueOrNull(reader)
                "post_roll" -> postRoll = RollKodable.readValueOrNull(reader)
                "mid_roll" -> midRoll = RollKodable.readValueOrNull(reader)
                "pre_pause_roll" -> prePauseRoll = RollKodable.readValueOrNull(reader)
                "content_roll" -> contentRoll = RollKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        return Advertisement (preRoll,pauseRoll,postRoll,midRoll,prePauseRoll,contentRoll)
    }

}
