package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object NetworkManagerImpl : NetworkManager {

    @Throws(IOException::class)
    override suspend fun getData(urlStr: String, forceHttps: Boolean): String {
        var targetUrl = urlStr
        if (forceHttps) {
            targetUrl = targetUrl.toHttpsScheme()
        }

        val url = URL(targetUrl)
        val connection = url.openConnection() as HttpURLConnection
        try {
            // The body is read as UTF-8. An error status makes inputStream throw an IOException to
            // the caller, and finally still disconnects.
            return connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }

    override fun touch(uri: Uri, forceHttps: Boolean) {
        // Uri.EMPTY is skipped, and any exception inside the coroutine is swallowed.
        if (Uri.EMPTY != uri) {
            GlobalScope.launch {
                try {
                    var targetUrl = uri.toString()
                    if (forceHttps) {
                        targetUrl = targetUrl.toHttpsScheme()
                    }

                    val url =  URL(targetUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connect()
                    val inputStream = connection.inputStream
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    while ((reader.readLine()) != null) { // drain the response
                    }
                    reader.close()
                    inputStream.close()
                    connection.disconnect()
                } catch (_: Exception) {
                }
            }
        }
    }

}
