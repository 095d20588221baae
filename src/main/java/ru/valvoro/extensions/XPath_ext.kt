/*
 * Evaluates XPath expressions against DOM nodes through one shared XPath instance and reads node
 * values as strings, booleans or numbers.
 */
package ru.valvoro.extensions

import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.w3c.dom.Node
import org.w3c.dom.NodeList

val xPath: XPath = XPathFactory.newInstance().newXPath()

fun Node.atXPath(xpath: String): Node? {
    return xpath(xpath).firstOrNull()
}

fun Node.text(): String? = textContent

/**
 * Returns every matching node in order, or an empty list when the result is null.
 */
fun Node.xpath(xpath: String): List<Node> =
    (xPath.evaluate(xpath, this, XPathConstants.NODESET) as NodeList?)?.run { (0 until this.length).map { this.item(it) } }.orEmpty()

/**
 * Reads nodeValue, not textContent, and accepts only the exact spellings listed, so "TRUE" or "2"
 * gives null.
 */
val Node.bool: Boolean?
    get() = nodeValue?.let {
        when(it) {
            "1", "yes", "true" -> true
            "0", "no", "false" -> false
            else -> null
        }
    }

/**
 * Null when the text is absent or is not a valid number; "12.5" gives 12.5.
 */
val Node.number: Double?
    get() = text()?.toDoubleOrNull()
