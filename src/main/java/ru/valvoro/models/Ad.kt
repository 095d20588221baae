/*
 * Builds an ad model from an ad XML node by XPath, choosing Wrapper or InLine by which child
 * element exists, with Wrapper winning if both do. The chosen element is passed to the
 * constructor, so ../@id reads the enclosing Ad element's id. plusAssign folds a wrapper's
 * tracking data into this ad.
 */
package ru.valvoro.models

import java.util.UUID
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

abstract class Ad(node: Node) {
    /**
     * The id attribute of this ad's Ad element, the parent of its InLine or Wrapper.
     */
    val ID: String? = node.atXPath("../@id")?.text()
    val adSystem: String? = node.atXPath("AdSystem")?.text()
    val impression: MutableList<String> = mutableListOf()
    val errors: MutableList<String?> = mutableListOf()
    val creatives: List<Creative> = node.xpath("Creatives/Creative").mapNotNull { Creative.create(it) }
    val extensions: MutableList<Extension> = mutableListOf()

    var uuid: String = UUID.randomUUID().toString()
    val unwrappedLinks: MutableList<String> = mutableListOf()

    companion object {
        fun create(node: Node): Ad? {
            val wrapper = node.atXPath("Wrapper")
            val inline = node.atXPath("InLine")

            return when {
                wrapper != null -> Wrapper(wrapper)
                inline != null -> InLine(inline)
                else -> null
            }
        }
    }

    init {
        // Missing or blank impression texts are dropped, while NoBannerError entries are kept even
        // when their text is null.
        node.xpath("Impression").map { it.text()?.trim() }.forEach {
            if (!it.isNullOrBlank()) impression.add(it)
        }
        node.xpath("NoBannerError").forEach {
            errors.add(it.text()?.trim())
        }
        node.xpath("Extensions/Extension").forEach {
            Extension.create(it)?.let(extensions::add)
        }
    }

    class InLine(node: Node): Ad(node) {
        val adTitle: String? = node.atXPath("AdTitle")?.text()
        val description: String? = node.atXPath("Description")?.text()
    }

    class Wrapper(node: Node): Ad(node) {
        /**
         * Throws if VASTAdTagURI is absent or has no text, so every Wrapper carries a reference
         * URI.
         */
        val referenceUri: String = node.atXPath("VASTAdTagURI")!!.text()!!
    }

    operator fun plusAssign(ad: Wrapper) {
        impression.addAll(ad.impression)
        errors.addAll(ad.errors)
        extensions.addAll(ad.extensions)
        // Each linear creative here absorbs only the first linear creative of the wrapper;
        // non-linear creatives are not merged.
        creatives.filterIsInstance<Creative.Linear>().forEach { creative ->
            ad.creatives.filterIsInstance<Creative.Linear>().firstOrNull()?.let {
                creative.plusAssign(it)
            }
        }
        unwrappedLinks.add(ad.referenceUri)
        // This ad takes on the wrapper's uuid.
        uuid = ad.uuid
    }
}
