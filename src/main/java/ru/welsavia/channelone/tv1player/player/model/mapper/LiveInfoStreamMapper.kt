/*
 * Builds a LiveStreamInfo from the API format, session, stream list, advert data and CDN domain.
 * map checks its inputs and then fills three URL lists (HLS, MPDP and MPD) through per-format
 * helpers. For each URL, addToken appends the session token first, and then any {{cdn_domain}}
 * placeholder is replaced. Advert URL lists are passed through, and the three deltas are
 * multiplied by 1000 into Long values.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.util.Loggi

object LiveInfoStreamMapper {

    private const val MUSTACHE_CDN_DOMAIN_KEY = "{{cdn_domain}}"

    @JvmStatic
    fun map(
        apiFormat: ApiFormat?,
        session: LiveStreamSession?,
        liveStreamList: LiveStreamList?,
        advertStream: AdvertStream?,
        cdnDomain: String?,
    ): LiveStreamInfo {
        // A missing format or stream list fails at once with a coded StreamFormatInfoException. A
        // missing session only means that the URLs carry no token.
        if (apiFormat == null) {
            throw StreamFormatInfoException(ErrorCodeType.API0DE, "Unknown api format")
        }
        if (liveStreamList == null) {
            throw StreamFormatInfoException(ErrorCodeType.API1EM, "Empty live stream list")
        }
        val sessionId = session?.session

        val streamHlsUrls = processHlsPlayList(
            apiFormat,
            liveStreamList,
            sessionId,
            cdnDomain
        )
        val streamMpdpUrls = processMpdpPlayList(
            apiFormat,
            liveStreamList,
            sessionId,
            cdnDomain
        )
        val streamMpdUrls = processMpdPlayList(
            apiFormat,
            liveStreamList,
            sessionId,
            cdnDomain
        )
        // At least one of the three lists must be non-empty, or EmptyUrlsQueueException is thrown.
        // A list holding empty strings still counts as non-empty here.
        if (streamHlsUrls.isEmpty() && streamMpdpUrls.isEmpty() && streamMpdUrls.isEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }
        // Arguments are positional: country comes before geo, and the MPD list before the MPDP
        // list, which differs from the build order above. A delta of 3 becomes 3000, and a null
        // delta becomes 0.
        val liveStreamInfo = LiveStreamInfo(
            liveStreamList.country ?: "",
            liveStreamList.geo ?: "",
            streamHlsUrls,
            streamMpdUrls,
            streamMpdpUrls,
            processPreRollUrl(advertStream),
            processPauseRollUrl(advertStream),
            processMidRollUrl(advertStream),
            liveStreamList.hlsTimeStampDelta?.let { it.toLong() * 1000 } ?: 0,
            liveStreamList.dashTimeStampDelta?.let { it.toLong() * 1000 } ?: 0,
            liveStreamList.clientTimezoneDelta?.let { it.toLong() * 1000 } ?: 0,
        )
        // Logs the whole result at warning level, including the URLs that carry the token.
        Loggi.w(liveStreamInfo.toString())

        return liveStreamInfo
    }

    /**
     * For CHANNEL_ONE, every entry of items adds one URL, and a null item or null hls adds an
     * empty string, because addToken returns "" in both branches. For CTC, null entries of the
     * top-level hls list are skipped. Any other format yields an empty list.
     */
    private fun processHlsPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        sessionId: String?,
        cdnDomain: String?
    ): MutableList<String> {
        val urlList = ArrayList<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val itemList = liveStreamList.items?.asList() ?: ArrayList()
                for (item in itemList) {
                    urlList.add(
                        replaceMustacheCdnDomainInUrl(
                            addToken(item?.hls, sessionId),
                            cdnDomain
                        )
                    )
                }
            }
            ApiFormat.CTC -> {
                for (url in liveStreamList.hls ?: ArrayList()) {
                    url?.let {
                        urlList.add(
                            replaceMustacheCdnDomainInUrl(
                                addToken(it, sessionId),
                                cdnDomain
                            )
                        )
                    }
                }
            }
            else -> {
                // empty
            }
        }
        return urlList
    }

    /**
     * Same shape as processHlsPlayList, but it reads mpdp from each item or from the top-level
     * mpdp list.
     */
    private fun processMpdpPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        sessionId: String?,
        cdnDomain: String?
    ): MutableList<String> {
        val urlList = ArrayList<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val itemList = liveStreamList.items?.asList() ?: ArrayList()
                for (item in itemList) {
                    urlList.add(
                        replaceMustacheCdnDomainInUrl(
                            addToken(item?.mpdp, sessionId),
                            cdnDomain
                        )
                    )
                }
            }
            ApiFormat.CTC -> {
                for (url in liveStreamList.mpdp ?: ArrayList()) {
                    url?.let {
                        urlList.add(
                            replaceMustacheCdnDomainInUrl(
                                addToken(it, sessionId),
                                cdnDomain
                            )
                        )
                    }
                }
            }
            else -> {
                // empty
            }
        }
        return urlList
    }

    /**
     * Same shape as processHlsPlayList, but it reads mpd from each item or from the top-level mpd
     * list.
     */
    private fun processMpdPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        sessionId: String?,
        cdnDomain: String?
    ): MutableList<String> {
        val urlList = ArrayList<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val itemList = liveStreamList.items?.asList() ?: ArrayList()
                for (item in itemList) {
                    urlList.add(
                        replaceMustacheCdnDomainInUrl(
                            addToken(item?.mpd, sessionId),
                            cdnDomain
                        )
                    )
                }
            }
            ApiFormat.CTC -> {
                for (url in liveStreamList.mpd ?: ArrayList()) {
                    url?.let {
                        urlList.add(
                            replaceMustacheCdnDomainInUrl(
                                addToken(it, sessionId),
                                cdnDomain
                            )
                        )
                    }
                }
            }
            else -> {
                // empty
            }
        }
        return urlList
    }

    /**
     * Without a session, the URL is returned unchanged, with null turned into an empty string.
     * Otherwise the session goes into query parameter s: with session ab, a.m3u8 becomes
     * a.m3u8?s=ab and a?x=1 becomes a?x=1&s=ab.
     */
    private fun addToken(url: String?, sessionId: String?): String {
        if (sessionId.isNullOrEmpty()) {
            Loggi.w("SESSION", "Hls session value is null or empty")
            return url ?: ""
        }

        if (url.isNullOrEmpty()) {
            return ""
        }

        return if (url.contains("?")) "$url&s=$sessionId" else "$url?s=$sessionId"
    }

    /**
     * The true flag makes the match ignore case, and every occurrence is replaced. A null domain
     * leaves the placeholder in the URL.
     */
    private fun replaceMustacheCdnDomainInUrl(url: String, cdnDomain: String?): String {
        return if (cdnDomain != null) {
            url.replace(MUSTACHE_CDN_DOMAIN_KEY, cdnDomain, true)
        } else {
            url
        }
    }

    /**
     * Each advert helper returns the API list itself, or a new empty list when the advert, its
     * adList or the field is null.
     */
    private fun processPreRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.preRollUrl ?: ArrayList(0)
    }

    private fun processPauseRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.pauseRollUrl ?: ArrayList(0)
    }

    private fun processMidRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.midRollUrl ?: ArrayList(0)
    }
}
