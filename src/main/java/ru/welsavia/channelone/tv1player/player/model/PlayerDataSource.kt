/*
 * Holds the settings one video playback needs: the stream source and DRM, where to resume,
 * autoplay flags, ad roll URLs and timing, and geo and restriction data. As a data class it gets
 * equals, hashCode and copy over all constructor values, and only sourceInfo and videoId can be
 * reassigned after construction.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.DefaultValues
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Java callers get overloads that leave out defaulted parameters, dropped from the last one
 * backwards. Reassigning sourceInfo or videoId changes equals and hashCode.
 */
data class PlayerDataSource @JvmOverloads constructor(
    var sourceInfo: SourceInfo,
    val drmInfo: DrmInfo? = null,
    var videoId: Int = 0,
    val title: String,
    val videoPlaybackPosition: PlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition(),
    val isAutoPlaybackMainVideo: Boolean,
    val isAutoPlaybackAfterResume: Boolean,
    val pauseRollDelay: Int,
    val preRollUrls: List<String>? = null,
    val postRollUrls: List<String>? = null,
    val pauseRollUrls: List<String>? = null,
    val midRollUrls: List<String>? = null,
    val isUsingAdInjections: Boolean = false,
    val isAdSendCookies: Boolean,
    val adfoxGetIdUrl: String,
    val advertInjectionsRepository: AdvertInjectionsRepository? = null,
    val restrictionsRepository: RestrictionsRepository? = null,
    val adScheduleRefreshPeriod: Int = DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD,
    val adMidrollTimeout: Long = DefaultValues.DEFAULT_MIDROLL_TIMEOUT,
    val geoInfo: GeoInfo = GeoInfo.createEmptyGeoInfo(),
    val restrictionsApiInfo: RestrictionsApiInfo,
    val cacheTimeStream: Int,
    val isEnableTnsHeartbeatDuringAds: Boolean
) {

    /**
     * Passes on restrictionsApiInfo's own isValid value without checking anything else here.
     */
    fun isValidRestrictionApiConfigData() = restrictionsApiInfo.isValid
}
