/*
 * Supplies the default AdController factory and a helper that advances track actions to a playback
 * time.
 */
package ru.valvoro.ctc_android_adsdk

import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.Player

public fun AdController.Companion.defaultAdController(
    player: Player,
    adSettings: AdSettings,
): AdController = VideoAdsControllerImpl(player, adSettings)

internal fun MutableList<TrackAction>.process(time: Double) {
    // Keeps only actions whose process(time) returns true.
    retainAll { trackAction ->
        trackAction.process(time)
    }

}
