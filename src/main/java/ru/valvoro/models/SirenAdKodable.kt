/*
 * Decodes the ad-configuration JSON object into a SirenAd by collecting up to six optional roll
 * objects. Each roll is delegated to SirenAdRollKodable. Unknown keys are skipped, so any roll
 * that is missing or null in the input stays null.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

internal object SirenAdKodable: IKodable<SirenAd> {

	override fun readValue(reader: JsonReader): SirenAd {
		var preRoll: SirenAdRoll? = null
		var pauseRoll: SirenAdRoll? = null
		var postRoll: SirenAdRoll? = null
		var midRoll: SirenAdRoll? = null
		var prePauseRoll: SirenAdRoll? = null
		var contentRoll: SirenAdRoll? = null

		reader.iterateObject { key ->
			when (key) {
				"mid_roll" -> midRoll = SirenAdRollKodable.readValueOrNull(reader)
				"pre_roll" -> preRoll = SirenAdRollKodable.readValueOrNull(reader)
				"pause_roll" -> pauseRoll = SirenAdRollKodable.readValueOrNull(reader)
				"content_roll" -> contentRoll = SirenAdRollKodable.readValueOrNull(reader)
				"pre_pause_roll" -> prePauseRoll = SirenAdRollKodable.readValueOrNull(reader)
				"post_roll" -> postRoll = SirenAdRollKodable.readValueOrNull(reader)
				else -> reader.skipValue()
			}
		}

		// Arguments are passed by position, so their order here, not the key order in the when
		// block above, must match SirenAd's constructor.
		return SirenAd(preRoll, pauseRoll, postRoll, midRoll, prePauseRoll, contentRoll)
	}

}
