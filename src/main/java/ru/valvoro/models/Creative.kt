/*
 * Builds ad creatives from XML DOM nodes using XPath lookups. Only a Linear child gives a
 * creative; otherwise create returns null. Linear reads tracking events, media files, clicks,
 * duration and skip offset when it is constructed, and += merges a second Linear into it.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

open class Creative protected constructor() {

    class Linear(node: Node) : Creative() {
        val trackingEvents: MutableList<TrackingEvent> = mutableListOf()
        val mediaFiles: List<MediaFile> = node.xpath("MediaFiles/MediaFile").map { MediaFile(it) }
        val videoClicks: MutableList<VideoClick> = mutableListOf()
        /**
         * Falls back to 0.0 when Duration is missing or does not yield an interval.
         */
        val duration: TimeInterval = node.atXPath("Duration")?.text()?.timeInterval() ?: 0.0
        private val skipOffset: TimeInterval

        init {
            trackingEvents.addAll(node.xpath("TrackingEvents/Tracking").map { TrackingEvent(it) })
            videoClicks.addAll(node.xpath("VideoClicks/*").map { VideoClick(it) })

            // A percentage offset is taken relative to the creative's duration
            val skip = (node.atXPath("skipoffset")?.text() ?: "")
            skipOffset = if (skip.contains("%")) {
                // For example, 25% with a duration of 40.0 gives 0.25 × 40.0 = 10.0. Duration is
                // declared above, so it is already set at this point.
                skip.replace("%", "").toDouble() / 100.0 * duration
            } else {
                skip.timeInterval() ?: 0.0
            }
        }

        /**
         * Only tracking events and clicks are appended. This Linear keeps its own media files,
         * duration and skip offset.
         */
        operator fun plusAssign(other: Linear) {
            trackingEvents.addAll(other.trackingEvents)
            videoClicks.addAll(other.videoClicks)
        }
    }


    companion object {
        fun create(node: Node): Creative? =
            node.atXPath("Linear")?.let { Linear(it) }
    }
}
