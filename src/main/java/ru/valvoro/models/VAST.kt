package ru.valvoro.models

import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException

import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.number
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

class VAST(node: Node) {

    /**
     * Zero when the root has no version attribute.
     */
    val version: Double
    /**
     * Each pair holds the raw sequence attribute text and its ad, in document order.
     */
    val pods: MutableList<Pair<String?, Ad>>
    val ads: MutableList<Ad>

    companion object {
        @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
        fun init(xmlString: String): VAST {
            val factory = DocumentBuilderFactory.newInstance()
            // The XML comes from remote servers, so external entities must not be resolved
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            } catch (e: ParserConfigurationException) {
                // The platform parser does not support these features
            }
            factory.isXIncludeAware = false
            val builder = factory.newDocumentBuilder()
            // External entities and DTDs always resolve to empty content
            builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            val document = builder.parse(InputSource(StringReader(xmlString)))
            // The root element is the VAST root, whatever comments or processing instructions
            // come before it.
            return VAST(document.documentElement)
        }
    }

    init {

        version = node.atXPath("@version")?.number ?: 0.0

        pods = mutableListOf()
        // Ads carrying a sequence attribute form pods; those without one go to the ads list below,
        // so each ad lands in exactly one list.
        val podEls = node.xpath("Ad[@sequence]")
        for (podEl in podEls) {
            val ad = Ad.create(podEl) ?: continue
            pods.add(Pair(podEl.atXPath("@sequence")?.text(), ad))
        }
        ads = node.xpath("Ad[not(@sequence)]").mapNotNull { Ad.create(it) }.toMutableList()
    }
}
