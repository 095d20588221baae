/*
 * Pairs an integer result with an InfoMessage that Gson reads from the JSON key "message".
 */
package ru.lanvonix.android.tvonline.models

import com.google.gson.annotations.SerializedName

data class StartWindowModel(
        val result: Int,
        @SerializedName("message")
        val infoMessage:InfoMessage
)
