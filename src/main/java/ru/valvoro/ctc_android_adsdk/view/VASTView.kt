/*
 * Plays a VAST ad break inside a FrameLayout. prepare stores the parsed VAST, inflates the player
 * layout, attaches an overlay and builds an iterator over the pod ads or the plain ads. The lazy
 * vastAds, vastMetas and playAds arrays turn ads into deferred inline ads, then into metadata for
 * getMeta and into play results for play. A PlayerItem drives the player layer for one inline ad,
 * fires its tracking pixels and receives the overlay actions that the view forwards to
 * currentPlayerItem. prepare must run before anything touches vastViewOverlay or the player.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.valvoro.core.DelayedArray
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.PlayerLayerView
import ru.valvoro.ctc_android_adsdk.PlayerLayerViewDelegate
import ru.valvoro.ctc_android_adsdk.PlayerState
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension
import ru.valvoro.models.MediaFile
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VAST
import ru.valvoro.models.VideoClick

/**
 * Decodes HTML entities and drops markup, so "Tom &amp; Jerry" becomes "Tom & Jerry". API 24 and
 * above take the LEGACY mode explicitly, and older versions use the single-argument form.
 */
fun String.decodeHtmlEntities(): String {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
    else
        return Html.fromHtml(this).toString()
}

/**
 * Implements AdView for VAST content and also listens to the overlay's actions. Its lazy
 * DelayedArray properties chain raw ads to deferred inline ads, metas and play results.
 */
@Suppress("RETURN_VALUE_NOT_USED", "UNCHECKED_CAST")
class VASTView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdView, VastViewOverlayListener {

    /* поставщик рекламных заставок. */
    internal lateinit var vast: VAST

    /* iterator vast ads */
    private var adIterator: Iterator<Ad>? = null

    /* settings */
    var settings: VastSettings? = null

    override val multicast = MulticastDelegate<AdViewListener>()

    private var isPlay = true //true when start
    /**
     * Overlay actions and release forward to this item and are ignored while it is null.
     */
    var currentPlayerItem: PlayerItem? = null

    private var clickableAd = false

    /**
     * MIME types accepted for playback. PlayerItem keeps only media files of these types, and
     * VastMetaMapper reports NoBannerMeta when none match, so both agree on what is playable.
     */
    var mediaFileTypes: Array<String> = arrayOf("video/mp4")

    /**
     * Random for each view instance and passed to every processing-listener callback in unwrap, so
     * events from one view can be grouped.
     */
    val sessionId = UUID.randomUUID().toString()

    /**
     * Shared by all PlayerItems through their canGoto property; goto does nothing until
     * preparePlayerForNewAd sets it true.
     */
    private var canGoto: Boolean = false

    /* UI */
    internal lateinit var vastViewOverlay: VastViewOverlay

