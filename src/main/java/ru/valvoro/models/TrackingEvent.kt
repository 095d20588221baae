/*
 * Reads a tracking element from an XML node: its event attribute, its text, the matching EventType
 * and the trimmed tracking URL.
 */
package ru.valvoro.models

import org.w3c.dom.Node

import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

class TrackingEvent(node: Node) {
    val attribute: String?
    val text: String?
    var type: EventType?
    var trackUrl: String

    init {
        attribute = node.atXPath("@event")?.text()
        text = node.text()
        // valueOf needs an exact, case-sensitive match with a constant name, such as
        // "firstQuartile", and any other value throws IllegalArgumentException.
        type = attribute?.let { EventType.valueOf(it) }
        trackUrl = text?.trim() ?: ""
    }

    enum class EventType {
        creativeView,
        start,
        first,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        mute,
        unmute,
        pause,
        rewind,
        resume,
        fullscreen,
        expand,
        collapse,
        acceptInvitation,
        acceptInvitationLinear,
        close,
        skip,
        progress,
        closeLinear,
        exitFullscreen
    }
}
