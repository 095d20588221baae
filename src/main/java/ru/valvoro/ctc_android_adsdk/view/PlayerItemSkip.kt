/*
 * Works like close: sends false to the current item's channel and does nothing when there is no
 * current item.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTView.PlayerItem.skipPlayerItem() = vastView.currentPlayerItem?.channel?.send(false)
