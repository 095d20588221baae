/*
 * Decodes the top-level JSON object into a SirenAdModel, reading only the "data" field through
 * SirenDataKodable and skipping every other key.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.json.JsonReader
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

internal object SirenAdModelKodable: IKodable<SirenAdModel> {

	override fun readValue(reader: JsonReader): SirenAdModel {
		var data: SirenData? = null

		reader.iterateObject { key ->
			when (key) {
				"data" -> data = SirenDataKodable.readValueOrNull(reader)
				else -> reader.skipValue()
			}
		}

		// propertyAssert checks data for a missing value before the non-null assertion below
		// unwraps it.
		propertyAssert(data, "data", "ru.valvoro.models.SirenAdModel")
		return SirenAdModel(data!!)
	}

}
