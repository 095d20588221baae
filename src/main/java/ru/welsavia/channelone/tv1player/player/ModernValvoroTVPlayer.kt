/*
 * Runs VAST ad slots around a stream. Each ad type has its own queue of AdViewer objects: the init
 * methods fill it from URL lists, and the tryShow methods drain it one ad at a time. Each show
 * step plays the polled ad on a background coroutine and waits for it to end. It then polls the
 * next ad on the main thread, and the finish step runs once the queue is empty or ads are not
 * allowed. Per-type VastProcessingListener and OverlayTrackingListener objects are attached
 * through initAdSettings. As each creative is processed, started, ended or clicked, they update
 * trackers, heartbeats, the stream player and completion callbacks. Mid-rolls share a time budget:
 * each processed linear creative is subtracted from midRollInsertDuration, and canPlayMidRoll
 * gates playback of the ads that follow.
 */
package ru.welsavia.channelone.tv1player.player

import android.view.ViewGroup
import com.google.android.exoplayer2.ui.PlayerView
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.view.AdSDKVastViewOverlay
import ru.valvoro.ctc_android_adsdk.view.OverlayTrackingListener
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative

/**
 * Extends ValvoroTVPlayer with queue-driven ad slots; parentView supplies the context and
 * container for every ad overlay, and isTvPlayer is forwarded into each ad's settings.
 */
