/*
 * Builds the PlayerDataSource for a live stream from the player configuration, the stream
 * resolver, ad URL lists and an orbit-dependent source. The entry point first derives the
 * restrictions settings, then creates one Retrofit client with the configured timeouts and hands
 * that same client to both the ad-injection and the restrictions repositories. Ad URL lists pass
 * through prepareAdUrls so their placeholder is filled before the player sees them, and a null
 * title, Adfox id URL or geo info is replaced with an empty string or an empty GeoInfo.
 */
package ru.welsavia.channelone.tv1player.player

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {

    @JvmStatic
    fun mapDataToLivePlayerDataSource(
        liveStreamInfoResolver: LiveStreamInfoResolver,
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        isAutoPlaybackMainVideo: Boolean,
        preRollUrls: List<String>?,
        geoInfo: GeoInfo?,
        cacheTimeStream: Int,
        orbitDependentlyDataSource: OrbitDependentlyDataSource,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): PlayerDataSource {

        // Computed once because the same value both builds the restrictions repository and is
        // stored in the data source, so the two cannot disagree.
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration, orbitDependentlyDataSource)

        // A single client built with the configured connect and read timeouts serves both
        // repositories below.
        val retrofitClient = RetrofitOkHttpClient.getClient(
            ValvoroSDK.getInstance(),
            playerConfiguration.connectTimeout.toLong(),
            playerConfiguration.readTimeout.toLong()
        )

        // restrictionsRepository is null when restrictionsApiInfo is not valid, and the pre-,
        // pause- and mid-roll lists are null when their source list is null or empty.
        return PlayerDataSource(
            sourceInfo, drmInfo,
            title = playerConfiguration.videoTitle ?: "",
            isAutoPlaybackMainVideo = isAutoPlaybackMainVideo,
            isAutoPlaybackAfterResume = playerConfiguration.isAutoPlaybackAfterResume,
            pauseRollDelay = playerConfiguration.pauseRollDelay,
            preRollUrls = prepareAdUrls(preRollUrls),
            pauseRollUrls = prepareAdUrls(liveStreamInfoResolver.pauseRollUrls),
            midRollUrls = prepareAdUrls(liveStreamInfoResolver.midRollUrls),
            isUsingAdInjections = playerConfiguration.isUsingAdInjections,
            isAdSendCookies = playerConfiguration.isAdSendCookies,
            adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl ?: "",
            advertInjectionsRepository = getAdvertInjectionsRepository(retrofitClient, orbitDependentlyDataSource, secondaryApiErrorListener),
            restrictionsRepository = getRestrictionsRepository(retrofitClient, restrictionsApiInfo, secondaryApiErrorListener),
            adScheduleRefreshPeriod = playerConfiguration.scheduleRefreshPeriod,
            adMidrollTimeout = playerConfiguration.midrollOnStartTimeout,
            geoInfo = geoInfo ?: GeoInfo.createEmptyGeoInfo(),
            restrictionsApiInfo = restrictionsApiInfo,
            cacheTimeStream = cacheTimeStream,
            isEnableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds
        )
    }

    private fun getAdvertInjectionsRepository(
        retrofitClient: Retrofit,
        playerConfiguration: PlayerConfiguration,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): AdvertInjectionsRepository {
        return AdvertInjectionsRepository.createInstance(
            retrofitClient,
            CollectionUtils.createValidList(
                playerConfiguration.adInjectionScheduleUrl,
                playerConfiguration.adInjectionScheduleUrls
            ),
            secondaryApiErrorListener
        )
    }

    /**
     * Takes the schedule URL only from the orbit source and passes an empty list as the extra
     * URLs; a null orbit source gives a null URL to createValidList.
     */
    private fun getAdvertInjectionsRepository(
        retrofitClient: Retrofit,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): AdvertInjectionsRepository {
        return AdvertInjectionsRepository.createInstance(
            retrofitClient,
            CollectionUtils.createValidList(
                orbitDependentlyDataSource?.adInjectionsScheduleUrl,
                emptyList()
            ),
            secondaryApiErrorListener
        )
    }

    /**
     * Returns null instead of a repository when restrictionsApiInfo reports itself invalid, so the
     * data source may hold no restrictions repository at all.
     */
    private fun getRestrictionsRepository(
        retrofitClient: Retrofit,
        restrictionsApiInfo: RestrictionsApiInfo,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): RestrictionsRepository? {
        return if (restrictionsApiInfo.isValid) {
            RestrictionsRepository.createInstance(
                retrofitClient,
                CollectionUtils.createValidList(
                    restrictionsApiInfo.restrictionsApiUrl,
                    restrictionsApiInfo.restrictionsApiUrls
                ),
                secondaryApiErrorListener
            )
        } else {
            null
        }
    }

    private fun mapRestrictionsApiInfo(playerConfiguration: PlayerConfiguration?): RestrictionsApiInfo {
        return RestrictionsApiInfo(
            restrictionsApiUrl = playerConfiguration?.restrictionsApiUrl ?: "",
            restrictionsApiUrls = playerConfiguration?.restrictionsApiUrls ?: emptyList(),
            restrictionsReplacementUrl = playerConfiguration?.restrictionsReplacementUrl ?: "",
            restrictionsRefreshPeriod = getRestrictionRefreshPeriod(playerConfiguration = playerConfiguration)
        )
    }

    /**
     * The API URL list is always empty here, so the single URL from the orbit source is the only
     * restrictions endpoint; a null orbit source or null URL yields an empty string.
     */
    private fun mapRestrictionsApiInfo(
        playerConfiguration: PlayerConfiguration?,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?
    ): RestrictionsApiInfo {
        return RestrictionsApiInfo(
            restrictionsApiUrl = orbitDependentlyDataSource?.adRestrictionsApiUrl ?: "",
            restrictionsApiUrls = emptyList(),
            restrictionsReplacementUrl = playerConfiguration?.restrictionsReplacementUrl ?: "",
            restrictionsRefreshPeriod = getRestrictionRefreshPeriod(playerConfiguration = playerConfiguration)
        )
    }

    /**
     * Returns null for a null or empty list so the data source holds no ads of that kind;
     * otherwise every URL has each occurrence of the ADFOX_EID3 placeholder key replaced with the
     * current Mustache.eid3 value, e.g. two URLs in give two substituted URLs out in the same
     * order.
     */
    private fun prepareAdUrls(adUrls: List<String>?): List<String>? {
        return if (adUrls == null || adUrls.isEmpty()) {
            null
        } else adUrls.mapNotNull { adUrl ->
            adUrl.replace(Mustache.ADFOX_EID3.mustacheKey, Mustache.eid3)
        }
    }

    // Periods shorter than 10 s fall back to the 60 s default
    private fun getRestrictionRefreshPeriod(playerConfiguration: PlayerConfiguration?): Long {
        // A null configuration also takes the default; a period equal to the minimum is kept
        // because the comparison is inclusive.
        return if (playerConfiguration != null && playerConfiguration.restrictionsRefreshPeriod >= DefaultValues.MIN_RESTRICTIONS_SCHEDULE_PERIOD) {
            playerConfiguration.restrictionsRefreshPeriod
        } else {
            DefaultValues.DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD
        }
    }
}
