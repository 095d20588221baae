/*
 * Chains lazily started coroutines into one ad pipeline: preprocessing the url gives a content
 * provider, which supplies both the raw data and the ad view. The view is prepared with that data
 * on the main thread, then the provider's meta decides whether the view is added to the inline
 * container and played, after which it is removed again. Each stage is a lazy Deferred in
 * GlobalScope, so the first access starts it and every stage it awaits, and later accesses share
 * one result. prepareAd exposes the meta stage and playAd the final removal stage, while restoreAd
 * and cancel reuse the same view.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.yandex.mobile.ads.video.VitrinaAdViewerPreProcessorImpl
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

class AdViewer(
    val adSettings: AdSettings,
    val url: String = ""
)
{

    //get ad data and form ad view
    internal val viewDeferred: Deferred<AdView?> by lazy {
        // Data and view both depend on preprocessDeferred, which runs only once, so preprocessing
        // is never repeated.
        GlobalScope.async {
            val xml = dataDeferred.await()
            val view = preprocessDeferred.await()?.adView() as AdView?

            // into main thread because we need to run UI method into view
            withContext(Dispatchers.Main){
                view?.prepare(xml, adSettings)
            }

            // return view
            return@async view
        }
    }

    //download and check data
    internal val preprocessDeferred: Deferred<AdContentProvider<*>?> by lazy {
        GlobalScope.async {
            VitrinaAdViewerPreProcessorImpl(context, adSettings).preprocess(url)
        }
    }

    /**
     * Recomputed on each access; throws when inlineView() yields no context.
     */
    internal val context: Context get() = adSettings.inlineView().context
        ?: throw Throwable("You must specify a view to display ads")

    //download data
    internal val dataDeferred: Deferred<Any?> by lazy {
        GlobalScope.async {
            // A null provider makes the data null instead of failing the stage.
            val adData = preprocessDeferred.await() ?: return@async null
            adData.getData()?.await()
        }
    }

    //check state of view
    internal val stateDeferred: Deferred<AdMeta> by lazy {
        // Awaiting the view first ensures meta is read only after prepare() has run.
        GlobalScope.async(Dispatchers.Main) {

            // get view to assure method prepare() have finished
            val view = viewDeferred.await()

            //process preprocess result
            val adData = preprocessDeferred.await() ?: return@async NoBannerMeta

            // A null provider or missing meta both become NoBannerMeta, which prePlayDeferred
            // treats as nothing to show.
            adData.getMeta()?.await() ?: NoBannerMeta
        }
    }

    // put ad view into container callback
    internal val prePlayDeferred: Deferred<AdView?> by lazy {
        GlobalScope.async {
            val state = stateDeferred.await()
            val view = viewDeferred.await()

            // Returning null here makes playDeferred skip play() and complete with null.
            if (state is NoBannerMeta) return@async null

            val container = adSettings.inlineView() as ViewGroup

            withContext(Dispatchers.Main){
                container.addView(view as View)
            }

            view
        }
    }

    //run playing view
    internal val playDeferred: Deferred<Unit?> by lazy {
        GlobalScope.async {
            val view = prePlayDeferred.await() ?: return@async null

            view.play()
        }
    }

    // remove view from container callback
    private val postPlayDeferred: Deferred<Unit?> by lazy {
        GlobalScope.async {
            // The finally block runs whether playback ends normally or throws, so the view is
            // removed from its container in both cases.
            try {
                playDeferred.await()
            } catch (e: Exception) {
                // playback failure still completes with Unit
            } finally {
                withContext(Dispatchers.Main) {
                    removeView()
                }
            }
        }
    }

    fun playAd(): Deferred<Unit?> {
        return postPlayDeferred
    }

    fun prepareAd(): Deferred<AdMeta> {
        return stateDeferred
    }

    fun restoreAd() {
        GlobalScope.launch(Dispatchers.Main) {
            // The view is first taken from any current parent because Android's addView throws for
            // a view that already has one.
            val view = viewDeferred.await() ?: return@launch

            // if view attach to view group remove from them
            if (view is View)
            {
                (view.parent as? ViewGroup)?.removeView(view)
            }

            // add view into top container
            val container = adSettings.inlineView() as ViewGroup
            container.addView(view as View)
            // play view
            view.play()
        }
    }

    fun cancel(){
        GlobalScope.launch(Dispatchers.Main) {
            // Accessing viewDeferred starts the pipeline if it has not started yet; only the view
            // is released, the deferred stages keep their state.
            val view = viewDeferred.await()
            view?.release()
        }
    }


    internal suspend fun removeView() {
        // The safe cast leaves null for an AdView that is not a View, making removal a no-op.
        val view = viewDeferred.await() as? View

        withContext(Dispatchers.Main) {
            (view?.parent as? ViewGroup)?.removeView(view)
        }
    }

}
