/*
 * Ties ad playback to a player's lifecycle. It registers as the player's listener and registers
 * the player as its own listener. initialize decodes an ad model from JSON and turns every
 * mid-roll and content-roll point into a time token. Player events then start pre-, pause- or
 * post-rolls in GlobalScope, and those events do nothing until initialize has stored the model.
 * Each roll replaces the previous RollAds, awaits its first ad check, and blocks the player behind
 * a loading overlay while the viewers play. The overlay container, the current roll and the model
 * are shared mutable state across these coroutines.
 */
package ru.valvoro.ctc_android_adsdk

import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pro.sollarex.kodable.core.types.kodablePath
import pro.sollarex.kodable.core.utils.dekode
import ru.valvoro.core.DelayedArray
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.delayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdLoadingOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.view.OncePrecise
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.AdControllerListener
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener
import ru.valvoro.interfaces.adstate.NoBannerAdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.BasicRollDescription
import ru.valvoro.models.DomainAdModel
import ru.valvoro.models.HssAdModel
import ru.valvoro.models.RollType
import ru.valvoro.models.SirenAdModel
import ru.valvoro.models.kodable

internal class VideoAdsControllerImpl(private val player: Player, adSettings: AdSettings)
    : PlayerListener, AdController {

    var adSettings: AdSettings = adSettings

    private var model: DomainAdModel? = null
    private var rollAd: RollAds? = null
    private val listeners = MulticastDelegate<AdControllerListener>()
    /**
     * Random per controller and appended as the "pr" query parameter to every ad URL of every
     * roll, while "eid1" changes per roll.
     */
    val prValue: UInt = Random.nextUInt()
    /**
     * Filled by initialize and fed the playback position on each playerPlayed call.
     */
    private val timeTokens = mutableListOf<TrackAction>()

    private var adRollViewContainer: FrameLayout? = null
    private var adLoadingOverlay: AdLoadingOverlay? = null

    init {
        // The two-way registration lets player events reach this controller and lets
        // onAdControllerReady and other controller callbacks reach the player.
        player.listeners.addDelegate(this)
        listeners.addDelegate(player)
    }

    override fun playerPlayed(timeFromStart: Double) {
        timeTokens.process(timeFromStart)
    }

    override fun playerWillStartPlaying() {
        // Only the preroll passes forceBlock, so the player is held and the loader shown even
        // before the ad check finishes.
        model?.let { playBasicRoll(RollType.preroll, it.preRoll, true) }
    }

    override fun playerWillPause() {
        model?.let { playBasicRoll(RollType.prepauseroll, it.prePauseRoll, false) }
    }

    override fun playerWillContinue() {
        model?.let { playBasicRoll(RollType.pauseroll, it.pauseRoll, false) }
    }

    override fun playerDidEndPlaying() {
        model?.let { playBasicRoll(RollType.postroll, it.postRoll, false) }
    }

    override fun cancel() {
        rollAd?.apply { cancel() }
    }

    override fun refresh() {
        rollAd?.let { roll ->
            roll.restoreState()
        }
    }

    @Throws(Exception::class)
    override fun initialize(initData: Any, jsonPath: String?) {
        // A ByteArray is decoded as UTF-8 text. Any other type is rejected before the model or
        // tokens change.
        val adModel = when (initData) {
            is String -> getAdModel(initData, jsonPath)
            is ByteArray -> getAdModel(String(initData), jsonPath)
            else -> throw UnsupportedOperationException()
        }

        with(adModel){
            // Each point gets its own OncePrecise token with a 1.0 argument, and its action
            // replays that point's URLs under the roll's shared limit.
            timeTokens += midRoll.rollData
                    .map { OncePrecise(it.point, 1.0) { playPointedRoll(RollType.midroll, it.preparedUrls, it.promoUrl, midRoll.limit) } }

            timeTokens += contentRoll.rollData
                    .map { OncePrecise(it.point, 1.0) { playPointedRoll(RollType.contentroll, it.preparedUrls, it.promoUrl, contentRoll.limit) } }

            // Times are concatenated, not sorted: mid points 300 and 600 with content point 120
            // give 300, 600, 120.
            listeners { listener ->
                val midTimes = midRoll.rollData.map { it.point }
                val contentTimes = contentRoll.rollData.map { it.point }

                listener.onAdControllerReady(this@VideoAdsControllerImpl, midTimes + contentTimes)
            }

            // The model is assigned last, so the player hooks above ignore events until decoding
            // and token setup have succeeded.
            model = this
        }
    }

    private fun getAdModel(initString: String, jsonPath: String?) : DomainAdModel {
        // Siren decoding is tried first. Any exception falls back to Hss, and if Hss also fails
        // its exception propagates out of initialize.
        return try {
            SirenAdModel::class.kodable()
                    .dekode(initString, jsonPath?.let { kodablePath(it) })
                    .toDomainModel()
        } catch (e: Exception) {
            HssAdModel::class.kodable()
                    .dekode(initString, jsonPath?.let { kodablePath(it) })
                    .toDomainModel()
        }
    }

    private fun playBasicRoll(rollType: RollType, rollDescription: BasicRollDescription, forceBlock: Boolean) {
        GlobalScope.launch {
            playRollType(rollDescription.rollData.urls, rollType, rollDescription.rollData.promoUrl, rollDescription.limit, forceBlock)
        }
    }

    internal fun playPointedRoll(rollType: RollType, urls: List<String>, promoUrl: String?, limit: Int) {
        GlobalScope.launch {
            playRollType(urls, rollType, promoUrl, limit, false)
        }
    }

    internal suspend fun showLoader() {
        // Makes the call idempotent: playRollType and playConcreteRollType may both call it for
        // one roll, and the second call is skipped.
        if (adRollViewContainer != null) return

        val container = adSettings.inlineView()
        val context = container.context ?: return

        // A custom overlay exists only for VastSettings with a producer. Otherwise the default
        // loading layout is inflated below.
        adLoadingOverlay = (adSettings as? VastSettings)?.adLoadingOverlayProducer?.invoke()

        withContext(Dispatchers.Main) {
            adRollViewContainer = FrameLayout(context)
            adRollViewContainer?.setBackgroundColor(Color.BLACK)
            val loadingView = adLoadingOverlay?.view ?: LayoutInflater.from(context).inflate(R.layout.view_loading_v, container, false)
            adRollViewContainer?.addView(loadingView)
            container.addView(adRollViewContainer)

            adLoadingOverlay?.startLoadingAnimation()
        }
    }

    internal suspend fun hideLoader() {
        // Makes a repeated hide a no-op, as when playConcreteRollType has already hidden the
        // loader before the finally block in playRollType runs.
        if (adRollViewContainer == null) return

        withContext(Dispatchers.Main) {
            (adRollViewContainer?.parent as? ViewGroup)?.removeView(adRollViewContainer)

            adLoadingOverlay?.endLoadingAnimation()
        }

        adRollViewContainer = null
    }

    internal suspend fun playRollType(urls: List<String>, rollType: RollType, promoUrl: String?, limit: Int, forceBlock: Boolean) {
        if (!rollHasContent(urls, promoUrl)) return

        // The finally block undoes this blocking even when playback throws or the coroutine is
        // cancelled.
        if (forceBlock) {
            player.setCanPlay(false)
            showLoader()
        }

        try {
            playConcreteRollType(urls, rollType, promoUrl, limit)
        } finally {
            if (forceBlock) {
                hideLoader()
                player.setCanPlay(true)
            }
        }
    }

    private fun rollHasContent(urls: List<String>, promoUrl: String?): Boolean {
        // The promo URL " " with URLs "" and "  " gives false, so no loader, block or RollAds is
        // created.
        return (promoUrl != null && promoUrl.isNotBlank()) ||
                urls.any { it.isNotBlank() }
    }

    internal suspend fun playConcreteRollType(urls: List<String>, rollType: RollType, promoUrl: String?, limit: Int) {
        // Only one roll is active at a time: a new roll cancels the previous one, and cancel and
        // refresh act on whichever was stored last.
        rollAd?.cancel()

        val ad = RollAds(urls, rollType, promoUrl, limit, adSettings)
        rollAd = ad

        val adMeta = ad.check.await()
        // With no banner the player is left untouched and the roll ends here.
        if (adMeta is NoBannerAdMeta) return

        player.setCanPlay(false)

        showLoader()

        // Waits for the whole chain of viewers and any promo before the player is released.
        ad.playAsync().join()

        hideLoader()
        player.setCanPlay(true)
    }

    inner class RollAds(val urls: List<String>, val rollType: RollType, val promoUrl: String?,
                        val limit: Int, val settings: AdSettings) {

        var currentViewer: AdViewer? = null
        /**
         * A new random value per roll, appended as "eid1" next to the controller's "pr" value and
         * the custom parameters.
         */
        val eid1Value: UInt = Random.nextUInt()

        internal val viewers: DelayedArray<Triple<AdViewer, Int, String>, Triple<AdViewer, Int, String>> by lazy {
            // Only empty strings are dropped, so indices passed to adLoadingCallback count
            // positions after filtering.
            val modified = urls
                    .filter { it.isNotEmpty() }
                    .map {
                        val builder = Uri.parse(it).buildUpon()
                        builder.appendQueryParameter("eid1", eid1Value.toString())
                        builder.appendQueryParameter("pr", prValue.toString())

                        settings.customQueryParams()
                                .forEach { (key, value) ->
                                    builder.appendQueryParameter(key, value)
                                }

                        builder.build().toString()
                    }

            modified
                    .mapIndexed { index, url -> Triple(AdViewer(settings, url), index, url) }
                    .delayed
                    .map {
                        // Reports the roll type, the index and the final tagged URL for each
                        // viewer as the delayed mapping reaches it.
                        settings.adLoadingCallback?.invoke(rollType, it.second, it.third)
                        it
                    }
        }
        internal val checkers by lazy { viewers.map { it.first.prepareAd() } }
        internal val players by lazy {
            viewers.map {
                val viewer = it.first
                // Reassigned as each element is mapped, so cancel and restoreState reach the most
                // recently mapped viewer.
                currentViewer = it.first
                GlobalScope.async {
                    val prepared = viewer.prepareAd()
                    val played = viewer.playAd()
                    Pair(
                            prepared.await(), played.await()
                    )
                }
            }
        }

        /**
         * The predicate treats NoBannerAdMeta as the case for moving on to the next viewer's
         * check.
         */
        val check by lazy { checkers.pipeAsync { it is NoBannerAdMeta } }
        private val playDeferred by lazy { GlobalScope.async {
            val firstAd = check.await()
            var counter = 0
            // Exclusivity is decided by the first checked ad only and also decides whether the
            // promo plays.
            val isExclusive = (firstAd as? VastAdMeta)?.isExclusive() ?: false
            players
                    .pipeAsync {
                        when (it.first) {
                            is NoBannerAdMeta -> true
                            else -> {
                                // Counts only ads with a banner. With limit 2 and no exclusivity,
                                // the first ad gives true and the second gives false; an exclusive
                                // first ad gives false at once.
                                counter++
                                !(isExclusive && counter == 1 || counter >= limit) // stop after an exclusive ad or once the limit is reached
                            }
                        }
                    }
                    .await()

            // The promo plays after the chain only for an exclusive first ad and a non-null
            // promoUrl.
            promoUrl
                    .takeIf { _ -> isExclusive }
                    ?.let { url -> AdViewer(settings, url).playAd().await() }
        }
    }

        fun cancel() {
            // Stops the check, the visible viewer and the playback chain, which makes the join in
            // playConcreteRollType end.
            check.cancel()
            currentViewer?.cancel()
            playDeferred.cancel()
        }
        fun playAsync(): Deferred<Unit?> {
            return playDeferred
        }
        fun restoreState(): Unit? {
            // Returns null when no viewer has been mapped yet.
            return currentViewer?.restoreAd()
        }
    }
}
