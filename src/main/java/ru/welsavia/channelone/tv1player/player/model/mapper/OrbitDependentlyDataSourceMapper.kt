package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource

object OrbitDependentlyDataSourceMapper {

    @JvmStatic
    fun map(liveStreamApiDataSource: LiveStreamApiDataSource): OrbitDependentlyDataSource {
        // Copies both URLs as they are, with no null handling or defaults.
        return OrbitDependentlyDataSource(
            liveStreamApiDataSource.adInjectionsScheduleUrl,
            liveStreamApiDataSource.adRestrictionsApiUrl
        )
    }
}
