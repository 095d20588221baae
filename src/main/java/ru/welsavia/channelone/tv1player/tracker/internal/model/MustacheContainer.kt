/*
 * Collects the placeholder values for a tracker request, keyed by Mustache, with setters that turn
 * events, errors, ad positions and timers into strings. Values stay in the map until overwritten.
 * Setters given null or empty input keep the previous value, so a reused container keeps old
 * fields unless they are set again.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.EnumMap
import ru.welsavia.channelone.tv1player.player.model.AdType

private const val TYPE_PREROLL = "preroll"
private const val TYPE_POSTROLL = "postroll"
private const val TYPE_MIDROLL = "midroll"
private const val TYPE_PAUSEROLL = "pauseroll"
private const val UNKNOWN_ERROR_CODE = "000000"
private const val UNKNOWN_ERROR = "unknown error"
private const val UNKNOWN_EVENT = "unknown event"


class MustacheContainer {
    companion object {}

    /**
     * As an EnumMap, it holds at most one value per placeholder and iterates in declaration order.
     */
    val mustachesForRequest: MutableMap<Mustache, String> = EnumMap<Mustache, String>(Mustache::class.java)

    fun setEventName(eventName: String) {
        mustachesForRequest[Mustache.EVENT_NAME] = eventName
    }

    /**
     * Falls back to "unknown event" without storing it.
     */
    fun getEventName() = mustachesForRequest[Mustache.EVENT_NAME] ?: UNKNOWN_EVENT

    fun refreshTime() {
        mustachesForRequest[Mustache.EVENT_TS] = Mustache.currentUserTime
    }

    fun setErrorTitle(throwable: Throwable) {
        val name = throwable.javaClass.name
        // Keeps the simple class name, e.g. java.io.IOException gives IOException; a name with no
        // dot gives "".
        mustachesForRequest[Mustache.ERROR_TITLE] = name.substringAfterLast(".", "")
    }

    fun setErrorTitle(message: String?) {
        // A null message keeps any earlier title.
        if (message != null) mustachesForRequest[Mustache.ERROR_TITLE] = message
    }

    fun setErrorCode(errorCode: String?) {
        if (errorCode != null) {
            mustachesForRequest[Mustache.ERROR_CODE] = errorCode
        }
    }


    fun setApiUrl(apiUrl: String) {
        if (apiUrl.isNotEmpty()) {
            mustachesForRequest[Mustache.API_URL] = apiUrl
        }
    }

    fun setErrorAdv(throwable: Throwable?, errorCode: String?) {
        // Defaults a null code to 000000 and a missing message to "unknown error"; e.g. a
        // 250-character result is cut to its first 199 characters.
        val code = errorCode ?: UNKNOWN_ERROR_CODE
        var message = "[$code] ${throwable?.message ?: UNKNOWN_ERROR}"

        val resultMessage =
            if (throwable?.message == null) {
                message
            } else {
                // Only texts longer than 201 characters are cut down to 199
                if (message.length > 201) {
                    message = message.substring(0, 199)
                }
                message
            }
        mustachesForRequest[Mustache.ERROR_ADV] = resultMessage
    }

    fun setAdPosition(type: AdType?) {
        // A null type, like the else branch, keeps any previous AD_POSITION.
        type ?: return
        when (type) {
            AdType.PREROLL -> mustachesForRequest[Mustache.AD_POSITION] = TYPE_PREROLL
            AdType.POSTROLL -> mustachesForRequest[Mustache.AD_POSITION] = TYPE_POSTROLL
            AdType.MIDROLL -> mustachesForRequest[Mustache.AD_POSITION] = TYPE_MIDROLL
            AdType.PAUSEROLL -> mustachesForRequest[Mustache.AD_POSITION] = TYPE_PAUSEROLL
            else -> Unit
        }
    }

    fun setTimers(timersContainer: TimerCountsContainer) {

        // Every call overwrites all seven timer values with their toString text.
        mustachesForRequest[Mustache.CLIENT_AD_SEC] = timersContainer.adTime.toString()
        mustachesForRequest[Mustache.BUFFERING_SEC] = timersContainer.bufferingTime.toString()
        mustachesForRequest[Mustache.CONTENT_SEC] = timersContainer.mainContentTime.toString()
        mustachesForRequest[Mustache.PAUSE_SEC] = timersContainer.pausedTime.toString()
        mustachesForRequest[Mustache.INIT_SEC] = timersContainer.initTime.toString()
        mustachesForRequest[Mustache.BLACKOUT_SEC] = timersContainer.blackOutTime.toString()
        mustachesForRequest[Mustache.PREPARING_SEC] = timersContainer.preparingTime.toString()

    }

}
