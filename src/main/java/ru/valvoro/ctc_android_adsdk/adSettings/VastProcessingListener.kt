/*
 * Callbacks for VAST wrapper unwrapping and for inline ad processing and playback, each carrying a
 * session id.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import ru.valvoro.models.Ad

public interface VastProcessingListener {
    /**
     * Wrapper events carry the wrapper ad being unwrapped.
     */
    public fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String)
    public fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String)
    public fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String)

    public fun endProcessingAd(ad: Ad.InLine, vastSessionId: String)
    public fun startPlayingAd(ad: Ad.InLine, vastSessionId: String)
    public fun endPlayingAd(ad: Ad.InLine, vastSessionId: String)
}
