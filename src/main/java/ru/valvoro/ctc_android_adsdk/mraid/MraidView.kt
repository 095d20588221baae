/*
 * MraidView shows an MRAID ad creative in a WebView inside a full-size FrameLayout. prepare stores
 * the HTML and settings, builds the WebView, starts loading the page and sets the state to
 * default. play attaches the WebView on the main thread and then suspends until close sends on the
 * channel. AdSdkWebViewClient turns intercepted navigations into MRAID commands. When the page
 * finishes loading, it pushes the placement, features, state, sizes and positions into the page
 * through the JavaScriptInjector. prepare must run before play and before any page callback,
 * because those read the lateinit mraidSettings, webView and jsInjector.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.extensions.px2Dp
import ru.valvoro.interfaces.AdView

class MraidView(context: Context) : FrameLayout(context), AdView {

    /* Variables */

    private lateinit var webView: WebView
    lateinit var mraidSettings: MraidSettings
    private lateinit var jsInjector: JavaScriptInjector

    /**
     * Holds the creative HTML; prepare casts its data to String, so any other type throws there.
     */
    private var adData = ""
    private var isActionBarShowing = false
    private var viewLayoutParams : ViewGroup.LayoutParams? = null
    /**
     * Conflated, so send never suspends and a close that comes before play is still kept for the
     * waiting receive.
     */
    val channel = Channel<Boolean>(Channel.CONFLATED)

    // Completes once the ad has been closed
    private val job by lazy {
        // Starts on first access, which is play, and finishes once close sends a value.
        GlobalScope.launch { channel.receive() }
    }

    /* AdView */

    override suspend fun getMeta() : MraidMeta {
        return MraidMeta()
    }

    /**
     * Listeners here get onAdFinished from closeFromDefault.
     */
    override val multicast = MulticastDelegate<AdViewListener>()

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_mraid_v, this, true)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        id = View.generateViewId()
    }

    /**
     * The order is required: webView must exist before the injector wraps it, and the injector
     * must exist before the asynchronous onPageFinished uses it.
     */
    override fun prepare(data: Any?, adSettings: AdSettings) {
        adData = data as String
        mraidSettings = adSettings as MraidSettings
        prepareWebView()
        jsInjector = JavaScriptInjector(webView)
        injectMraid()
        // Writes the settings field directly rather than through adState, so nothing is pushed to
        // the page yet; onPageFinished sends the state later.
        mraidSettings.adState = MraidState.`default`
    }

    override suspend fun play() {
        withContext(Dispatchers.Main) {
            // In the loading or hidden states the WebView is not attached, yet play still waits on
            // job below.
            if (adState == MraidState.`default` || adState == MraidState.expanded || adState == MraidState.resized) {
                addView(webView)
            }
        }
        // Suspends the caller until close sends on the channel.
        job.join()
    }

    override fun release() {
        webView.destroy()
    }

    override fun onDetachedFromWindow() {
        this.removeAllViews()
        super.onDetachedFromWindow()
    }

    /* MRAID (private) */

    inner class AdSdkWebViewClient : WebViewClient() {
        /**
         * MRAID commands arrive as navigations whose URI authority names the command. Returning
         * true cancels the load and returning false lets the WebView follow the URL, which happens
         * for unknown commands.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            return when (uri.authority) {
                "open" -> {
                    // An open command with no url query parameter is not handled, and the
                    // navigation proceeds.
                    val localUrl = uri.getQueryParameter("url") ?: return false
                    open(localUrl)
                    true
                }
                "playVideo" -> { mraidSettings.playVideoHandler.invoke(uri.getQueryParameter("url") ?: "") ; true }
                "setOrientationProperties" -> true // TODO
                "createCalendarEvent" -> true // TODO
                "expand" -> true // TODO
                "close" -> { close() ; true }
                else -> false
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            webView.visibility = View.VISIBLE
            super.onPageFinished(view, url)

            // selfSize reads the parent's size, so a view with no ViewGroup parent reports a 0x0
            // max size and position.
            jsInjector.setPlacementType(mraidSettings.placementType)
            jsInjector.setSupportedFeature(*mraidSettings.supportedFeature)
            jsInjector.setState(adState)
            jsInjector.setScreenSize(displaySize)
            jsInjector.setMaxSize(selfSize)
            jsInjector.setExpandSize(displaySize)
            jsInjector.setCurrentPosition(AdPosition(0, 0, selfSize))
            jsInjector.setDefaultPosition(AdPosition(0, 0, selfSize))

            // Fired only after every property is set, so ready handlers in the page read filled
            // values.
            jsInjector.fireReadyEvent()
            jsInjector.fireViewableChangeEvent(true)
        }
    }

    /* Methods */

    private var adState : MraidState
        get() = mraidSettings.adState
        set(value) { mraidSettings.adState = value ; jsInjector.setState(value) }

    /**
     * Converts the display's pixel size with px2Dp and truncates to Int, so fractional dp values
     * are dropped.
     */
    private val displaySize : Size get() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return Size(context.px2Dp(size.x).toInt(), context.px2Dp(size.y).toInt())
    }

    // Size of the parent view, in dp
    private val selfSize : Size get() = Size(
        context.px2Dp((parent as? ViewGroup)?.width ?: 0).toInt(),
        context.px2Dp((parent as? ViewGroup)?.height ?: 0).toInt()
    )

    /**
     * The asset base URL lets relative references in the HTML resolve against the app's assets.
     */
    private fun injectMraid() {
        webView.loadDataWithBaseURL("file:///android_asset/", adData,"text/html", null, null)
    }

    /**
     * A fresh WebView is built on every prepare, and clearCache(true) also clears its disk cache.
     */
    private fun prepareWebView() {
        webView = WebView(context)
        with(webView) {
            clearCache(true)
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            isFocusable = true
            isFocusableInTouchMode = true
            isScrollContainer = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            webViewClient = AdSdkWebViewClient()
            id = View.generateViewId()
        }

        val webSettings = webView.settings
        with(webSettings) {
            // JavaScript is required, because the creative and the injector talk through it.
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mediaPlaybackRequiresUserGesture = false
                // Pages loaded from file URLs may not read other files or origins, even though
                // allowFileAccess is enabled below.
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
            }
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSupportZoom(false)
            domStorageEnabled = true
            allowFileAccess = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mediaPlaybackRequiresUserGesture = false
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                setSupportMultipleWindows(true)
            }
        }
    }

    /**
     * URL handling is left to the host's showUrlHandler.
     */
    private fun open(urlString: String) {

        mraidSettings.showUrlHandler.invoke(urlString)
    }

    /**
     * Null or any value other than landscape or portrait maps to SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private fun setOrientationProperties(forceOrientation: String?) {
        /*The forceOrientation parameter can have values
        * "landscape", "portrait", or "none".*/
        val reqOrientation = forceOrientation ?: "none" // default = none

        // activityContext must return an Activity or this cast throws.
        val activity : Activity = mraidSettings.activityContext.invoke() as Activity

        when (reqOrientation) {
            "landscape" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "portrait" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * The branch follows the state and placement. For example, an interstitial in default goes to
     * closeFromExpanded, while any other placement in default, or any placement in loading or
     * hidden, goes to closeFromDefault.
     */
    private fun close() {
        when (adState) {
            MraidState.loading -> closeFromDefault()
            MraidState.`default` -> if (mraidSettings.placementType != PlacementType.interstitial)
                closeFromDefault() else closeFromExpanded()
            MraidState.expanded -> closeFromExpanded()
            MraidState.resized -> closeFromResize()
            MraidState.hidden -> closeFromDefault()
        }

        // Sent on every close whatever the state, which lets play's join return.
        GlobalScope.launch { channel.send(false) }
    }

    /**
     * Setting adState through its setter also pushes hidden to the page. Clearing the WebView's
     * parent removes every child of that parent, not only the WebView.
     */
    private fun closeFromDefault() {
        webView.stopLoading()
        adState = MraidState.hidden
        if (webView.parent != null) (webView.parent as ViewGroup).removeAllViews()
        multicast.invoke { it.onAdFinished(this@MraidView) }
    }
    private fun closeFromResize() {
    }
    private fun closeFromExpanded() {
    }
}
