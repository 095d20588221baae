/*
 * Groups seventeen lists of URL strings, one list per event kind, into a single value. A companion
 * factory builds an instance in which every list is empty.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * As a data class, its equality, hashing and copy cover all seventeen lists. The properties are
 * typed as read-only List, so code holding this type cannot add URLs even when the list behind a
 * property is mutable.
 */
data class EventsInfo(
    val adsErrorTrackingUrls: List<String>,
    val advertClickTrackingUrls: List<String>,
    val adBlockEndTrackingUrls: List<String>,
    val adBlockSkipTrackingUrls: List<String>,
    val creativeEndTrackingUrls: List<String>,
    val adRequestNoWrapperTrackingUrls: List<String>,
    val contentEndTrackingUrls: List<String>,
    val errorTrackingUrls: List<String>,
    val heartbeatTrackingUrls: List<String>,
    val heartbeatTnsTrackingUrls: List<String>,
    val initCompleteTrackingUrls: List<String>,
    val pauseEndTrackingUrls: List<String>,
    val startCreativeTrackingUrls: List<String>,
    val blackoutStartTrackingUrls: List<String>,
    val firstPlayOrAdUrls: List<String>,
    val streamFailUrls: List<String>,
    val apiErrorUrls: List<String>
) {
    companion object {
        /**
         * Each call builds a new instance with a fresh ArrayList for every field, so two empty
         * instances never share a list.
         */
        fun createEmptyEventsInfo() = EventsInfo(
            adsErrorTrackingUrls = ArrayList(),
            advertClickTrackingUrls = ArrayList(),
            adBlockEndTrackingUrls = ArrayList(),
            adBlockSkipTrackingUrls = ArrayList(),
            creativeEndTrackingUrls = ArrayList(),
            adRequestNoWrapperTrackingUrls = ArrayList(),
            contentEndTrackingUrls = ArrayList(),
            errorTrackingUrls = ArrayList(),
            heartbeatTrackingUrls = ArrayList(),
            heartbeatTnsTrackingUrls = ArrayList(),
            initCompleteTrackingUrls = ArrayList(),
            pauseEndTrackingUrls = ArrayList(),
            startCreativeTrackingUrls = ArrayList(),
            blackoutStartTrackingUrls = ArrayList(),
            firstPlayOrAdUrls = ArrayList(),
            streamFailUrls = ArrayList(),
            apiErrorUrls = ArrayList()
        )
    }
}
