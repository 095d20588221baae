/*
 * Reads a media file's URL and attributes from an XML node once, at construction, with empty or
 * false defaults for missing attributes.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.bool
import ru.valvoro.extensions.number
import ru.valvoro.extensions.text

class MediaFile(node: Node) {
    val url: String = (node.text())?.trim() ?: ""
    val ID: String = node.atXPath("@id")?.text() ?: ""
    val type: String = node.atXPath("@type")?.nodeValue ?: ""
    val delivery: Any = node.atXPath("@delivery") ?: ""
    /**
     * Width and height are typed Any because a missing attribute yields the empty string rather
     * than a number.
     */
    val width: Any = node.atXPath("@width")?.number ?: ""
    val height: Any = node.atXPath("@height")?.number ?: ""
    val bitrate: Double = node.atXPath("@bitrate")?.number ?: 0.0
    val maintainAspectRatio: Boolean = node.atXPath("@maintainAspectRatio")?.bool ?: false
    val scalable: Boolean = node.atXPath("@scalable")?.bool ?: false
}
