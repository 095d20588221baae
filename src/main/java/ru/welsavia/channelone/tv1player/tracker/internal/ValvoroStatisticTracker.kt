/*
 * Turns player and ad events into tracking requests. Each callback builds a fresh
 * MustacheContainer holding an event name and the current time, and most callbacks also add an ad
 * position, error details or the timers read from the shared TimeCountsResolver. The tracker then
 * resolves every URL template configured for that event through one long-lived MustacheResolver
 * and hands each result to ValvoroTrackingNetworkClient. The setters for the EPG provider,
 * timestamp, blackout flag, stream format, CDN domain and stream path write into that same
 * resolver, so they must be called before an event for its URLs to carry those values.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder

/**
 * The URL lists under trackingInfo.events choose the endpoints for each callback. A callback whose
 * list is empty still builds its container and reads the timers, but it sends nothing.
 */
internal class ValvoroStatisticTracker(val trackingInfo: TrackingInfo) : ValvoroStatiscticCallbacks {

    /**
     * Shared by all events, so a value stored by any setter below stays in it and is filled into
     * every later URL.
     */
    private var mustacheResolver = MustacheResolver()
    /**
     * Holds the player timers, which most callbacks read through currentPlayerTimersAndClear when
     * they build their container.
     */
    private val timeCountsResolver = TimeCountsResolver()

    /**
     * The resolver itself, which also implements TrackerTimerStateChanger, so timer changes made
     * through it show up in the next event's timers.
     */
    val trackerTimerStateChanger: TrackerTimerStateChanger
        get() = timeCountsResolver

