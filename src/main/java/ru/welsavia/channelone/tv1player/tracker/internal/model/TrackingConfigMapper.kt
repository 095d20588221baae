/*
 * Turns a possibly null Tracking configuration into a TrackingInfo without nulls. Each event URL
 * list is copied with null and empty entries dropped, and a missing events block becomes an empty
 * EventsInfo. Heartbeat periods are converted from seconds to milliseconds, and a non-positive
 * period is replaced by NOT_VALID_VALUE.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Events
import ru.welsavia.channelone.tv1player.api.model.Tracking

object TrackingConfigMapper {
    @JvmStatic
    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        if (trackingConfig == null) {
            // A missing config gives empty events and marks both heartbeat periods as
            // NOT_VALID_VALUE.
            return TrackingInfo(EventsInfo.createEmptyEventsInfo(), TrackingInfo.NOT_VALID_VALUE, TrackingInfo.NOT_VALID_VALUE)
        }
        return TrackingInfo(
            events = mapEvents(trackingConfig.events),
            heartbeatPeriodSec = mapPeriod(trackingConfig.heartbeatPeriodSec),
            heartbeatTnsPeriodSec = mapPeriod(trackingConfig.heartbeatTnsPeriodSec)
        )
    }

    private fun mapEvents(events: Events?): EventsInfo {
        if (events == null) {
            return EventsInfo.createEmptyEventsInfo()
        }

        return EventsInfo(
            normalizeUrls(events.adsError),
            normalizeUrls(events.advertClick),
            normalizeUrls(events.adBlockEnd),
            normalizeUrls(events.adBlockSkip),
            normalizeUrls(events.creativeEnd),
            normalizeUrls(events.adRequestNoWrapper),
            normalizeUrls(events.contentEnd),
            normalizeUrls(events.error),
            normalizeUrls(events.heartbeat),
            normalizeUrls(events.heartbeatTns),
            normalizeUrls(events.initComplete),
            normalizeUrls(events.pauseEnd),
            normalizeUrls(events.creativeStart),
            normalizeUrls(events.blackoutStart),
            normalizeUrls(events.firstPlayOrAd),
            normalizeUrls(events.streamFail),
            normalizeUrls(events.apiError)
        )
    }

    private fun normalizeUrls(eventUrls: List<String>?): List<String> {
        if (eventUrls == null) {
            return emptyList()
        }
        val normalizedUrls = mutableListOf<String>()
        // Only null or empty strings are removed; whitespace-only URLs are kept. The result is a
        // new list, not the config's own list.
        eventUrls.filterTo(normalizedUrls) { !it.isNullOrEmpty() }

        return normalizedUrls
    }

    private fun mapPeriod(periodInSec: Int): Long {
        // Widening to Long before multiplying avoids Int overflow; for example 30 becomes 30000,
        // while 0 or -5 becomes -1.
        return if (periodInSec <= 0) TrackingInfo.NOT_VALID_VALUE else periodInSec.toLong() * 1000
    }
}
