/*
 * Callbacks for an AdView's start, finish and error events.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

interface AdViewListener {

    fun onAdStart(view: AdView)

    fun onAdFinished(view: AdView)

    fun onAdError(view: AdView)
}
