package ru.valvoro.ctc_android_adsdk.view

/**
 * Sends false on this item's own channel, which ends the channel.receive wait in playPlayerItem.
 */
suspend fun VASTView.PlayerItem.errorPlayerItem() {
    channel.send(false)
}
