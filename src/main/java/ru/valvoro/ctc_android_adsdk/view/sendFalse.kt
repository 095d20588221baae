/*
 * Suspends until the item's channel accepts a false value.
 */
package ru.valvoro.ctc_android_adsdk.view

internal suspend inline fun VASTView.PlayerItem.sendFalse() = channel.send(false)
