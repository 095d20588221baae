/*
 * Turns the parsed ad response into the domain model. The four plain rolls copy their URL list and
 * promo from advertisement, while mid and content rolls are expanded once per matching ad point.
 * Missing sections give empty lists and null promos rather than failing.
 */
package ru.valvoro.models

class HssAdModel(
    var adFoxParams: AdfoxParams?,
    var midrolls: Midrolls?,
    var advertisement: Advertisement?,
    var points: String?,
    var advPoints: List<AdvPoint>?
) {
    fun toDomainModel() = DomainAdModel(
        preRoll = createBasicRollDescription(advertisement?.preRoll),
        pauseRoll = createBasicRollDescription(advertisement?.pauseRoll),
        postRoll = createBasicRollDescription(advertisement?.postRoll),
        prePauseRoll = createBasicRollDescription(advertisement?.prePauseRoll),
        midRoll = createPointedRollDescription(advertisement?.midRoll, RollType.midroll, midrolls?.maxMidrolls ?: Int.MAX_VALUE),
        contentRoll = createPointedRollDescription(advertisement?.contentRoll, RollType.contentroll, Int.MAX_VALUE)
    )

    private fun createBasicRollDescription(roll: Roll?): BasicRollDescription {
        val urls: List<String> = roll?.urls ?: emptyList()
        val promoUrl: String? = roll?.promo

        return BasicRollDescription(rollData = BasicRoll(urls, promoUrl))
    }

    private fun createPointedRollDescription(roll: Roll?,
                                            rollType: RollType,
                                            limit: Int): PointedRollDescription {
        val urls: List<String> = roll?.urls ?: emptyList()
        val promoUrl: String? = roll?.promo
        // Each point of the given type gets the same urls and promo and differs only in point and
        // placeholders; for example, three midroll points give three PointedRolls that share one
        // URL list.
        val pointedRolls: List<PointedRoll> = this.advPoints
            ?.filter { it.type == rollType }
            ?.map {
                PointedRoll(
                    urls = urls,
                    point = it.point,
                    promoUrl = promoUrl,
                    placeholders = it.placeholders?.map ?: emptyMap()
                )
            } ?: emptyList()

        return PointedRollDescription(rollData = pointedRolls, limit = limit)
    }
}
