package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import java.io.IOException

interface NetworkManager {

    /**
     * Any failure to connect or read surfaces to the caller as IOException.
     */
    @Throws(IOException::class)
    suspend fun getData(urlStr: String, forceHttps: Boolean): String
    /**
     * Sends a request to [uri] in the background and discards the response; errors are ignored
     */
    fun touch(uri: Uri, forceHttps: Boolean)
}
