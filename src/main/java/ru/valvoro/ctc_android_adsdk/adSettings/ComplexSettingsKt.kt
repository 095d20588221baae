/*
 * Supplies a no-op ad loading callback for any Context.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import ru.valvoro.models.RollType

public fun Context.defaultAdLoadingCallback(): (rollType: RollType, errorCode: Int, errorDescription: String) -> Unit = { _, _, _ -> }
