/*
 * Shows a view, or makes it GONE so it frees its layout space.
 */
@file:JvmName("AdSDKVastViewOverlayKt")

package ru.valvoro.ctc_android_adsdk.view

import android.view.View

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
