/*
 * Holds a tracking event name and URL, with two optional fields.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

internal data class ValvoroTrackingHolder(
    val eventName: String,
    val trackingUrl: String,
    val trackingSendCookie: Boolean = false,
    val userAgent: String? = null
)
