package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTView.PlayerItem.playPlayerItem() {
    // Suspends until the item reports it has finished; failures are swallowed
    try {
        preparePlayerForNewAd()
        // Suspends until close, skip or error sends on the channel; any exception here is dropped.
        channel.receive()
    } catch (_: Exception) {}
}
