/*
 * Holds the nullable title, text, button labels, image and link of one message.
 */
package ru.lanvonix.android.tvonline.models

data class InfoMessage(
        val title: String?,
        val text: String?,
        val btn_yes: String?,
        val btn_no: String?,
        val img: String?,
        val url: String?
)
