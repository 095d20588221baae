/*
 * Wraps decoded SirenData and converts it into a DomainAdModel. The pre, pause, post and pre-pause
 * rolls become basic descriptions. The mid and content rolls become pointed descriptions tied to
 * the first playlist item's points.
 */
package ru.valvoro.models

/// Model
internal class SirenAdModel {

	val data: SirenData

	constructor(data: SirenData) {
		this.data = data
	}

	/// Outer Methods
	fun toDomainModel(): DomainAdModel {
		val ad = data.config.ad
		// Only the first playlist item supplies mid-roll and content-roll points, so an empty
		// playlist yields no points.
		val playlistItem = data.playlist.items.firstOrNull()

		return DomainAdModel(
			createBasicRollDescription(ad?.preRoll),
			createBasicRollDescription(ad?.pauseRoll),
			createBasicRollDescription(ad?.postRoll),
			createBasicRollDescription(ad?.prePauseRoll),
			createPointedRollDescription(ad?.midRoll, playlistItem?.midrolls),
			createPointedRollDescription(ad?.contentRoll, playlistItem?.contentrolls)
		)
	}

	/// Inner Methods
	private fun createBasicRollDescription(roll: SirenAdRoll?): BasicRollDescription {
		// Items with a null item string are dropped. Promo is the first item typed "promo". A
		// missing roll or limiter means the limiter is Int.MAX_VALUE.
		val items = roll?.items?.mapNotNull { item -> item.item } ?: listOf()
		val promo = roll?.items?.firstOrNull { item -> item.type == "promo" }?.item
		val limiter = roll?.params?.limiter ?: Int.MAX_VALUE

		return BasicRollDescription(BasicRoll(items, promo), limiter)
	}
	private fun createPointedRollDescription(roll: SirenAdRoll?, playlistRoll: SirenPlaylistRoll?): PointedRollDescription {
		// Every point repeats the same roll items and promo. A null point gets position 0.0 and
		// empty placeholders.
		val pointedRolls = playlistRoll?.points?.map { point ->
			PointedRoll(
				roll?.items?.mapNotNull { item -> item.item } ?: listOf(),
				roll?.items?.firstOrNull { item -> item.type == "promo" }?.item,
				point?.point ?: 0.0,
				point?.placeholders?.map ?: mapOf()
			)
		} ?: listOf()
		val limiter = roll?.params?.limiter ?: Int.MAX_VALUE

		return PointedRollDescription(pointedRolls, limiter)
	}

}