    override fun playerInitComplete() {
        val mustacheContainer = createEventMustacheContainer("init_end")
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.initCompleteTrackingUrls, mustacheContainer)
    }

    override fun creativeRequest(type: AdType) {
        val mustacheContainer = createEventMustacheContainer("ad_request_no_wrapper")
        // Ad requests carry only the ad position and never read the timers, unlike the creative
        // start, end, skip and block end events.
        mustacheContainer.setAdPosition(type)
        trackEvent(trackingInfo.events.adRequestNoWrapperTrackingUrls, mustacheContainer)
    }

    override fun creativeEnd(type: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_creative_end")
        mustacheContainer.setAdPosition(type)
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.creativeEndTrackingUrls, mustacheContainer)
    }

    override fun adSlotEnd(type: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_ad_block_end")
        mustacheContainer.setAdPosition(type)
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.adBlockEndTrackingUrls, mustacheContainer)
    }

    override fun mainContentEnd() {
        val mustacheContainer = createEventMustacheContainer("content_end")
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.contentEndTrackingUrls, mustacheContainer)
    }


    override fun heartbeat() {
        val mustacheContainer = createEventMustacheContainer("heartbeat")
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)

        trackEvent(trackingInfo.events.heartbeatTrackingUrls, mustacheContainer)
    }

    override fun heartbeatTns() {
        // Like creativeRequest, this sends no timers and never reads currentPlayerTimersAndClear,
        // so the timer state is left for the next timed event.
        val mustacheContainer = createEventMustacheContainer("heartbeat_tns")
        trackEvent(trackingInfo.events.heartbeatTnsTrackingUrls, mustacheContainer)
    }

    override fun mainContentPauseEnd() {
        val mustacheContainer = createEventMustacheContainer("pause_end")
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.pauseEndTrackingUrls, mustacheContainer)
    }

    override fun mainContentError(errorTitle: String?, error: Throwable?, errorCode: String?, errorCodeType: ErrorCodeType?) {
        val mustacheContainer = createEventMustacheContainer("error")
        mustacheContainer.setErrorTitle(errorTitle)
        mustacheContainer.setErrorAdv(error, errorCode)
        // When errorCodeType is null the safe call yields null, and Kotlin's toString on null
        // produces the text "null", which is what gets passed on.
        mustacheContainer.setErrorCode(errorCodeType?.errorCode.toString())
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.errorTrackingUrls, mustacheContainer)
    }

    override fun creativeError(type: AdType?, error: Throwable) {
        val mustacheContainer = createEventMustacheContainer("adserror")
        // The title and the extra error field both come from the same Throwable, and null is
        // passed because this event has no separate error code.
        mustacheContainer.setErrorTitle(error)
        mustacheContainer.setErrorAdv(error, null)
        // Unlike the other ad callbacks, type may be null here.
        mustacheContainer.setAdPosition(type)
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.adsErrorTrackingUrls, mustacheContainer)
    }

    override fun advertClick(type: AdType) {
        val mustacheContainer = createEventMustacheContainer("advert_click")
        mustacheContainer.setAdPosition(type)
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.advertClickTrackingUrls, mustacheContainer)
    }

    override fun apiError(message: String, apiUrl: String) {
        val mustacheContainer = createEventMustacheContainer("apierror")
        mustacheContainer.setErrorTitle(message)
        mustacheContainer.setApiUrl(apiUrl)
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.apiErrorUrls, mustacheContainer)
    }

    override fun creativeSkip(type: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_ad_block_skip")
        mustacheContainer.setAdPosition(type)
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.adBlockSkipTrackingUrls, mustacheContainer)
    }

    override fun creativeStart(type: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_creative_start")
        mustacheContainer.setAdPosition(type)
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.startCreativeTrackingUrls, mustacheContainer)
    }

    override fun blackoutStart() {
        val mustacheContainer = createEventMustacheContainer("client_blackout_start")
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.blackoutStartTrackingUrls, mustacheContainer)
    }

    override fun firstPlayOrAd() {
        val mustacheContainer = createEventMustacheContainer("first_play_or_ad")
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.firstPlayOrAdUrls, mustacheContainer)
    }

    override fun streamFail() {
        val mustacheContainer = createEventMustacheContainer("stream_fail")
        mustacheContainer.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.streamFailUrls, mustacheContainer)
    }

    override fun releaseTracker() {
        // Only the timer resolver is released. The mustache resolver keeps its stored values, and
        // later callbacks still build and send events.
        timeCountsResolver.release()
    }

    fun setEpgProvider(epgProvider: EpgProvider) {
        // Stored on the shared resolver, so it applies to every event resolved after this call.
        mustacheResolver.epgProvider = epgProvider
    }

    fun setActualTimestamp(timestamp: Long) {
        // Timestamp is given in milliseconds, the mustache expects seconds
        if(timestamp > 0L)
            // Integer division drops the milliseconds, so 5500 gives "5". Zero or negative values
            // are ignored, which keeps whatever timestamp was set before.
            mustacheResolver.setTimestampMustache((timestamp / 1000).toString())
    }

    fun setBlackoutFlag(flag: StreamType) {
        // Like the other setters, this only changes the shared resolver state and sends no event.
        mustacheResolver.setWasBlackoutedMustache(flag)
    }

    fun setStreamFormat(streamFormat: String) {
        mustacheResolver.setStreamFormat(streamFormat)
    }

    fun setCdnDomain(cdnDomain: String) {
        mustacheResolver.setCdnDomain(cdnDomain)
    }

    fun setStreamPath(path: String) {
        mustacheResolver.setStreamPath(path)
    }

    /**
     * A new container for each event keeps one event's ad position, errors and timers out of the
     * next. refreshTime stamps it once, so every URL of the event gets the same time.
     */
    private fun createEventMustacheContainer(eventName: String): MustacheContainer {
        val mustacheContainer = MustacheContainer()
        mustacheContainer.setEventName(eventName)
        mustacheContainer.refreshTime()
        return mustacheContainer
    }

    /**
     * Each template is resolved and sent separately using the same container, so all requests for
     * one event share its name and values. An empty list sends nothing.
     */
    private fun trackEvent(urls: List<String>, mustacheContainer: MustacheContainer) {
        for (trackingUrl in urls) {
            val urlWithResolvedMustaches = mustacheResolver.createValidUrl(mustacheContainer, trackingUrl)
            sendTrackingUrlToService(urlWithResolvedMustaches, mustacheContainer.getEventName())
        }
    }

    private fun sendTrackingUrlToService(trackingUrl: String, eventName: String) {
        // The event name travels with the URL so the network client can include it in its log
        // lines.
        val trackingHolder = ValvoroTrackingHolder(eventName = eventName, trackingUrl = trackingUrl)
        // Returns once the request is queued, and delivery happens asynchronously.
        ValvoroTrackingNetworkClient.trackEvent(trackingHolder)
    }
}