    init {
        layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        )
    }

    override fun onSkip() {
        currentPlayerItem?.skip()
    }

    override fun onClose() {
        currentPlayerItem?.close()
    }

    override fun onGoto(context: VastViewGoToContext) {
        currentPlayerItem?.goto(context)
    }

    /**
     * Resuming also fires the resume tracking event, then the overlay shows the playing state.
     */
    override fun onPlay() {
        currentPlayerItem?.resume()
        vastViewOverlay.isPlaying(true)
    }

    override fun release() {
        currentPlayerItem?.reset()
    }

    /**
     * Suspends until the lazily created meta promise completes; the first call creates it.
     */
    override suspend fun getMeta(): AdMeta = metaPromise.await()

    /**
     * Follows a wrapper chain to its inline ad, downloading and parsing each referenced document
     * and taking its first ad, which may itself be a wrapper. With five chained wrappers, the call
     * at count 5 throws; the catch at count 4 reports the error, hits that wrapper's error URLs
     * and returns null, which passes back up unchanged. Null or any other Ad subtype returns null.
     */
    internal suspend fun unwrap(wrapper: Ad?, nestingCount: Int): Ad.InLine? {
        if (nestingCount >= 5) throw Exception("Vast loading recursion")
        when (wrapper) {
            is Ad.InLine -> {
                settings?.vastProcessingListener?.endProcessingAd(wrapper, sessionId)
                return wrapper
            }
            is Ad.Wrapper -> {
                settings?.vastProcessingListener?.gotWrapperAd(wrapper, sessionId)

                try {
                    val data =
                            NetworkManagerImpl.getData(wrapper.referenceUri, settings?.forceHttps ?: false)
                    val vast = VAST.init(data)
                    val inLine = vast.ads.firstOrNull()
                    if (inLine != null) {
                        inLine += wrapper
                    } else {
                        settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(wrapper, sessionId)
                    }
                    return unwrap(inLine, nestingCount + 1)
                } catch (e: Exception) {
                    settings?.vastProcessingListener?.gotErrorWhileUnwrap(wrapper, e, sessionId)
                    wrapper.errors.forEach { url ->
                        hitUrl(Uri.parse(url))
                    }
                    return null
                }
            }
            else -> return null
        }
    }
    /**
     * Shows the go-to control only for clickable ads on non-TV players, and in that case makes a
     * tap on the player layer call goto with the Fullscreen context. Requires settings to be
     * non-null.
     */
    private fun setClickableAd(isClickable: Boolean) {
        vastViewOverlay.canGoto(if (isClickable) !settings!!.isTvPlayer else false)
        clickableAd = isClickable
        if (isClickable) {
            if (!settings!!.isTvPlayer){
                findViewById<PlayerLayerView>(R.id.player_layer)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            currentPlayerItem?.goto(VastViewGoToContext.Fullscreen)
                        }
                    })
                }

            }

        }
    }

    /**
     * Casts data to VAST, which throws ClassCastException for any other type, and keeps adSettings
     * only when it is a VastSettings. It inflates the player layout into this view and adds the
     * overlay on top, taken from the settings' producer or the SDK default.
     */
    override fun prepare(data: Any?, adSettings: AdSettings) {
        vast = data as VAST

        settings = adSettings as? VastSettings

        LayoutInflater.from(context).inflate(R.layout.view_vast_v, this, true)

        setBackgroundColor(Color.BLACK)

        vastViewOverlay = settings?.vastViewOverlayProducer?.invoke() ?: AdSDKVastViewOverlay(context)

        vastViewOverlay.setActionListener(this)
        this.addView(vastViewOverlay.view)

        // When pods are present, only the second element of each pod is iterated and the plain ads
        // list is ignored.
        adIterator = when {
            vast.pods.isNotEmpty() -> vast.pods.map { it.second }.iterator()
            else -> vast.ads.iterator()
        }
    }

    /**
     * Posts the overlay update to the main dispatcher, so callers can run on other threads.
     */
    internal fun updateCounter(current: Double, total: Double) {
        GlobalScope.launch(Dispatchers.Main) { vastViewOverlay.updateCounter(current, total) }
    }

    // UI Part
    // Playing
    inner class PlayerItem constructor(val ad: Ad.InLine) :
            UserPlayerActions,
            PlayerLayerViewDelegate {
        /**
         * The setters for canClose, canSkip and isLoading store the value at once and post the
         * overlay update to the main dispatcher, so player callbacks on other threads can set
         * them.
         */
        internal var canClose = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) { updateOverlayCanClose(value) }
            }
        internal var canSkip = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) { updateOverlayCanSkip(value) }
            }
        /**
         * Reads the outer view's isClickable, not the backing field. Setting it updates the view's
         * clickability and the overlay together.
         */
        private var interactive: Boolean = false
            get() = this@VASTView.isClickable
            set(value) {
                field = value
                this@VASTView.isClickable = value
                vastViewOverlay.isInteractive(value)
            }
        private var isLoading = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) { updateOverlayIsLoading(value) }
            }
        private var isPlaying = false
        private var lastAdId: String? = null
        val vastView: VASTView get() = this@VASTView
        /**
         * Looked up when the item is constructed, so prepare must already have inflated the
         * layout; if the view is missing, every player call in this item does nothing.
         */
        private val player = findViewById<PlayerLayerView?>(R.id.player_layer)
        /**
         * Media files of the first linear creative whose type is in mediaFileTypes, in document
         * order.
         */
        private val files: Array<MediaFile?>
        val channel = Channel<Boolean>()
        var file: MediaFile? = null

        /**
         * Throws NoSuchElementException when the ad has no linear creative, so construction fails
         * for such ads.
         */
        val creative: Creative.Linear = ad.creatives.filterIsInstance<Creative.Linear>().first()

        /**
         * Activating attaches this item as the player's listener. Deactivating detaches it and
         * pauses the player, so an inactive item receives no callbacks.
         */
        override var isActive = false
            set(value) {
                field = value
                if (value) {
                    player?.listener = this
                } else {
                    player?.listener = null
                    player?.pause()
                }
            }

        init {
            this.files = creative.mediaFiles.filter { it?.type in mediaFileTypes }.toTypedArray()

            isActive = true
        }

        override fun playerIsPlaying(player: PlayerLayerView, isPlaying: Boolean) {
            this.isPlaying = isPlaying
            isLoading = false
        }

        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                // lastAdId makes the custom tracking, impression, start and creativeView pixels
                // fire once per ad, even when ReadyToPlay repeats after buffering; interaction is
                // enabled on every ready state.
                PlayerState.ReadyToPlay -> {
                    if (lastAdId != ad.ID) {
                        lastAdId = ad.ID

                        //all pixels here
                        ad.extensions
                                .mapNotNull { (it as? Extension.CustomTracking)?.value }
                                .plus(ad.impression.mapNotNull(Uri::parse))
                                .forEach {
                                    hitUrl(it)
                                }
                        track(TrackingEvent.EventType.start)
                        track(TrackingEvent.EventType.creativeView)
                    }
                    interactive = true
                }
                PlayerState.Buffering -> {
                    // Buffering while already playing does not bring the loading indicator back.
                    if (!isPlaying) {
                        isLoading = true
                    }
                }
                PlayerState.BufferFinished -> {
                    isLoading = false
                }
                PlayerState.PlayedToTheEnd -> {
                    success()
                }
                PlayerState.Error -> {
                    error()
                }
                else -> {
                }
            }
        }

        /**
         * Hits the error URLs of the view's current item, reports the error in the background,
         * notifies listeners and releases the player.
         */
        fun error() {
            currentPlayerItem?.ad?.errors?.forEach { url -> hitUrl(Uri.parse(url))}
            GlobalScope.launch { errorPlayerItem() }
            multicast(errorListener)
            reset()
        }

        private fun success() {
            track(TrackingEvent.EventType.complete)
            GlobalScope.launch { sendFalse() }
            reset()
        }

        /**
         * Hits each tracking URL of the linear creative whose event type matches; for example,
         * type start fires every start entry.
         */
        fun track(type: TrackingEvent.EventType) {
            creative.trackingEvents.filter { it?.type == type }.mapNotNull {
                Uri.parse(it?.trackUrl)
            }.forEach {
                hitUrl(it)
            }
        }

        /**
         * Resets the per-ad state before playback: the counter goes to 0 of the duration, the
         * flags are cleared, loading is on and the ad is not clickable. It then adds quartile
         * handlers (for a 20 s creative, at 5, 10 and 15 s) and an Always counter handler.
         * Extensions are applied after the defaults, so AdTitle or IsClickable override them, and
         * only then does media selection start playback.
         */
        internal fun preparePlayerForNewAd() {
            updateCounter(0.0, creative.duration)
            player?.pause()
            isActive = true
            canSkip = false
            canClose = false
            isLoading = true
            interactive = false
            isPlaying = false
            canGoto = true

            setClickableAd(false)

            vastViewOverlay.adTitleText(resources.getText(R.string.default_ad_title).toString())

            val handlers = arrayListOf(
                    Once(creative.duration * 0.25, trackFirstQuartileAction()),
                    Once(creative.duration * 0.5, trackMidpointAction()),
                    Once(creative.duration * 0.75, trackThirdQuartileAction()),
                    Always(updateCounterAction())
            )
            player?.pointsHandlers?.addAll(handlers)

            for (extension in ad.extensions) {
                when (extension) {
                    is Extension.LinkTxt -> vastViewOverlay.adLinkText(extension.value)
                    is Extension.AdTitle -> vastViewOverlay.adTitleText(extension.value)
                    is Extension.SkipTime -> {
                        // SkipTime enables skipping and SkipTime2 enables closing once playback
                        // reaches the extension's value, in the same units as the creative
                        // duration.
                        player?.pointsHandlers?.add(Once(extension.value, setCanSkipAction()))
                    }
                    is Extension.SkipTime2 -> {
                        player?.pointsHandlers?.add(Once(extension.value, setCanCloseAction()))
                    }
                    is Extension.FiveSecondPoint -> player?.pointsHandlers?.add(Once(5.0, hitFiveSecondPointUrlAction(extension)))
                    is Extension.IsClickable -> setClickableAd(extension.value)
                    else -> {}
                }
            }
            player?.listener = this
            selectMedia()
        }
        /**
         * Picks the first file with a bitrate below the limit, or else the first file. With
         * bitrates 800 then 400 and a limit of 500 it picks 400. The !! throws when no file
         * matched mediaFileTypes. Playback restarts at position only when the pick differs from
         * the current file.
         */
        private fun selectMedia(position: Double = 0.0, bitrate: Double = Double.MAX_VALUE) {
            val file = files.filterNotNull().filter { it.bitrate < bitrate }.firstOrNull()
                    ?: files.filterNotNull().firstOrNull()!!
            if (this.file != file) {
                player?.playUrl(file.url)
                player?.seek(position)
                this.file = file
            }
        }
        /**
         * Launches on the main dispatcher and returns the Job without waiting.
         */
        fun play() = GlobalScope.launch(Dispatchers.Main) { playPlayerItem() }

        private var canGoto: Boolean
            get() = this@VASTView.canGoto
            set(value) {
                this@VASTView.canGoto = value
            }


        override fun playerBitrateChanged(player: PlayerLayerView, oldBitrate: Double, newBitrate: Double) {}

        override fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double) {}

        override fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double) {}

        override fun resume() {
            track(TrackingEvent.EventType.resume)
            player?.play()
        }

        override fun pause() {
            track(TrackingEvent.EventType.pause)
            player?.pause()
        }

        /**
         * Does nothing until canGoto is set. The Label context also fires AddClick URLs. Every
         * non-through click URL is hit as tracking, then the first through URL opens through
         * ACTION_VIEW. Only when an activity resolves does the item close, if a CloseAct extension
         * is true, or pause otherwise.
         */
        override fun goto(goToContext: VastViewGoToContext) {
            if (!canGoto) {
                return
            }
            if (goToContext == VastViewGoToContext.Label) {
                ad.extensions.filterIsInstance<Extension.AddClick>().forEach {
                    hitUrl(it.value)
                }
            }
            creative.videoClicks.filter { it?.type != VideoClick.ClickType.through }.mapNotNull {
                it?.clickUrl
            }.forEach {
                hitUrl(it)
            }
            val linkURL = creative.videoClicks.firstOrNull {
                it?.type == VideoClick.ClickType.through
            }?.clickUrl
            linkURL?.let {
                Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = it

                    resolveActivity(context.packageManager)?.let {
                        context.startActivity(this)
                        if (ad.extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()?.value
                                        ?: false) {
                            close()
                        } else {
                            pause()
                        }
                    }
                }
            }
        }

        /**
         * Close and skip fire their event, release the player first and then report in the
         * background; skip also hits the SkipAd extension URLs.
         */
        override fun close() {
            track(TrackingEvent.EventType.close)
            reset()
            GlobalScope.launch { closePlayerItem() }
        }

        override fun skip() {
            track(TrackingEvent.EventType.skip)
            ad.extensions.filterIsInstance<Extension.SkipAd>().forEach {
                hitUrl(it.value)
            }
            reset()
            GlobalScope.launch { skipPlayerItem() }
        }

        /**
         * Releases the player without tracking; success, error, close, skip and the view's release
         * all end here.
         */
        override fun reset() {
            player?.pause()
            player?.releasePlayer()
            isPlaying = false
        }
    }

    //    INTERNAL   */


    internal val vastAds: DelayedArray<Ad, Deferred<Ad.InLine?>> by lazy(createVastAds())

    /**
     * Created on first access by VastMetasProvider, which also forces vastAds. Each entry maps one
     * deferred inline ad to its deferred meta.
     */
    internal val vastMetas: DelayedArray<Deferred<Ad.InLine?>, Deferred<AdMeta>> by lazy(VastMetasProvider(this))

    private val metaPromise: Deferred<AdMeta> by lazy(createMetaPromise())

    internal val playAds: DelayedArray<Deferred<Ad.InLine?>, Deferred<Unit?>> by lazy(createPlayAds())

    private val playPromise: Deferred<Unit?> by lazy(createPlayPromise())

    /**
     * Unwraps from nesting level 0 on the default dispatcher and returns a Deferred at once.
     */
    internal fun fetchAdContentAsync(ad: Ad) = GlobalScope.async {unwrap(ad, 0)}

    /*
      hits a tracking or error url
    */
    internal fun hitUrl(url: Uri) = NetworkManagerImpl.touch(url, settings?.forceHttps ?: false)

    /**
     * Suspends until the lazily built play promise completes; repeated calls await the same
     * promise.
     */
    override suspend fun play() {
        playPromise.await()
    }

    /**
     * Losing focus pauses the player and clears the overlay's playing state. Regaining focus does
     * not resume; playback resumes through onPlay.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if (!hasWindowFocus) {
            val player = findViewById<PlayerLayerView?>(R.id.player_layer)
            player?.pause()
            vastViewOverlay.isPlaying(false)
        }

    }
}
