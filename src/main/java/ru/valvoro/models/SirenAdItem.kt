/*
 * Holds one ad entry's item string and type tag, both nullable.
 */
package ru.valvoro.models

/// AdItem
internal class SirenAdItem {

	val item: String?
	val type: String?

	constructor(item: String?, type: String?) {
		this.item = item
		this.type = type
	}
}
