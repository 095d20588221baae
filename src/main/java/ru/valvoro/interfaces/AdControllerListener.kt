/*
 * Callback receiving an ad controller and its roll positions, both nullable.
 */
package ru.valvoro.interfaces

import ru.valvoro.ctc_android_adsdk.AdController

interface AdControllerListener {
    fun onAdControllerReady(controller: AdController?, rolls: List<Double>?)
}
