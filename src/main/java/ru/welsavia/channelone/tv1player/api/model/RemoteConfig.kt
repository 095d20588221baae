/*
 * Holds the player's remote configuration as Gson parses it from JSON, binding snake_case keys to
 * properties through @SerializedName. Some raw nullable values are public and others are private
 * behind getters. The getters scale second counts by 1000 into milliseconds, turn missing flags
 * into false and turn missing restriction or EPG URLs into empty strings. The source order, ads
 * engine and orbits are rebuilt from the raw fields on every access, with orbits passed through
 * OrbitMapper, and nothing is cached.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.mapper.OrbitMapper
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * Gson-deserialized remote player config; every field may be null, so the getters below supply the
 * defaults, 30 for midrollOnStartTimeoutSec among them.
 */
data class RemoteConfig(
    @SerializedName("timezone_api_url") val timeZoneApiUrl: String?,
    @SerializedName("api_version") val version: String?,
    @SerializedName("player_title") val title: String?,
    @SerializedName("streams_api_url") val apiUrl: String?,
    @SerializedName("streams_api_urls") val apiUrls: List<String>?,
    @SerializedName("ads_api_url") val apiAdUrl: String?,
    @SerializedName("ads_api_urls") val apiAdUrls: List<String>?,
    @SerializedName("hls_session_url") val hlsSessionUrl: String?,
    @SerializedName("hls_session_urls") val hlsSessionUrls: List<String>?,
    @SerializedName("streams_api_format") val apiFormat: ApiFormat?,
    @SerializedName("pauseroll_delay_sec") val pauseRollDelaySec: Int?,
    @SerializedName("drm_license_server_url") val apiSecureUrl: String?,
    @SerializedName("enable_ad_injections") private val _usingAdInjections: Boolean?,
    @SerializedName("ad_injections_url") val adInjectionScheduleUrl: String?,
    @SerializedName("ad_injections_urls") val adInjectionScheduleUrls: List<String>?,
    @SerializedName("orbits") private val _orbits: List<OrbitApiModel?>?,
    @SerializedName("ad_injections_refresh_sec") private val _scheduleRefreshPeriodSec: Int?,
    @SerializedName("auto_playback_after_resume") private val _autoPlaybackAfterResume: Boolean?,
    @SerializedName("connect_timeout_sec") private val _connectTimeoutSec: Int?,
    @SerializedName("read_timeout_sec") private val _readTimeoutSec: Int?,
    @SerializedName("ad_send_cookies") private val _adSendCookies: Boolean?,
    @SerializedName("adfox_getid_url") val adfoxGetIdUrl: String?,
    @SerializedName("net_useragent") val userAgent: String?,
    @SerializedName("show_debug_info") private val _showDebugInfo: Boolean?,
    @SerializedName("tracking") val tracking: Tracking?,
    @SerializedName("src_order") private val _configSourceOrder: List<String>?,
    @SerializedName("one_url_play_tries") private val _oneUrlPlayTries: Int?,
    @SerializedName("restrictions_api_url") private val _restrictionsApiUrl: String?,
    @SerializedName("restrictions_api_urls") private val _restrictionsApiUrls: List<String>?,
    @SerializedName("restrictions_replacement_url") private val _restrictionsReplacementUrl: String?,
    @SerializedName("restrictions_period_sec") private val _restrictionsRefreshPeriodSec: Int?,
    @SerializedName("whoami_urls") val proxyTypeIpList: List<String>?,
    @SerializedName("cache_stream_sec") private val _cacheTimeStreamSec: Int?,
    @SerializedName("ads_engine") private val _adsEngine: String?,
    @SerializedName("epg_api_url") private val _epgUrl: String?,
    @SerializedName("enable_tns_heartbeat_during_ads") private val _enableTnsHeartbeatDuringAds: Boolean?,
    @SerializedName("timezone") val defaultTimezone: String?,
    @SerializedName("midroll_on_start_timeout_sec") private val _midrollOnStartTimeoutSec: Int?,
) {

    // Gson bypasses constructor defaults, so the default is given here.
    val midrollOnStartTimeoutSec: Int
        get() = _midrollOnStartTimeoutSec ?: 30

    // Seconds times TIME_CONVERT, so 5 becomes 5000 and a missing value becomes 0. The three
    // getters below use the same Int arithmetic.
    fun getPauseRollDelay() =
        (pauseRollDelaySec ?: 0) * TIME_CONVERT

    fun getScheduleRefreshPeriod() =
        (_scheduleRefreshPeriodSec ?: 0) * TIME_CONVERT

    fun getReadTimeout() =
        (_readTimeoutSec ?: 0) * TIME_CONVERT

    fun getConnectTimeout() =
        (_connectTimeoutSec ?: 0) * TIME_CONVERT

    fun isShowDebugInfo() =
        _showDebugInfo ?: false

    fun isAdSendCookies() =
        _adSendCookies ?: false

    fun isAutoPlaybackAfterResume() =
        _autoPlaybackAfterResume ?: false

    val isUsingAdInjections: Boolean
        get() = _usingAdInjections ?: false

    // A missing value allows a single try per URL.
    fun getMaxTriesForOneUrl() =
        _oneUrlPlayTries ?: 1

    // Recomputed on every read through getSourceOrder, so each access builds a new list.
    val srcOrder: List<VideoType>
        get() = getSourceOrder()

    fun getRestrictionsApiUrl() =
        _restrictionsApiUrl ?: ""

    fun getRestrictionsApiUrls() =
        _restrictionsApiUrls ?: emptyList()

    fun getRestrictionsReplacementUrl() =
        _restrictionsReplacementUrl ?: ""

    // Unlike the other period getters, this one widens to Long before multiplying and falls back
    // to 60000L rather than 0; for example, 90 becomes 90000L.
    fun getRestrictionsRefreshPeriod() =
        _restrictionsRefreshPeriodSec?.let {
            TIME_CONVERT * _restrictionsRefreshPeriodSec.toLong()
        } ?: 60000L

    // Returns null when the key is absent instead of a default, so callers must handle a nullable
    // Int; for example, 10 becomes 10000.
    fun getCacheTimeStream() =
        _cacheTimeStreamSec?.let { _cacheTimeStreamSec * TIME_CONVERT }

    fun getAdsEngine() = getAdsType()

    fun isEnableTnsHeartbeatDuringAds() = _enableTnsHeartbeatDuringAds ?: false

    fun getEpgUrl(): String = _epgUrl ?: ""

    // Only version strings starting with "1." count as actual: "1.4" gives true, while "2.0",
    // "10.1" and null give false.
    fun isActual() = version?.startsWith("1.") ?: false

    // Each configured name is compared with the enum names ignoring case; unknown names become
    // UNKNOWN instead of being dropped, so ["hls", "dash"] yields [HLS, UNKNOWN]. A null or empty
    // list falls back to the default order.
    private fun getSourceOrder(): List<VideoType> =
        if (!_configSourceOrder.isNullOrEmpty()) {
            _configSourceOrder.map {
                when {
                    it.equals(VideoType.MPDP.name, true) -> VideoType.MPDP
                    it.equals(VideoType.MPD.name, true) -> VideoType.MPD
                    it.equals(VideoType.HLS.name, true) -> VideoType.HLS
                    else -> VideoType.UNKNOWN
                }
            }
        } else {
            getDefaultSourceOrder()
        }

    // The fallback order is MPDP first, then MPD, then HLS.
    private fun getDefaultSourceOrder() =
        listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS)

    // The match is case-sensitive, so only the exact string "modern" selects the modern SDK, and
    // "Modern", null or any other value selects legacy.
    private fun getAdsType() =
        when (_adsEngine) {
            ADS_MODERN -> AdsSdkType.ADS_MODERN
            else -> AdsSdkType.ADS_LEGACY
        }

    companion object {
        private const val ADS_MODERN = "modern"

        /**
         * The factor that turns the config's second counts into the milliseconds the getters
         * return.
         */
        private const val TIME_CONVERT = 1000
    }

    // Null entries are filtered out before mapping, and a missing list gives an empty result, so
    // OrbitMapper.map never receives null.
    val orbits: List<Orbit>
        get() = _orbits?.filterNotNull().orEmpty().map(OrbitMapper::map)
}
