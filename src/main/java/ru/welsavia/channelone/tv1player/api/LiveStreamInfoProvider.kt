/*
 * Resolves everything needed to start a live stream and reports a single LiveStreamInfo or an
 * error code to a listener. requestLiveStreamInfo runs a proxy-type check first; unless that
 * reports a block, it fetches the session, the stream list and the ad config as three parallel
 * coroutines, then merges them in processFinalResult. Each fetch polls its own queue of URLs and,
 * on failure, recurses to the next URL until that queue is empty. Every in-flight Retrofit call is
 * kept in activeCalls so that cancelActiveCall can abort them.
 */
package ru.welsavia.channelone.tv1player.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import retrofit2.Call
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.await

@Suppress("TooManyFunctions")
class LiveStreamInfoProvider(
    retrofit: Retrofit,
    private val liveStreamApiDataSource: LiveStreamApiDataSource,
    private val customCdnDomain: String?
) : CoroutineScope {

    interface LiveStreamPlaylistListener {
        fun onError(errorType: ErrorCodeType)
        fun onSecondaryApiError(message: String, apiUrl: String)
        fun onAdsConfigFetchError(url: String)
        fun onComplete(liveStreamInfo: LiveStreamInfo)
    }

    /**
     * Set by requestLiveStreamInfo; because it is lateinit, processFinalResult and the fetch
     * methods throw if they run before any request has set it.
     */
    private lateinit var listener: LiveStreamPlaylistListener
    private val job = Job()

    private val liveStreamApi = retrofit.create(LiveStreamApi::class.java)
    private val proxyTypeApi = retrofit.create(ProxyTypeApi::class.java)

    /**
     * Built once per instance, and poll removes URLs from them, so a URL consumed by one request
     * is not offered again to a later request on the same provider.
     */
    private val proxyTypeQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.proxyTypeUrls)
    private val streamApiUrlsQueue =
        CollectionUtils.createValidQueue(liveStreamApiDataSource.apiUrl, liveStreamApiDataSource.apiUrls)
    private val apiHlsUrlsQueue =
        CollectionUtils.createValidQueue(liveStreamApiDataSource.apiHlsUrl, liveStreamApiDataSource.apiHlsUrls)
    private val apiAdUrlsQueue =
        CollectionUtils.createValidQueue(liveStreamApiDataSource.apiAdUrl, liveStreamApiDataSource.apiAdUrls)

    /**
     * Adds and removes happen inside coroutines that resume on the main dispatcher, so the three
     * parallel fetches share this list from one thread.
     */
    private val activeCalls = mutableListOf<Call<*>>()

    /**
     * Dispatchers.Main means every listener callback made from these coroutines runs on the main
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun requestLiveStreamInfo(listener: LiveStreamPlaylistListener) {
        this.listener = listener

        // Checked before launching, so with no stream API URL at all the error is reported
        // synchronously and no network call is made.
        if (streamApiUrlsQueue.isEmpty()) {
            listener.onError(ErrorCodeType.API1UN)
            return
        }

        // The block check finishes before any of the three fetches start, so a blocked user never
        // triggers session, stream or ad requests.
        launch {
            if (checkUserIsBlocking()) return@launch

            val sessionInfoDeferred = async { getLiveStreamSession() }
            val streamInfoDeferred = async { getLiveStreamList() }
            val adInfoDeferred = async { getAdvertStream() }

            val sessionInfo = sessionInfoDeferred.await()
            // A null stream list means every stream URL failed and getLiveStreamList has already
            // reported API1NW, so onComplete is skipped; a null session or ad config is still
            // passed on.
            val streamInfo = streamInfoDeferred.await() ?: return@launch
            val adInfo = adInfoDeferred.await()

            processFinalResult(sessionInfo, streamInfo, adInfo)
        }
    }

    /**
     * Cancels only the Retrofit calls currently in flight and does not cancel the coroutine job.
     */
    fun cancelActiveCall() {
        activeCalls.forEach { it.cancel() }
        activeCalls.clear()
    }

    /**
     * Only IllegalArgumentException from the mapper is caught: a StreamFormatInfoException
     * forwards its own code, and any other IllegalArgumentException becomes LS.
     */
    internal fun processFinalResult(
        session: LiveStreamSession?,
        streamList: LiveStreamList,
        advertStream: AdvertStream?,
    ) {
        try {
            val liveStreamInfo = LiveInfoStreamMapper.map(
                apiFormat = liveStreamApiDataSource.apiFormat,
                session = session,
                liveStreamList = streamList,
                advertStream = advertStream,
                cdnDomain = customCdnDomain
            )

            listener.onComplete(liveStreamInfo)
        } catch (e: IllegalArgumentException) {
            if (e is StreamFormatInfoException) {
                listener.onError(e.errorCodeType)
            } else {
                listener.onError(ErrorCodeType.LS)
            }
        }
    }

    @Suppress("ReturnCount")
    private suspend fun getLiveStreamSession(): LiveStreamSession? {
        if (apiHlsUrlsQueue.isEmpty()) {
            Loggi.w("HLS_SESSION api error: queue of urls is null or empty")
            listener.onSecondaryApiError("HLS_SESSION api error: queue of urls is null or empty", "")
            return null
        }

        val url = apiHlsUrlsQueue.poll()
        val call = liveStreamApi.getLiveStreamSession(url)
        activeCalls.add(call)

        return try {
            val session = call.await().also { activeCalls.remove(call) }

            if (session.session.isNullOrBlank()) {
                Loggi.w("GET_HLS_SESSION_ERROR, url is: $url")

                listener.onSecondaryApiError("GET_HLS_SESSION_ERROR", url)

                getLiveStreamSession() // go to the next url from queue
            } else {
                session
            }
        } catch (e: Exception) {
            activeCalls.remove(call)
            Loggi.w("GET_HLS_SESSION_ERROR, url is: $url")

            listener.onSecondaryApiError("GET_HLS_SESSION_ERROR", url)

            getLiveStreamSession() // go to the next url from queue
        }
    }

    @Suppress("ReturnCount")
    private suspend fun getLiveStreamList(): LiveStreamList? {
        if (streamApiUrlsQueue.isEmpty()) {
            Loggi.e("GET_STREAM_INFO_ERROR: queue of urls is empty")
            listener.onError(ErrorCodeType.API1NW)
            return null
        }

        val url = streamApiUrlsQueue.poll()
        val streamListCall = liveStreamApi.getStreamList(url)
        activeCalls.add(streamListCall)

        val streamList = try {
            streamListCall.await().also { activeCalls.remove(streamListCall) }
        } catch (e: Exception) {
            activeCalls.remove(streamListCall)
            Loggi.e("GET_STREAM_INFO_ERROR, url is: $url")

            return getLiveStreamList() // go to the next url from queue
        }

        return streamList
    }

    @Suppress("ReturnCount")
    private suspend fun getAdvertStream(): AdvertStream? {
        if (apiAdUrlsQueue.isEmpty()) {
            Loggi.w("AD_INFO_ERROR: queue of urls is empty")

            listener.onSecondaryApiError("AD_INFO_ERROR: queue of urls is empty", "")

            return null
        }

        val url = apiAdUrlsQueue.poll()
        val adCall = liveStreamApi.getAdvertisingForLiveStreaming(url)
        activeCalls.add(adCall)

        return try {
            val adResponse = adCall.await().also { activeCalls.remove(adCall) }

            if (adResponse.isValid()) {
                adResponse
            } else {
                listener.onAdsConfigFetchError(url)

                getAdvertStream() // go to the next url from queue
            }
        } catch (e: Exception) {
            activeCalls.remove(adCall)

            listener.onAdsConfigFetchError(url)

            getAdvertStream() // go to the next url from queue
        }
    }

    /**
     * A null blockUser value or an exception counts as a failed check and moves on to the next
     * URL. True reports PTB and stops the request. False, an empty queue or an exhausted queue
     * returns false, so loading continues.
     */
    private suspend fun checkUserIsBlocking(): Boolean {
        if (proxyTypeQueue.isEmpty()) return false

        val url = proxyTypeQueue.poll()
        val blockUserCall = proxyTypeApi.getProxyType(url)
        activeCalls.add(blockUserCall)

        return try {
            val blockUserResponse = blockUserCall.await()
                .also {
                    activeCalls.remove(blockUserCall)
                }

            val isUserBlocked = blockUserResponse.proxyTypeResult?.blockUser

            when {
                isUserBlocked == null -> {
                    listener.onSecondaryApiError("PROXY_TYPE_FETCH_ERROR", url)

                    checkUserIsBlocking() // go to the next url from queue
                }
                isUserBlocked -> {
                    listener.onError(ErrorCodeType.PTB)
                    true
                }
                else -> false
            }
        } catch (e: Exception) {
            activeCalls.remove(blockUserCall)

            listener.onSecondaryApiError("PROXY_TYPE_FETCH_ERROR", url)

            checkUserIsBlocking() // go to the next url from queue
        }
    }
}
