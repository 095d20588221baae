/*
 * Decodes a JSON object into a SirenAdItem. It reads the "item" and "type" string fields and skips
 * every other key, so a field that is absent or null stays null.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull

internal object SirenAdItemKodable: IKodable<SirenAdItem> {

	override fun readValue(reader: JsonReader): SirenAdItem {
		var item: String? = null
		var type: String? = null

		reader.iterateObject { key ->
			when (key) {
				"item" -> item = StringKodable.readValueOrNull(reader)
				"type" -> type = StringKodable.readValueOrNull(reader)
				else -> reader.skipValue()
			}
		}

		return SirenAdItem(item, type)
	}

}
