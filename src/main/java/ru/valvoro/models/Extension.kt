/*
 * Models the extension entries of an ad description as a closed set of typed values, each built
 * from one XML node. The companion's create reads the node's type attribute and its first child's
 * text. It then turns that text into seconds, a Uri, a flag or an entity-decoded string, depending
 * on the type.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.view.decodeHtmlEntities
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

@Suppress("SpellCheckingInspection")
sealed class Extension {
    class StartTime(val value: Double): Extension()
    class SkipTime(val value: Double): Extension()
    class SkipTime2(val value: Double): Extension()
    class LinkTxt(val value: String): Extension()
    class IsClickable(val value: Boolean): Extension()
    class SkipAd(val value: Uri): Extension()
    class AddClick(val value: Uri): Extension()
    class FiveSecondPoint(val value: Uri): Extension()
    class Exclusive(val value: Boolean): Extension()
    class CloseAct(val value: Boolean): Extension()
    class AdTitle(val value: String): Extension()
    class CustomTracking(val value: Uri): Extension()

    companion object {
        fun create(node: Node): Extension? {
            val type = node.atXPath("@type")?.text()?.trim() ?: return null
            // A node with no child yields null even when its type is known, while a child without
            // text gives an empty string.
            val firstChild = node.firstChild ?: return null
            val text = firstChild.text()?.trim() ?: ""
            // Type names match exactly and by case, so "AdTitle" and "CustomTracking" are
            // capitalized while the rest are not, and an unknown type returns null; a time that
            // parses to null, as blank text does, becomes 0.0.
            return when (type) {
                "startTime" -> StartTime(text.timeInterval() ?: 0.0)
                "addClick" -> AddClick(Uri.parse(text))
                "skipAd" -> SkipAd(Uri.parse(text))
                "isClickable" -> IsClickable(text.toBool())
                "fiveSecondPoint" -> FiveSecondPoint(Uri.parse(text))
                "linkTxt" -> LinkTxt(text.decodeHtmlEntities())
                "AdTitle" -> AdTitle(text.decodeHtmlEntities())
                "closeAct" -> CloseAct(text.toBool())
                "exclusive" -> Exclusive(text.toBool())
                "CustomTracking" -> CustomTracking(Uri.parse(text))
                "skipTime2" -> SkipTime2(text.timeInterval() ?: 0.0)
                "skipTime" -> SkipTime(text.timeInterval() ?: 0.0)
                else -> null
            }
        }
    }
}
