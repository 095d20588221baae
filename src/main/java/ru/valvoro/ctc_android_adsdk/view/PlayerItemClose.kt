/*
 * Sends false to the view's current item channel, which resumes its playPlayerItem wait, and does
 * nothing if there is no current item.
 */
package ru.valvoro.ctc_android_adsdk.view

suspend fun VASTView.PlayerItem.closePlayerItem() = vastView.currentPlayerItem?.channel?.send(false)
