/*
 * Holds one ad roll: its parameters and its ordered list of ad items.
 */
package ru.valvoro.models

/// Ad data
internal class SirenAdRoll {

	val params: SirenAdRollParams
	val items: List<SirenAdItem>

	constructor(params: SirenAdRollParams, items: List<SirenAdItem>) {
		this.params = params
		this.items = items
	}
}