class ModernValvoroTVPlayer(
    adVideoPanel: AdVideoPanel,
    videoPanel: VideoPanel,
    userAgent: String,
    private val parentView: ViewGroup,
    private val isTvPlayer: Boolean,
    mainVideoContainer: PlayerView,
    bufferingPlayerListener: BufferingPlayerListener
) : ValvoroTVPlayer(adVideoPanel, videoPanel, userAgent, mainVideoContainer, bufferingPlayerListener) {

    /**
     * The viewer of the ad slot in progress; it is set before each ad plays and cleared by every
     * finish step, so releaseAdManagers cancels only what is still running.
     */
    private var currentAdViewer: AdViewer? = null

    /**
     * One FIFO per ad type. They are polled on the main thread after each ad and cleared by the
     * init and release methods; poll on an empty queue returns null, which the show methods treat
     * as the end of the slot.
     */
    private val preRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()
    private val midRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()
    private val pauseRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()
    private val postRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()

    /**
     * Set by the mid-roll listener from the remaining budget and read before each mid-roll plays;
     * it is reset to true only in finishPreRollSlot, not when a mid-roll slot ends.
     */
    private var canPlayMidRoll = true

    /**
     * Rebuilds both the pre-roll and post-roll queues, skipping null URLs; the result depends only
     * on pre-rolls. Example: [null, "a"] queues one viewer and returns true, while [null] or a
     * null list returns false.
     */
    override fun initOutOfStreamAdManagers(preRollUrls: List<String?>?, postRollUrls: List<String?>?): Boolean {
        preRollAdViewers.clear()
        val needToPlayOverStream =
            if (preRollUrls != null) {
                var queuedPreRolls = 0
                preRollUrls.forEach { url ->
                    if (url != null) {
                        queuedPreRolls++
                        val adSettings: AdSettings = initAdSettings(AdType.PREROLL)
                        val preRollAdViewer = AdViewer(adSettings, url)
                        preRollAdViewers.add(preRollAdViewer)
                    }
                }
                queuedPreRolls != 0
            } else {
                false
            }
        // Post-roll viewers are queued here but tryShowPostRollSlot never drains them.
        postRollAdViewers.clear()
        if (postRollUrls != null) {
            postRollUrls.forEach { url ->
                if (url != null) {
                    val adSettings: AdSettings = initAdSettings(AdType.POSTROLL)
                    val postRollAdViewer = AdViewer(adSettings, url)
                    postRollAdViewers.add(postRollAdViewer)
                }
            }
        }
        return needToPlayOverStream
    }

    /**
     * Replaces the pause-roll queue, leaving it empty for a null list and skipping null URLs;
     * finishPauseRollSlot calls this again to refill the queue for the next pause.
     */
    override fun initPauseAdManagers(pauseRollUrls: List<String?>?) {
        pauseRollAdViewers.clear()
        if (pauseRollUrls == null) return
        pauseRollUrls.forEach { url ->
            if (url != null) {
                val adSettings = initAdSettings(AdType.PAUSEROLL)
                val pauseRollAdViewer = AdViewer(adSettings, url)
                pauseRollAdViewers.add(pauseRollAdViewer)
            }
        }
    }

    /**
     * Replaces the mid-roll queue in the same way; finishMidRollSlot calls it again so each
     * mid-roll break starts with the full set of URLs from the data source.
     */
    override fun initMidAdManagers(midRollUrls: List<String?>?) {
        midRollAdViewers.clear()
        if (midRollUrls == null) return
        midRollUrls.forEach { url ->
            if (url != null) {
                val adSettings = initAdSettings(AdType.MIDROLL)
                val midRollAdViewer = AdViewer(adSettings, url)
                midRollAdViewers.add(midRollAdViewer)
            }
        }
    }

    /**
     * With no pre-rolls queued, the main video starts directly, without finishPreRollSlot, so no
     * slot completion is tracked and canPlayMidRoll is not reset on that path.
     */
    override fun tryShowPreRollSlot(autoPlaybackStream: Boolean) {
        if (preRollAdViewers.isEmpty()) {
            showMainVideo(autoPlaybackStream, true)
        } else {
            showPreRollIfNeed(preRollAdViewers.poll(), autoPlaybackStream)
        }
    }

    /**
     * One step of the pre-roll chain: a null ad (queue drained) or ads being disallowed ends the
     * slot. isAdsAllowed is checked before every ad, so turning it off stops the remaining ads at
     * the next step.
     */
    private fun showPreRollIfNeed(currentAd: AdViewer?, autoPlaybackStream: Boolean) {
        if (currentAd == null || !isAdsAllowed) {
            finishPreRollSlot(autoPlaybackStream)
            return
        }

        currentAdViewer = currentAd
        // The next poll happens only after join returns, so ads in a slot never overlap. After
        // releaseAdManagers clears the queue, that poll yields null and the chain ends.
        GlobalScope.launch {
            currentAd.playAd().join()
            withContext(Dispatchers.Main) {
                val nextAd = preRollAdViewers.poll()
                showPreRollIfNeed(nextAd, autoPlaybackStream)
            }
        }
    }

    /**
     * Closes the pre-roll slot: it re-opens the mid-roll gate, records slot completion, moves the
     * tracker to its preparing state and clears the ad-playing flag before showing the main video.
     */
    private fun finishPreRollSlot(autoPlaybackStream: Boolean) {
        canPlayMidRoll = true
        currentAdViewer = null
        trackAdSlotComplete(AdType.PREROLL)
        setTrackerToPreparingState()
        mIsAdPlaying = false
        showMainVideo(autoPlaybackStream, true)
    }

    /**
     * Mid-rolls are ignored unless the player is STARTED. The given duration becomes the slot
     * budget, which the listener reduces in milliseconds per linear creative.
     */
    override fun tryShowMidRollSlot(duration: Double) {
        if (state != VideoPlayer.State.STARTED) {
            Loggi.d("Player status is not STARTED. Skip midroll ad block.")
            return
        }

        midRollInsertDuration = duration
        // An empty queue still runs finishMidRollSlot, so heartbeats restart and the stream player
        // is re-enabled even when no ad plays.
        if (midRollAdViewers.isEmpty()) {
            finishMidRollSlot()
        } else {
            showMidRollIfNeed(midRollAdViewers.poll())
        }
    }

    /**
     * Mid-roll chain step: each ad is prepared before the budget gate is read. While
     * canPlayMidRoll is false, each remaining ad is still prepared and then skipped, and the chain
     * keeps polling until the queue is empty.
     */
    private fun showMidRollIfNeed(currentAd: AdViewer?) {
        if (currentAd == null || !isAdsAllowed) {
            finishMidRollSlot()
            return
        }

        currentAdViewer = currentAd

        GlobalScope.launch {
            currentAd.prepareAd().await()
            if (canPlayMidRoll) {
                currentAd.playAd().join()
            } else {
                Loggi.w("MIDROLL duration is $midRollInsertDuration, midroll is skipped")
            }
            withContext(Dispatchers.Main) {
                val nextAd = midRollAdViewers.poll()
                showMidRollIfNeed(nextAd)
            }
        }
    }

    /**
     * Resets the budget to -1.0 and clears the current viewer and playing flag. It then undoes
     * what the mid-roll start callback changed: heartbeats, the tracker state and the disabled
     * stream player. Finally it refills the queue for the next break.
     */
    private fun finishMidRollSlot() {
        midRollInsertDuration = -1.0
        currentAdViewer = null
        mIsAdPlaying = false
        trackAdSlotComplete(AdType.MIDROLL)
        startHeartbeats()
        initMidAdManagers(playerDataSource.midRollUrls)
        setTrackerToMainContentState()
        enableStreamPlayer(true)
    }

    /**
     * Like the other slots, an empty queue goes straight to the finish step, which here also
     * resumes the main video.
     */
    override fun tryShowPauseRollSlot() {
        if (pauseRollAdViewers.isEmpty()) {
            finishPauseRollSlot()
        } else {
            showPauseRollIfNeed(pauseRollAdViewers.poll())
        }
    }

    /**
     * Pause-roll chain step; unlike mid-rolls, ads play without a prepare step or budget check.
     */
    private fun showPauseRollIfNeed(currentAd: AdViewer?) {
        if (currentAd == null || !isAdsAllowed) {
            finishPauseRollSlot()
            return
        }

        currentAdViewer = currentAd
        GlobalScope.launch {
            currentAd.playAd().join()
            withContext(Dispatchers.Main) {
                val nextAd = pauseRollAdViewers.poll()
                showPauseRollIfNeed(nextAd)
            }
        }
    }

    /**
     * Ends the pause-roll slot, re-enabling the stream player disabled by the pause-roll start
     * callback and refilling the queue before showing the main video.
     */
    private fun finishPauseRollSlot() {
        currentAdViewer = null
        mIsAdPlaying = false
        trackAdSlotComplete(AdType.PAUSEROLL)
        startHeartbeats()
        enableStreamPlayer(true)
        initPauseAdManagers(playerDataSource.pauseRollUrls)
        showMainVideo(true, false)
    }

    override fun tryShowPostRollSlot() {
        Loggi.w("Postroll block is not supported")
    }

    /**
     * Clearing every queue makes any running chain poll null and finish; the current viewer is
     * cancelled but the field is left set until a finish step clears it.
     */
    override fun releaseAdManagers() {
        preRollAdViewers.clear()
        midRollAdViewers.clear()
        pauseRollAdViewers.clear()
        postRollAdViewers.clear()
        currentAdViewer?.cancel()
    }

    /**
     * Called once per queued URL. Each AdViewer therefore gets its own overlay, wired to the
     * tracking listener for its ad type, together with the matching VAST processing listener.
     */
    private fun initAdSettings(adType: AdType): AdSettings {
        val overlay = when (adType) {
            AdType.PREROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(preRollVastViewProcessingListener)
            }

            AdType.MIDROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(midRollVastViewProcessingListener)
            }

            AdType.PAUSEROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(pauseRollVastViewProcessingListener)
            }

            AdType.POSTROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(postRollVastViewProcessingListener)
            }
        }

        val vastProcessingListener = when (adType) {
            AdType.PREROLL -> preRollVastProcessingListener
            AdType.MIDROLL -> midRollVastProcessingListener
            AdType.PAUSEROLL -> pauseRollVastProcessingListener
            AdType.POSTROLL -> postRollVastProcessingListener
        }

        // The container and context are passed as functions, and vastViewOverlayProducer always
        // returns the single overlay built above.
        return ComplexSettings(
            ::parentView,
            { parentView.context },
            vastViewOverlayProducer = { overlay },
            isTvPlayer = isTvPlayer,
            vastProcessingListener = vastProcessingListener
        )
    }

    /**
     * Pre-roll callbacks from the ad SDK. When the player is already released, startPlayingAd
     * clears every queue instead of tracking, so the chain ends at its next poll.
     */
    private val preRollVastProcessingListener = object : VastProcessingListener {

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            if (isPlayerReleased) {
                releaseAdManagers()
                return
            }
            Loggi.w("PREROLL $ad is start playing")
            trackCreativeStart(AdType.PREROLL)
            setTrackerToAdState()
            completionCallbacksListener.onPreRollStarted(ad.ID)
            trackFirstPlayOrAdIfNeed()
            // The TNS heartbeat runs during pre-rolls only when the data source enables it for
            // ads.
            if (playerDataSource.isEnableTnsHeartbeatDuringAds) {
                startHeartbeatTns()
            }
            mIsAdPlaying = true
        }

        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PREROLL $ad playing is finished")
            trackCreativeEnd(AdType.PREROLL)
            completionCallbacksListener.onPreRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PREROLL $ad processing is finished")
            trackCreativeRequest(AdType.PREROLL)
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("PREROLL $ad has wrapper")
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("PREROLL $ad has wrapping error")
            trackCreativeError(AdType.PREROLL, error)
            completionCallbacksListener.onPreRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("PREROLL wrapper $ad has nobanner")
        }
    }

    /**
     * Mid-roll start ends main-content tracking and stops the main heartbeat, and the TNS
     * heartbeat unless it is enabled for ads. It also disables the stream player;
     * finishMidRollSlot undoes all of this.
     */
    private val midRollVastProcessingListener = object : VastProcessingListener {
        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            if (isPlayerReleased) {
                releaseAdManagers()
                return
            }

            Loggi.w("MIDROLL $ad is start playing")
            ifNeedTrackMainContentEnd()
            mIsAdPlaying = true
            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
            stopHeartbeat()
            disableStreamPlayer(true)
            trackCreativeStart(AdType.MIDROLL)
            setTrackerToAdState()
            completionCallbacksListener.onMidRollStarted(ad.ID)
        }

        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("MIDROLL $ad playing is finished")
            completionCallbacksListener.onMidRollCompleted()
            trackCreativeEnd(AdType.MIDROLL)
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("MIDROLL $ad processing is finished")
            trackCreativeRequest(AdType.MIDROLL)

            // Each linear creative uses up part of the remaining mid-roll slot (in milliseconds)
            ad.creatives.forEach { creative ->
                if (creative is Creative.Linear) {
                    midRollInsertDuration -= creative.duration * 1000
                }
            }

            // Example: with a 30000 ms budget, an ad with a 12.5 s linear creative leaves 17500
            // and keeps the gate open. A following 20 s creative leaves -2500 and closes it. An ad
            // with no linear creatives leaves the budget unchanged.
            canPlayMidRoll = midRollInsertDuration > 0
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("MIDROLL $ad has wrapper")
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("MIDROLL $ad has wrapping error")
            completionCallbacksListener.onMidRollError()
            trackCreativeError(AdType.MIDROLL, error)
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("MIDROLL wrapper $ad has nobanner")
        }
    }

    /**
     * Pause-roll start disables the stream player and stops the TNS heartbeat unless it is enabled
     * for ads; finishPauseRollSlot re-enables the player and restarts heartbeats.
     */
    private val pauseRollVastProcessingListener = object : VastProcessingListener {

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            if (isPlayerReleased) {
                releaseAdManagers()
                return
            }
            Loggi.w("PAUSEROLL ad $ad is start playing")
            mIsAdPlaying = true
            trackCreativeStart(AdType.PAUSEROLL)
            setTrackerToAdState()
            completionCallbacksListener.onPauseRollStarted(ad.ID)
            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
            disableStreamPlayer(true)
        }

        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad playing is finished")
            trackCreativeEnd(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad processing is finished")
            trackCreativeRequest(AdType.PAUSEROLL)
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad has wrapper")
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("PAUSEROLL $ad has wrapping error")
            trackCreativeError(AdType.PAUSEROLL, error)
            completionCallbacksListener.onPauseRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("PAUSEROLL $ad wrapper has nobanner")
        }
    }

    /**
     * Post-roll callbacks only track and notify; they do not touch heartbeats or the stream
     * player.
     */
    private val postRollVastProcessingListener = object : VastProcessingListener {

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad is start playing")
            mIsAdPlaying = true
            trackCreativeStart(AdType.POSTROLL)
            setTrackerToAdState()
            completionCallbacksListener.onPostRollStarted(ad.ID)
        }

        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad playing is finished")
            trackCreativeEnd(AdType.POSTROLL)
            completionCallbacksListener.onPostRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad processing is finished")
            trackCreativeRequest(AdType.POSTROLL)
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad has wrapper")
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad has wrapping error")
            trackCreativeError(AdType.POSTROLL, error)
            completionCallbacksListener.onPostRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad wrapper has nobanner")
        }
    }

    /**
     * Overlay clicks for pre-rolls: skip and close are both counted as a creative skip. A go-to
     * click is counted as an advert click and reported as a pause; play is only logged.
     */
    private val preRollVastViewProcessingListener = object : OverlayTrackingListener {

        override fun trackOnPlay() {
            Loggi.d("Click on play PREROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)
        }

        override fun trackGoTo() {
            Loggi.d("Click on PREROLL advert")
            trackAdvertClick(AdType.PREROLL)
            completionCallbacksListener.onPreRollPaused()
        }

        override fun trackOnClose() {
            Loggi.d("Click on close PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)
        }
    }

    /**
     * Same overlay click mapping as for pre-rolls, reported through the mid-roll trackers and
     * callbacks.
     */
    private val midRollVastViewProcessingListener = object : OverlayTrackingListener {

        override fun trackOnPlay() {
            Loggi.d("Click on play MIDROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)
        }

        override fun trackGoTo() {
            Loggi.d("Click on MIDROLL advert")
            trackAdvertClick(AdType.MIDROLL)
            completionCallbacksListener.onMidRollPaused()
        }

        override fun trackOnClose() {
            Loggi.d("Click on close MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)
        }
    }

    /**
     * Same overlay click mapping, reported through the pause-roll trackers and callbacks.
     */
    private val pauseRollVastViewProcessingListener = object : OverlayTrackingListener {

        override fun trackOnPlay() {
            Loggi.d("Click on play PAUSEROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)
        }

        override fun trackGoTo() {
            Loggi.d("Click on PAUSEROLL advert")
            trackAdvertClick(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollPaused()
        }

        override fun trackOnClose() {
            Loggi.d("Click on close PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)
        }
    }

    /**
     * Same overlay click mapping for post-roll overlays, which are built for queued post-roll
     * viewers even though that slot is never played here.
     */
    private val postRollVastViewProcessingListener = object : OverlayTrackingListener {

        override fun trackOnPlay() {
            Loggi.d("Click on play POSTROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip POSTROLL advert")
            trackCreativeSkip(AdType.POSTROLL)
        }

        override fun trackGoTo() {
            Loggi.d("Click on POSTROLL advert")
            trackAdvertClick(AdType.POSTROLL)
            completionCallbacksListener.onPostRollPaused()
        }

        override fun trackOnClose() {
            Loggi.d("Click on close POSTROLL advert")
            trackCreativeSkip(AdType.POSTROLL)
        }
    }
}
