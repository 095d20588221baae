/*
 * Generic holder for the "sdk_config" JSON object, which stays null when that key is absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class Config<T> {

    @SerializedName("sdk_config")
    var config: T? = null

}
