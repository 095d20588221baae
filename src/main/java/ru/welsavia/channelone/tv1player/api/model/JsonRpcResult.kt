package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * JSON-RPC envelope; the payload under "result" stays null when absent.
 */
class JsonRpcResult<T> {

    /**
     * T is erased, so the Gson call must give the full parameterised type.
     */
    @SerializedName("result")
    var result: T? = null

}
