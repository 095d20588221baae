/*
 * Converts between dp and pixels by the display density, so 10 dp at density 2.0 gives 20 px, and
 * reads a raw resource into a string.
 */
package ru.valvoro.extensions

import android.content.Context

fun Context.dp2Px(dp: Int): Float {
    return dp * resources.displayMetrics.density
}

fun Context.px2Dp(px: Int): Float {
    return px / resources.displayMetrics.density
}

fun Context.readRaw(resourceId: Int): String {
    return resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
}
