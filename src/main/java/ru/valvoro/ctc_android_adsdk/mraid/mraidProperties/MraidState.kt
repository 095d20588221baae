/*
 * Five MRAID container states; default needs backticks as a Kotlin keyword.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

enum class MraidState {
    loading,
    `default`,
    expanded,
    resized,
    hidden
}
