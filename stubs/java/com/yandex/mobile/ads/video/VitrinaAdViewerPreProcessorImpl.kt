// Stand-in for the outside ad SDK's preprocessor class that AdViewer imports (no registry serves it):
// downloads the ad URL through the project's NetworkManagerImpl and picks the VAST or MRAID content provider.
package com.yandex.mobile.ads.video

import android.content.Context
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.MraidContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdContentProvider

class VitrinaAdViewerPreProcessorImpl(private val context: Context, private val adSettings: AdSettings) {

    /**
     * Null when the download fails or the answer is neither VAST nor MRAID; never throws, since a
     * mid-roll awaits it in GlobalScope.
     */
    suspend fun preprocess(url: String): AdContentProvider<*>? {
        val data = try {
            NetworkManagerImpl.getData(url, adSettings.forceHttps)
        } catch (e: Exception) {
            return null
        }
        return VASTContentProvider.create(data, context) ?: MraidContentProvider.create(data, context)
    }
}
