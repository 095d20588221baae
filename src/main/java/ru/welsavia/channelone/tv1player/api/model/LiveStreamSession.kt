/*
 * Wraps the session string that Gson reads from the JSON key "s".
 */
package ru.welsavia.channelone.tv1player.api.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class LiveStreamSession(
    @SerializedName("s")
    val session: String? = null,
)
