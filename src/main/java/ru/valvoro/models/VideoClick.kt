/*
 * Builds a click record from an XML element, parsing its trimmed text as a URI and deriving the
 * type from its element name.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.text
import java.util.Locale

class VideoClick(node: Node) {
    val clickUrl: Uri = Uri.parse(node.text()?.trim())
    val type: ClickType

    enum class ClickType {
        through,
        tracking,
        custom
    }

    init {
        // For example, "ClickThrough" becomes "through"; a name matching no constant makes valueOf
        // throw IllegalArgumentException.
        type = ClickType.valueOf(
            node.nodeName.replace("Click", "").lowercase(Locale.getDefault())
        )
    }
}
