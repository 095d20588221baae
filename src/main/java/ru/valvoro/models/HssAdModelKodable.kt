/*
 * Reads an HssAdModel from a JSON object by walking its keys once, storing each recognised section
 * through its own reader and leaving absent sections null.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.json.JsonReader

object HssAdModelKodable: IKodable<HssAdModel> {
    override fun readValue(reader: JsonReader): HssAdModel {
        var midrolls: Midrolls? = null
        var advPoints: List<AdvPoint>? = null
        var points: String? = null
        var adfoxParams: AdfoxParams? = null
        var advertisement: Advertisement? = null
        
// Keys may come in any order, and a repeated key overwrites the earlier value; unknown keys are
// skipped so the reader stays positioned at the next key.
reader.iterateObject { key ->
    when (key) {
        "midrolls" -> midrolls = MidrollsKodable.readValueOrNull(reader)
        "adv_points" -> advPoints = AdvPointKodable.list.readValueOrNull(reader)
        "points" -> points = StringKodable.readValueOrNull(reader)
        "adfox_params" -> adfoxParams = AdfoxParamsKodable.readValueOrNull(reader)
        "advertisement" -> advertisement = AdvertisementKodable.readValueOrNull(reader)
        else -> reader.skipValue()
    }
}
        
        return HssAdModel(
            adFoxParams = adfoxParams,
            midrolls = midrolls,
            advertisement = advertisement,
            points = points,
            advPoints = advPoints
        )
    }
}
