/*
 * Converts an OrbitApiModel with nullable fields into an Orbit with no nulls: each missing string
 * becomes empty, and the timezone list drops its null entries.
 */
package ru.welsavia.channelone.tv1player.api.mapper

import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitApiModel

object OrbitMapper {

    @JvmStatic
    fun map(orbitApiModel: OrbitApiModel): Orbit {
        return Orbit(
            streamsApiUrl = orbitApiModel.streamsApiUrl.orEmpty(),
            timezones = mapTimezones(orbitApiModel.timezones),
            adInjectionsUrl = orbitApiModel.adInjectionsUrl.orEmpty(),
            epgApiUrl = orbitApiModel.epgApiUrl.orEmpty(),
            restrictionsApiUrl = orbitApiModel.restrictionsApiUrl.orEmpty(),
            title = orbitApiModel.title.orEmpty()
        )
    }

    /**
     * A null list gives an empty mutable list, and ["A", null] gives ["A"].
     */
    private fun mapTimezones(timezones: List<String?>?) = timezones?.filterNotNull() ?: mutableListOf()

}
