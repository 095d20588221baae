/*
 * Drives the page's mraid JavaScript object from Kotlin by formatting arguments into script text
 * and running it in the wrapped WebView. Setters and event methods only send a command, while
 * getters pass a callback that receives the script's result as text. Every method funnels into
 * injectJavaScript, which picks the WebView call by API level, so below KitKat getter callbacks
 * are never invoked.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.os.Build
import android.os.Build.VERSION_CODES.KITKAT
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.AdOrientationProperties
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

class JavaScriptInjector(private val webView: WebView) {

    /**
     * Log tag taken from the runtime class name, used by the logging setters.
     */
    private val TAG = this::class.java.simpleName

    fun getState(callback: (MraidState) -> Unit) {
        injectJavaScript("mraid.getState();"){
            // The result, with quotes stripped, must equal a MraidState constant name exactly, or
            // valueOf throws IllegalArgumentException.
            callback(MraidState.valueOf(it))
        }
    }

    @JavascriptInterface
    fun setState(state: MraidState) {
        Log.d(TAG, "changeState: ${state.name}")
        // The state's string form is wrapped in single quotes so the script receives it as a
        // string argument.
        injectJavaScript("mraid.fireStateChangeEvent('$state');")
    }

    fun setMaxSize(size: Size) {
        Log.d(TAG, "maxSize: width = ${size.width}-height = ${size.height}")
        injectJavaScript("mraid.setMaxSize(${size.width},${size.height});")
    }

    fun getMaxSize(callback: (String) -> Unit) {
        injectJavaScript("mraid.getMaxSize();", callback)
    }

    fun getVersion(callback: (String) -> Unit) {
        injectJavaScript("mraid.getVersion();", callback)
    }

    fun open(url: String){
        // The url is inserted with no quotes, so the caller must pass valid JavaScript, such as an
        // already quoted literal.
        injectJavaScript("mraid.open($url);")
    }

    fun close() {
        injectJavaScript("mraid.close();")
    }

    /**
     * With the default argument the script becomes mraid.expand(); with no parameter.
     */
    fun expand(url: String = "") {
        injectJavaScript("mraid.expand($url);")
    }

    fun setPlacementType(type: PlacementType) {
        injectJavaScript("mraid.setPlacementType($type);")
    }

    fun setCurrentPosition(position: AdPosition) {
        injectJavaScript("mraid.setCurrentPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    fun getCurrentPosition(callback: (String) -> Unit) {
        injectJavaScript("mraid.getCurrentPosition();", callback)
    }

    fun setDefaultPosition(position: AdPosition) {
        injectJavaScript("mraid.setDefaultPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    fun fireReadyEvent() {
        injectJavaScript("mraid.fireReadyEvent();")
    }

    fun setOrientationProperties(prop: AdOrientationProperties) {
        // prop is inserted through its toString, which must render as a JavaScript expression.
        injectJavaScript("mraid.setOrientationProperties($prop)")
    }

    fun setExpandSize(size: Size) {
        injectJavaScript("mraid.setExpandSize(${size.width}, ${size.height});")
    }

    fun setInfoLogLvl() {
        injectJavaScript("mraid.logLevel = mraid.LogLevelEnum.INFO;")
    }

    fun fireViewableChangeEvent(isViewable: Boolean) {
        injectJavaScript("mraid.fireViewableChangeEvent($isViewable);")
    }

    fun setScreenSize(size: Size) {
        injectJavaScript("mraid.setScreenSize(${size.width}, ${size.height});")
    }

    fun setSupportedFeature(vararg features: SupportedNativeFeature) {
        // Runs one script per feature, and calling with no features injects nothing.
        for (feature in features) {
            injectJavaScript("mraid.setSupports('${feature.mraidName}', true);")
        }
    }

    // evaluateJavascript returns a result only from KitKat on; older versions just run the script via a URL
    private fun injectJavaScript(javaScriptCommand: String, callback: ((String)->Unit)? = null) {
        if (Build.VERSION.SDK_INT >= KITKAT) {
            webView.evaluateJavascript(javaScriptCommand, { s ->
                val filtered = s.replace("\"", "")
                callback?.invoke(filtered)
            })
        } else {
            // The javascript: URL runs the command but yields no result, so any callback is
            // dropped.
            webView.loadUrl("javascript: " + javaScriptCommand)
        }
    }
}
