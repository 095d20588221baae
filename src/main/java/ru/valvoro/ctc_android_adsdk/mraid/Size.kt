/*
 * Immutable pair of integer width and height, compared by value.
 */
package ru.valvoro.ctc_android_adsdk.mraid

data class Size(val width: Int, val height: Int)
