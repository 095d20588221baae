/*
 * Declares the events a statistics tracker receives: API and playback errors, ad creative and slot
 * lifecycle, content start, pause and end, blackout, clicks, two heartbeat kinds and release.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType

internal interface ValvoroStatiscticCallbacks {
    fun apiError(message: String, apiUrl: String)
    fun firstPlayOrAd()

    fun playerInitComplete()

    fun mainContentPauseEnd()

    fun adSlotEnd(type: AdType)

    /**
     * All four error details are nullable, so implementations must accept a call carrying none of
     * them.
     */
    fun mainContentError(
        errorTitle: String?,
        error: Throwable?,
        errorCode: String?,
        errorCodeType: ErrorCodeType?
    )

    fun streamFail()

    fun mainContentEnd()

    fun creativeError(type: AdType?, error: Throwable)

    fun creativeRequest(type: AdType)

    fun creativeStart(type: AdType)

    fun creativeSkip(type: AdType)

    fun creativeEnd(type: AdType)

    fun blackoutStart()

    fun advertClick(type: AdType)

    fun heartbeat()

    fun heartbeatTns()

    fun releaseTracker()
}
