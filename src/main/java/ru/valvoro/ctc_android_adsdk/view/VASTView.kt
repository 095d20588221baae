package ru.valvoro.ctc_android_adsdk.view

import android.os.Build
import android.text.Html

fun String.decodeHtmlEntities(): String {
    // The legacy mode keeps the old one-argument behaviour; older SDKs only have that overload.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
    else
        return Html.fromHtml(this).toString()
}
