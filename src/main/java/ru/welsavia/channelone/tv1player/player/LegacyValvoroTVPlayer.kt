/*
 * Runs the four advertising slots of a player (pre-roll, mid-roll, pause-roll and post-roll)
 * around the main video. Each slot keeps a list of ad placeholders, one per URL, built by an
 * AdManager, plus an index into that list. A tryShow…Slot method either shows the ad at the
 * current index or starts the slot's manager. The manager's loaded or error callbacks then show
 * that ad through a new AdVideoPanelPresenter, or step on through a next…IfNeed method. Presenter
 * callbacks (completion, skip, error, close on click-through) move the index, and once it reaches
 * the list's end a finish…Slot method reports the slot and resets tracking. Pre-roll and post-roll
 * share one manager, while the mid-roll and pause-roll managers are rebuilt after every break so
 * each break starts again at index 0.
 */
package ru.welsavia.channelone.tv1player.player

import android.util.Log

import com.google.android.exoplayer2.ui.PlayerView

import ru.welsavia.admodule.Ad
import ru.welsavia.admodule.AdCloseEnum
import ru.welsavia.admodule.AdManager
import ru.welsavia.admodule.AdManagerListener
import ru.welsavia.admodule.AdRequestListener
import ru.welsavia.admodule.NoBanner
import ru.welsavia.admodule.VideoAdInfo
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.exceptions.WrongAdPositionException
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.VolumeState
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Passes all constructor arguments straight to ValvoroTVPlayer and supplies its ad hooks: manager
 * setup, release, and the four tryShow…Slot entry points.
 */
class LegacyValvoroTVPlayer(
    adVideoPanel: AdVideoPanel,
    videoPanel: VideoPanel,
    userAgent: String,
    mainVideoContainer: PlayerView,
    bufferingPlayerListener: BufferingPlayerListener
) : ValvoroTVPlayer(
    adVideoPanel, videoPanel, userAgent, mainVideoContainer, bufferingPlayerListener
) {

    companion object {
        private const val TAG = "LegacyValvoroTVPlayer"
    }
    // preroll
    private var mAdPreRolls: MutableList<Ad?>? = null
    /**
     * Shared by pre-roll and post-roll. initOutOfStreamAdManagers fills it with placeholders for
     * both placement types, so its load callbacks must tell the two apart by placementType.
     */
    private var mAdManager: AdManager? = null
    /**
     * Set when a pre-roll or post-roll slot starts mAdManager; releaseAdManagers calls stop() only
     * while this is true.
     */
    private var mAdManagerWasStarted = false
    /**
     * Index into mAdPreRolls of the ad being loaded or shown. Completion, skip, error, close on
     * click, no-banner and invalid ads all advance it; only initDefaultValues sets it back to 0.
     */
    private var mPreRollPosition = 0

    // mid roll
    private var mAdMidRolls: MutableList<Ad?>? = null
    /**
     * Rebuilt by finishMidRollSlot after every break, so each break starts with a manager that has
     * not been started.
     */
    private var mAdMidRollManager: AdManager? = null
    /**
     * Recorded only inside the let block in tryShowMidRollSlot, so it stays false while the
     * manager is null. Nothing in this class clears it.
     */
    private var mAdMidRollManagerWasStarted = false
    /**
     * Index of the current mid-roll; finishMidRollSlot sets it back to 0 once a break ends.
     */
    private var mMidRollPosition = 0

    // pause roll
    private var mAdPauseRolls: MutableList<Ad?>? = null
    /**
     * Rebuilt by finishPauseRollSlot at the end of each pause break.
     */
    private var mAdPauseRollManager: AdManager? = null
    private var mAdPauseRollManagerWasStarted = false
    /**
     * Index of the current pause-roll; finishPauseRollSlot sets it back to 0.
     */
    private var mPauseRollPosition = 0

    // post roll
    private var mPostRollPosition = 0
    /**
     * Placeholders for post-rolls, built on mAdManager together with the pre-rolls, so they are
     * loaded and released with that same manager.
     */
    private var mAdPostRolls: MutableList<Ad?>? = null

    /**
     * All four roll positions are reset to 0.
     */
    override fun initDefaultValues() {
        // The base class defaults are set first, and then the per-slot indexes, so a new item
        // starts every list at 0.
        super.initDefaultValues()
        mPreRollPosition = 0
        mPostRollPosition = 0
        mPauseRollPosition = 0
        mMidRollPosition = 0
    }

    /**
     * Creates a new shared manager on each call; any earlier one is replaced without stop(). For
     * each list that is not null, it clears that list and refills it with one placeholder per URL.
     * Returns true if at least one list was given, even an empty one. Example: preRollUrls = []
     * and postRollUrls = null gives true with mAdPreRolls empty, so tryShowPreRollSlot goes
     * straight to the main video.
     */
    override fun initOutOfStreamAdManagers(
        preRollUrls: List<String>?,
        postRollUrls: List<String>?
    ): Boolean {
        var success = false
        // The manager is built even when both URL lists are null.
        mAdManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies, playerDataSource.adfoxGetIdUrl,
            mUserAgent
        )
        preRollUrls?.also {
            // The list object is created once and then reused. clear() drops the placeholders made
            // on the previous manager before new ones are added.
            if (mAdPreRolls == null) {
                mAdPreRolls = ArrayList()
            }
            mAdPreRolls?.clear()
            for (url in preRollUrls) {
                // Placeholders are added in URL order, so mPreRollPosition N refers to the Nth
                // URL. Elements are Ad?, and isAdValid rejects a null one.
                mAdPreRolls?.add(mAdManager?.addNewEmptyAd(Ad.AD_PLACEMENT_TYPE_PREROLL, url))
            }
            success = true
        }
        postRollUrls?.also {
            if (mAdPostRolls == null) {
                mAdPostRolls = ArrayList()
            }
            mAdPostRolls?.clear()
            // Post-roll placeholders go on the same manager as the pre-rolls, so they are loaded
            // and released with them.
            for (url in it) {
                mAdPostRolls?.add(mAdManager?.addNewEmptyAd(Ad.AD_PLACEMENT_TYPE_POSTROLL, url))
            }
            success = true
        }
        return success
    }
    /**
     * Same pattern as the pre-roll setup, on a separate manager. With null pauseRollUrls the
     * manager is still replaced, and mAdPauseRolls keeps whatever it held before.
     */
    override fun initPauseAdManagers(pauseRollUrls: List<String>?) {
        mAdPauseRollManager = AdManager(
            ValvoroSDK.getInstance(), playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )
        pauseRollUrls?.also {
            if (mAdPauseRolls == null) {
                mAdPauseRolls = ArrayList()
            }
            mAdPauseRolls?.clear()
            for (url in it) {
                mAdPauseRolls?.add(mAdPauseRollManager?.addNewEmptyAd(Ad.AD_PLACEMENT_TYPE_PAUSEROLL, url))
            }
        }
    }
    /**
     * Builds the mid-roll manager and list. finishMidRollSlot calls this again with the current
     * item's URLs after every break.
     */
    override fun initMidAdManagers(midRollUrls: List<String>?) {
        // midroll
        mAdMidRollManager = AdManager(
            ValvoroSDK.getInstance(), playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )
        midRollUrls?.also {
            if (mAdMidRolls == null) {
                mAdMidRolls = ArrayList()
            }
            mAdMidRolls?.clear()
            for (url in it) {
                mAdMidRolls?.add(mAdMidRollManager?.addNewEmptyAd(Ad.AD_PLACEMENT_TYPE_MIDROLL, url))
            }
        }
    }

    /**
     * Stops only the managers whose start was recorded, then drops all three references. The ad
     * lists, indexes and started flags are left as they are.
     */
    override fun releaseAdManagers() {
        if (mAdManagerWasStarted) {
            mAdManager?.stop()
        }
        if (mAdPauseRollManagerWasStarted) {
            mAdPauseRollManager?.stop()
        }
        if (mAdMidRollManagerWasStarted) {
            mAdMidRollManager?.stop()
        }
        mAdManager = null
        mAdPauseRollManager = null
        mAdMidRollManager = null
    }

    /**
     * Entry point for the pre-roll slot. Under RESTRICTION the slot is closed and the main video
     * starts with autoplay forced on, whatever the argument says. With no placeholders, or no
     * manager, the main video is shown at once. Otherwise the shared manager is started, and its
     * callbacks drive the chain through showPreRoll and nextPreRollIfNeed.
     */
    override fun tryShowPreRollSlot(autoPlaybackStream: Boolean) {
        Loggi.d("ADVERT", "Try to show pre roll.")
        if (state === VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Pre roll block is dropped.")
            finishPreRollSlot(true)
            return
        }
        if (mAdPreRolls != null && mAdPreRolls!!.size != 0) {
            if (mAdManager == null) {
                showMainVideo(autoPlaybackStream, false)
            } else {
                // The listener handles both placement types, because mAdManager also holds the
                // post-roll placeholders.
                mAdManager?.start(object : AdManagerListener {
                    override fun onAdLoaded(ad: Ad) {
                        // Only VideoAdInfo ads are played; NoBanner means the server returned no
                        // ad for that placeholder, so the chain moves on.
                        if (ad.info is VideoAdInfo) {
                            if (ad.placementType == Ad.AD_PLACEMENT_TYPE_PREROLL) {
                                mAdVideoPanel.show()
                                mAdVideoPanel.showLoading()
                                showPreRoll(autoPlaybackStream)
                            }
                            // A loaded post-roll is shown here only after the main video has
                            // ended; otherwise nothing happens until tryShowPostRollSlot later
                            // calls showPostRoll directly.
                            if (ad.placementType == Ad.AD_PLACEMENT_TYPE_POSTROLL && mMainVideoPlaybackCompleted) {
                                mAdVideoPanel.show()
                                mAdVideoPanel.showLoading()
                                showPostRoll()
                            }
                        } else if (ad.info is NoBanner) {
                            Loggi.w(ad.placementType.toString() + " ad is nobanner")
                            // A no-banner pre-roll moves to the next pre-roll. A no-banner
                            // post-roll moves its chain on only when the main video has finished.
                            if (ad.placementType != Ad.AD_PLACEMENT_TYPE_POSTROLL) nextPreRollIfNeed(autoPlaybackStream) else if (mMainVideoPlaybackCompleted) nextPostRollIfNeed()
                        }
                    }

                    override fun onAdError(ad: Ad, t: Throwable) {
                        // Errors from this shared manager are counted as pre-roll errors unless
                        // the placement type is 882 (post-roll). A post-roll moves its own chain
                        // on once the main video has finished, as a loaded one is shown only then.
                        val adType =
                        if (ad.placementType == Ad.AD_PLACEMENT_TYPE_POSTROLL)
                            AdType.POSTROLL
                        else
                            AdType.PREROLL
                        trackCreativeError(adType, t)
                        if (ad.placementType != Ad.AD_PLACEMENT_TYPE_POSTROLL) nextPreRollIfNeed(autoPlaybackStream) else if (mMainVideoPlaybackCompleted) nextPostRollIfNeed()
                    }
                }, object : AdRequestListener {
                    override fun onVastRequested() {
                        // Every request from this shared manager is tracked as a pre-roll request,
                        // including those made for post-roll placeholders.
                        trackCreativeRequest(AdType.PREROLL)
                    }
                })
            }
            // Set in both branches, so it is also true when mAdManager was null; releaseAdManagers
            // then calls stop() through a null-safe call.
            mAdManagerWasStarted = true
        } else {
            showMainVideo(autoPlaybackStream, false)
        }
    }

    /**
     * Skips the current pre-roll. Example with two placeholders: index 0 gives no banner, the
     * index becomes 1, and since 1 < 2 (and ads are allowed) the next ad is loaded. Another
     * failure makes it 2, which ends the slot. isAdsAllowed() returning false also ends the slot
     * early.
     */
    private fun nextPreRollIfNeed(autoPlaybackMainVideo: Boolean) {
        mAdVideoPanel.hideLoading()
        mPreRollPosition++
        if (mPreRollPosition < (mAdPreRolls?.size ?: 0) && isAdsAllowed()) {
            mAdManager?.loadNextAd()
        } else {
            finishPreRollSlot(autoPlaybackMainVideo)
        }
    }

    /**
     * Closes the slot in a fixed order: slot-complete tracking, tracker back to preparing, main
     * video shown, then the ad-playing flag cleared.
     */
    private fun finishPreRollSlot(autoPlayback: Boolean) {
        trackAdSlotComplete(AdType.PREROLL)
        setTrackerToPreparingState()
        showMainVideo(autoPlayback, true)
        mIsAdPlaying = false
    }

    /**
     * Plays the pre-roll at mPreRollPosition. The base flag mMainVideoPlaybackCompleted is cleared
     * first, so a post-roll loaded meanwhile by the shared manager is held back until the main
     * video ends.
     */
    private fun showPreRoll(autoPlaybackMainVideo: Boolean) {
        mMainVideoPlaybackCompleted = false
        Loggi.d(TAG, "show pre-roll: $mPreRollPosition")
        // An out-of-range position gives null here, and the else branch below then shows the
        // main video.
        val currentAd = mAdPreRolls?.getOrNull(mPreRollPosition)
        // A valid index is required; otherwise an error is reported and tracked, and the main
        // video starts without the slot-finish steps.
        if (mAdPreRolls != null && mPreRollPosition < (mAdPreRolls?.size ?: 0)) {
            // An invalid placeholder (null, no info, or not a video) is skipped through
            // nextPreRollIfNeed, which may load the next one or end the slot.
            if (!isAdValid(currentAd, mPreRollPosition, Ad.AD_PLACEMENT_TYPE_PREROLL)) {
                nextPreRollIfNeed(autoPlaybackMainVideo)
                return
            }
            // Each ad gets a new presenter, stored in the inherited field that the callbacks below
            // use to pause or stop it.
            adVideoPanelPresenter = AdVideoPanelPresenter(
                ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
            )
            ifNeedTrackMainContentEnd()
            adVideoPanelPresenter.start(
                ValvoroSDK.getInstance(), currentAd, playerDataSource.drmInfo,
                object : AdVideoPanelPresenter.AdCallbacksListener {
                    override fun onStart() {
                        // Tracking order: first-play bookkeeping, creative start, then the tracker
                        // switches to ad state.
                        trackFirstPlayOrAdIfNeed()
                        trackCreativeStart(AdType.PREROLL)
                        setTrackerToAdState()
                        // If the player view is hidden when the ad starts, it is paused at once.
                        if (isPlayerHidden) {
                            adVideoPanelPresenter?.pause()
                        }
                        // isAdValid has already required VideoAdInfo for this placeholder, so the
                        // cast matches what was checked.
                        val info = currentAd?.info as VideoAdInfo
                        mIsAdPlaying = true
                        completionCallbacksListener.onPreRollStarted(info.id)
                        mAdVideoPanel.show()
                        // The label receives the list size and the zero-based index of the ad now
                        // playing.
                        mAdVideoPanel.showAdvertLabel(
                            mAdPreRolls?.size ?: 0, mPreRollPosition
                        )
                        mAdVideoPanel.hideLoading()
                        // Heartbeat is stopped during ads unless the data source allows it.
                        if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                            stopHeartbeatTns()
                        }
                    }

                    // Closing on click counts as finishing the ad: the index moves, and after the
                    // last ad the presenter is stopped, completion is reported, muted volume is
                    // turned back on, and the slot closes with autoplay on. When more ads remain,
                    // only the index moves here. Without close, the ad is paused. The URL is
                    // forwarded in both cases.
                    override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                        trackAdvertClick(AdType.PREROLL)
                        if (closeAct === AdCloseEnum.YES) {
                            mPreRollPosition++
                            if (mPreRollPosition >= mAdPreRolls!!.size) {
                                adVideoPanelPresenter.stop()
                                completionCallbacksListener.onPreRollCompleted()
                                // A slot ending with volume muted turns sound back on for the main
                                // video.
                                if (volumeState === VolumeState.MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishPreRollSlot(true)
                            }
                        } else {
                            adVideoPanelPresenter.pause()
                            completionCallbacksListener.onPreRollPaused()
                        }
                        completionCallbacksListener.onClickThrough(url)
                    }

                    override fun updateMuteState(mute: Boolean) {
                        Loggi.d(TAG, "mute preroll=$mute")
                        // The presenter's mute flag is mapped onto the player volume, inverted.
                        setVolumeEnabled(!mute)
                    }

                    override fun onInitBufferingStart() {}
                    override fun onInitBufferingEnd() {}
                    override fun onPlayClick() {
                        setTrackerOnResume()
                    }

                    override fun onPauseClick() {
                        setTrackerOnBackground()
                    }

                    override fun onStopClick() {}
                    override fun onPreviousClick() {}

                    override fun onNextClick() {}

                    override fun onQualityClick() {}

                    override fun onSeek(position: Int) {}
                    override fun onTimeLineChanged(timestamp: Long) {}
                    override fun showQualityControl(qualities: List<Quality>) {}

                    override fun updateBufferingInfo(percent: Int) {}
                    override fun updateTime(currentMillis: Int, fullTime: Int) {}
                    override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}

                    // The index is advanced before the end check. Example with 3 pre-rolls:
                    // finishing index 2 makes it 3, and 3 >= 3 closes the slot. Finishing index 0
                    // only leaves 1 ready for the next ad.
                    override fun onCompletion() {
                        Loggi.w(TAG, "ADVERT_COMPLETE:$mPreRollPosition")
                        mPreRollPosition++
                        trackCreativeEnd(AdType.PREROLL)
                        if (mPreRollPosition >= mAdPreRolls!!.size) {
                            completionCallbacksListener.onPreRollCompleted()
                            if (volumeState === VolumeState.MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPreRollSlot(autoPlaybackMainVideo)
                        }
                    }

                    override fun onSkipClicked() {
                        trackCreativeSkip(AdType.PREROLL)
                        Loggi.w(TAG, "ADVERT SKIPPED:$mPreRollPosition")
                        mPreRollPosition++
                        if (mPreRollPosition >= mAdPreRolls!!.size) {
                            completionCallbacksListener.onPreRollCompleted()
                            if (volumeState === VolumeState.MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPreRollSlot(autoPlaybackMainVideo)
                        }
                    }

                    // A failed ad advances the index and is tracked. Only the last one reports
                    // onPreRollError and closes the slot; earlier ones just leave the index on the
                    // next ad.
                    override fun onError(ex: Exception) {
                        mPreRollPosition++
                        trackCreativeError(AdType.PREROLL, ex)
                        mAdVideoPanel.hideLoading()
                        Loggi.e(TAG, "ADVERT_ERROR:" + ex.message)
                        if (mPreRollPosition >= mAdPreRolls!!.size) {
                            completionCallbacksListener.onPreRollError()
                            finishPreRollSlot(autoPlaybackMainVideo)
                        }
                    }

                    override fun onMute(mute: Boolean) {}
                })
        } else {
            // Reached when the list is null or the index is past its end. The error is wrapped in
            // WrongAdPositionException for tracking, and the main video is shown.
            completionCallbacksListener.onPreRollError()
            trackCreativeError(AdType.PREROLL, WrongAdPositionException("Wrong ad position"))
            showMainVideo(autoPlaybackMainVideo, false)
        }
    }

    /**
     * Entry point for a mid-roll break, where duration is the time available for ads. Under
     * RESTRICTION the break is closed at once. If the manager was already started, the next ad is
     * shown directly. With no placeholders, completion is reported and muted volume is turned back
     * on, without finishMidRollSlot. Otherwise the main video position is saved and the manager is
     * started.
     */
    override fun tryShowMidRollSlot(duration: Double) {
        Loggi.d("ADVERT", "Try to show mid roll.")
        if (state === VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Mid roll block is dropped.")
            finishMidRollSlot()
            return
        }

        if (mAdMidRollManager != null && mAdMidRollManager!!.isWasStarted) {
            showMidRoll(duration)
        } else {
            if (mAdMidRolls == null || (mAdMidRolls != null && mAdMidRolls!!.isEmpty())) {
                mIsAdPlaying = false
                completionCallbacksListener.onMidRollCompleted()
                if (volumeState === VolumeState.MUTED) {
                    setVolumeEnabled(true)
                }
            } else {
                // The main video's window index and position are saved before any ad replaces it.
                val videoPlaybackPosition = playerDataSource.videoPlaybackPosition
                videoPlaybackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
                mAdMidRollManager?.let { manager ->
                    manager.start(object : AdManagerListener {
                        override fun onAdLoaded(ad: Ad) {
                            // Only mid-roll video ads are played from this manager; no-banner
                            // results skip to the next placeholder.
                            if (ad.info is VideoAdInfo) {
                                if (ad.placementType == Ad.AD_PLACEMENT_TYPE_MIDROLL) {
                                    mAdVideoPanel.show()
                                    mAdVideoPanel.showLoading()
                                    showMidRoll(duration)
                                }
                            } else if (ad.info is NoBanner) {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                nextMidRollIfNeed()
                            }
                        }

                        override fun onAdError(ad: Ad, t: Throwable) {
                            trackCreativeError(AdType.MIDROLL, t)
                            nextMidRollIfNeed()
                        }
                    }, object : AdRequestListener {
                        override fun onVastRequested() {
                            trackCreativeRequest(AdType.MIDROLL)
                        }
                    })
                    mAdMidRollManagerWasStarted = true
                }
            }
        }
    }

    /**
     * Plays the mid-roll at mMidRollPosition if it fits the break's remaining time. An invalid
     * placeholder is skipped. An ad longer than the remaining time ends the whole break. An index
     * past the list reports an error without closing the break.
     */
    private fun showMidRoll(duration: Double) {
        Loggi.d(TAG, "show mid-roll:$mMidRollPosition")
        if (mAdMidRolls != null && mMidRollPosition < (mAdMidRolls?.size ?: 0)) {
            val currentAd = mAdMidRolls?.get(mMidRollPosition)
            if (!isAdValid(currentAd, mMidRollPosition, Ad.AD_PLACEMENT_TYPE_MIDROLL)) {
                nextMidRollIfNeed()
                return
            }
            // get current position in playlist
            val videoPlaybackPosition = playerDataSource.videoPlaybackPosition
            // The position is saved only if none is stored yet, so a value saved earlier in
            // tryShowMidRollSlot is kept.
            if (videoPlaybackPosition.isEmpty) {
                videoPlaybackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
            }
            // time available for the mid-roll slot
            if (midRollInsertDuration == -1.0) {
                midRollInsertDuration = duration
            }
            val adInfo = currentAd!!.info as VideoAdInfo
            // Example: a budget of 30 and a first ad that reports 12 played leaves 18. A second ad
            // of duration 20 then exceeds 18, so the else branch closes the break.
            if (adInfo.videoDuration <= midRollInsertDuration) {
                adVideoPanelPresenter = AdVideoPanelPresenter(
                    ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
                )
                ifNeedTrackMainContentEnd()
                adVideoPanelPresenter.start(
                    ValvoroSDK.getInstance(), currentAd, playerDataSource.drmInfo,
                    object : AdVideoPanelPresenter.AdCallbacksListener {
                        override fun onStart() {
                            ifNeedTrackMainContentEnd()
                            trackCreativeStart(AdType.MIDROLL)
                            setTrackerToAdState()
                            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                                stopHeartbeatTns()
                            }
                            if (isPlayerHidden) {
                                adVideoPanelPresenter?.pause()
                            }
                            // The played time is cleared for each ad, so only this ad's progress
                            // is taken from the budget later.
                            mMidRollPlayedTime = 0
                            mIsAdPlaying = true
                            completionCallbacksListener.onMidRollStarted(adInfo.id)
                            // The main video panel is hidden while the ad panel is shown.
                            mVideoPanel.gone()
                            mAdVideoPanel.show()
                            mAdVideoPanel.showAdvertLabel(
                                mAdMidRolls?.size ?: 0, mMidRollPosition
                            )
                            mAdVideoPanel.hideLoading()
                        }

                        // Closing on click ends this ad like a completion, but without taking its
                        // played time from the budget. After the last ad the break closes. Without
                        // close, the ad is paused. The URL is always forwarded.
                        override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                            trackAdvertClick(AdType.MIDROLL)
                            if (closeAct === AdCloseEnum.YES) {
                                mMidRollPosition++
                                if (mMidRollPosition >= (mAdMidRolls?.size ?: 0)) {
                                    adVideoPanelPresenter.stop()
                                    completionCallbacksListener.onMidRollCompleted()
                                    if (volumeState === VolumeState.MUTED) {
                                        setVolumeEnabled(true)
                                    }
                                    finishMidRollSlot()
                                }
                                completionCallbacksListener.onClickThrough(url)
                            } else {
                                adVideoPanelPresenter.pause()
                                completionCallbacksListener.onMidRollPaused()
                                completionCallbacksListener.onClickThrough(url)
                            }
                        }

                        override fun onInitBufferingStart() {}
                        override fun onInitBufferingEnd() {}
                        override fun onPlayClick() {
                            setTrackerOnResume()
                        }

                        override fun onPauseClick() {
                            setTrackerOnBackground()
                        }

                        override fun onStopClick() {}
                        override fun onPreviousClick() {}

                        override fun onNextClick() {}

                        override fun onQualityClick() {}

                        override fun onSeek(position: Int) {}
                        override fun onTimeLineChanged(timestamp: Long) {}
                        override fun showQualityControl(qualities: List<Quality>) {}

                        override fun updateBufferingInfo(percent: Int) {}
                        override fun updateTime(currentMillis: Int, fullTime: Int) {
                            // Keeps the latest reported progress; completion and skip subtract it
                            // from the budget.
                            mMidRollPlayedTime = currentMillis.toLong()
                        }

                        override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
                        override fun onCompletion() {
                            Loggi.w(TAG, "ADVERT COMPLETE:$mMidRollPosition")
                            // Remaining budget = old budget − time played, then the index moves.
                            // The break closes only after the last placeholder.
                            midRollInsertDuration -= mMidRollPlayedTime.toDouble()
                            mMidRollPosition++
                            trackCreativeEnd(AdType.MIDROLL)
                            if (mMidRollPosition >= (mAdMidRolls?.size ?: 0)) {
                                completionCallbacksListener.onMidRollCompleted()
                                if (volumeState === VolumeState.MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishMidRollSlot()
                            }
                        }

                        override fun onSkipClicked() {
                            trackCreativeSkip(AdType.MIDROLL)
                            Loggi.w(TAG, "ADVERT SKIPPED:$mMidRollPosition")
                            // A skipped ad costs only the time it actually played.
                            midRollInsertDuration -= mMidRollPlayedTime.toDouble()
                            mMidRollPosition++
                            if (mMidRollPosition >= (mAdMidRolls?.size ?: 0)) {
                                completionCallbacksListener.onMidRollCompleted()
                                if (volumeState === VolumeState.MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishMidRollSlot()
                            }
                        }

                        // onMidRollError is reported for every failed ad. The last one also
                        // reports completion and closes the break. No played time is subtracted
                        // here.
                        override fun onError(ex: Exception) {
                            mMidRollPosition++
                            trackCreativeError(AdType.MIDROLL, ex)
                            mAdVideoPanel.hideLoading()
                            completionCallbacksListener.onMidRollError()
                            Loggi.e(TAG, "ADVERT ERROR:" + ex.message)
                            if (mMidRollPosition >= (mAdMidRolls?.size ?: 0)) {
                                completionCallbacksListener.onMidRollCompleted()
                                finishMidRollSlot()
                            }
                        }

                        override fun updateMuteState(mute: Boolean) {
                            Loggi.d(TAG, "mute mid-roll=$mute")
                            setVolumeEnabled(!mute)
                        }

                        override fun onMute(mute: Boolean) {}
                    })
            } else {
                // The ad is longer than the remaining budget, so the break ends without trying
                // later placeholders.
                finishMidRollSlot()
            }
        } else {
            // The list is null or the index is past its end; an error is tracked and reported
            // without closing the break.
            Loggi.d(TAG, "mAdMidRoll is empty on p$mMidRollPosition")
            trackCreativeError(AdType.MIDROLL, WrongAdPositionException("Wrong ad position"))
            completionCallbacksListener.onMidRollError()
        }
    }


    /**
     * Skips the current mid-roll. The next one is loaded while the index stays inside the list and
     * ads are allowed; otherwise completion is reported, muted volume is turned back on, and the
     * break closes.
     */
    private fun nextMidRollIfNeed() {
        mAdVideoPanel.hideLoading()
        mMidRollPosition++
        if (mMidRollPosition < (mAdMidRolls?.size ?: 0) && isAdsAllowed()) {
            mAdMidRollManager?.loadNextAd()
        } else {
            completionCallbacksListener.onMidRollCompleted()
            if (volumeState === VolumeState.MUTED) {
                setVolumeEnabled(true)
            }
            finishMidRollSlot()
        }
    }

    /**
     * Ends a mid-roll break and prepares the next one. The main video is re-shown only from the
     * ADVERT, ERROR or NULL states; in any other state it is left alone. The mid-roll manager,
     * index, budget and ad-playing flag are then reset.
     */
    private fun finishMidRollSlot() {
        trackAdSlotComplete(AdType.MIDROLL)
        mAdVideoPanel.gone()
        if (state === VideoPlayer.State.ADVERT || state === VideoPlayer.State.ERROR || state === VideoPlayer.State.NULL) {
            setTrackerToPreparingState()
            showMainVideo(true, true)
        }
        // re init mid roll ad manager
        // The mid-roll manager is rebuilt from the current item and the position and budget are
        // reset, so the next break starts again from the first URL. The old manager is replaced
        // here without stop().
        initMidAdManagers(currentItem.midrollURL)
        mMidRollPosition = 0
        midRollInsertDuration = -1.0
        mIsAdPlaying = false
    }


    /**
     * Entry point for a pause-roll. The main controls are disabled first, then re-enabled when
     * there are no placeholders, when an ad starts, or when nextPauseRollIfNeed ends the chain. An
     * already started manager goes straight to showPauseRoll; an empty list reports completion;
     * otherwise the manager is started.
     */
    override fun tryShowPauseRollSlot() {
        Loggi.d("ADVERT", "Try to show pause roll.")
        mVideoPanel.disable()
        if (state === VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Pause roll block is dropped.")
            // Under RESTRICTION the break closes with autoplay on.
            finishPauseRollSlot(true)
            return
        }
        if (mAdPauseRollManager != null && mAdPauseRollManager!!.isWasStarted) {
            showPauseRoll()
        } else {
            if (mAdPauseRolls == null || (mAdPauseRolls != null && mAdPauseRolls!!.size == 0)) {
                mVideoPanel.enable()
                mIsAdPlaying = false
                completionCallbacksListener.onPauseRollCompleted()
                if (volumeState === VolumeState.MUTED) {
                    setVolumeEnabled(true)
                }
            } else {
                mAdPauseRollManager?.let { manager ->
                    manager.start(object : AdManagerListener {
                        override fun onAdLoaded(ad: Ad) {
                            if (ad.info is VideoAdInfo) {
                                if (ad.placementType == Ad.AD_PLACEMENT_TYPE_PAUSEROLL) {
                                    mAdVideoPanel.show()
                                    mAdVideoPanel.showLoading()
                                    showPauseRoll()
                                }
                            } else if (ad.info is NoBanner) {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                nextPauseRollIfNeed()
                            }
                        }

                        override fun onAdError(ad: Ad, t: Throwable) {
                            trackCreativeError(AdType.PAUSEROLL, t)
                            nextPauseRollIfNeed()
                        }
                    }, object : AdRequestListener {
                        override fun onVastRequested() {
                            trackCreativeRequest(AdType.PAUSEROLL)
                        }
                    })
                    // Recorded only when the manager exists, inside the let block.
                    mAdPauseRollManagerWasStarted = true
                }
            }
        }
    }

    /**
     * Same stepping rule as the other slots. Here the list is dereferenced with !!, so it must
     * have been built before this is reached. A finished chain reports completion, re-enables the
     * controls, turns muted volume back on and closes the break with autoplay.
     */
    private fun nextPauseRollIfNeed() {
        mAdVideoPanel.hideLoading()
        mPauseRollPosition++
        if (mPauseRollPosition < mAdPauseRolls!!.size && isAdsAllowed()) {
            mAdPauseRollManager?.loadNextAd()
        } else {
            completionCallbacksListener.onPauseRollCompleted()
            mVideoPanel.enable()
            if (volumeState === VolumeState.MUTED) {
                setVolumeEnabled(true)
            }
            finishPauseRollSlot(true)
        }
    }

    /**
     * Plays the pause-roll at mPauseRollPosition. The saved playback position is shared with the
     * callbacks, which pass each ad's played time to subtractPosition on it. An index past the
     * list reports and tracks an error only.
     */
    private fun showPauseRoll() {
        Loggi.d(TAG, "show pause-roll:$mPauseRollPosition")
        if (mAdPauseRolls != null && mPauseRollPosition < (mAdPauseRolls?.size ?: 0)) {
            val currentAd = mAdPauseRolls?.get(mPauseRollPosition)
            if (!isAdValid(currentAd, mPauseRollPosition, Ad.AD_PLACEMENT_TYPE_PAUSEROLL)) {
                nextPauseRollIfNeed()
                return
            }
            val adInfo = currentAd!!.info as VideoAdInfo
            adVideoPanelPresenter = AdVideoPanelPresenter(
                ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
            )
            // get current position in playlist
            val videoPlaybackPosition = playerDataSource.videoPlaybackPosition
            // A position is stored only if none is saved yet, so the position from the first pause
            // is kept across later ones.
            if (videoPlaybackPosition.isEmpty) {
                videoPlaybackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
                Log.d(
                    "PlaybackPosition",
                    "default playback position $videoPlaybackPosition"
                )
            }
            ifNeedTrackMainContentEnd()
            adVideoPanelPresenter.start(
                ValvoroSDK.getInstance(), currentAd, playerDataSource.drmInfo,
                object : AdVideoPanelPresenter.AdCallbacksListener {
                    override fun onStart() {
                        trackCreativeStart(AdType.PAUSEROLL)
                        setTrackerToAdState()
                        if (isPlayerHidden) {
                            adVideoPanelPresenter?.pause()
                        }
                        mIsAdPlaying = true
                        completionCallbacksListener.onPauseRollStarted(adInfo.id)
                        // The controls are enabled again before the panel is hidden, undoing the
                        // disable done in tryShowPauseRollSlot.
                        mVideoPanel.enable()
                        mVideoPanel.gone()
                        mAdVideoPanel.show()
                        mAdVideoPanel.showAdvertLabel(
                            mAdPauseRolls?.size ?: 0, mPauseRollPosition
                        )
                        mAdVideoPanel.hideLoading()
                        if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                            stopHeartbeatTns()
                        }
                    }

                    override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                        trackAdvertClick(AdType.PAUSEROLL)
                        if (closeAct === AdCloseEnum.YES) {
                            // Closing on click hands the played time to subtractPosition and
                            // clears it. After the last ad, the break closes with autoplay off.
                            // Without close, the ad is paused. The URL is forwarded either way.
                            videoPlaybackPosition.subtractPosition(mPauseRollPlayedTime)
                            mPauseRollPlayedTime = 0
                            mPauseRollPosition++
                            if (mPauseRollPosition >= (mAdPauseRolls?.size ?: 0)) {
                                adVideoPanelPresenter.stop()
                                completionCallbacksListener.onPauseRollCompleted()
                                if (volumeState === VolumeState.MUTED) {
                                    setVolumeEnabled(true)
                                }
                                finishPauseRollSlot(false)
                            }
                            completionCallbacksListener.onClickThrough(url)
                        } else {
                            adVideoPanelPresenter.pause()
                            completionCallbacksListener.onPauseRollPaused()
                            completionCallbacksListener.onClickThrough(url)
                        }
                    }

                    override fun onMute(mute: Boolean) {}
                    override fun onInitBufferingStart() {}
                    override fun onInitBufferingEnd() {}
                    override fun onPlayClick() {
                        setTrackerOnResume()
                    }

                    override fun onPauseClick() {
                        setTrackerOnBackground()
                    }

                    override fun onStopClick() {}
                    override fun onPreviousClick() {}

                    override fun onNextClick() {}

                    override fun onQualityClick() {}

                    override fun onSeek(position: Int) {}
                    override fun onTimeLineChanged(timestamp: Long) {}
                    override fun showQualityControl(qualities: List<Quality>) {}

                    override fun updateBufferingInfo(percent: Int) {}
                    override fun updateTime(currentMillis: Int, fullTime: Int) {
                        // The last progress value is what the completion and skip paths pass to
                        // subtractPosition.
                        mPauseRollPlayedTime = currentMillis.toLong()
                    }

                    override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
                    override fun onCompletion() {
                        Loggi.w(TAG, "ADVERT COMPLETE:$mPauseRollPosition")
                        // The index advances and the played time goes to subtractPosition before
                        // the end check. Only after the last ad is the break closed, with autoplay
                        // on.
                        mPauseRollPosition++
                        videoPlaybackPosition.subtractPosition(mPauseRollPlayedTime)
                        mPauseRollPlayedTime = 0
                        Log.d(
                            "PlaybackPosition",
                            "result playback position $videoPlaybackPosition"
                        )
                        trackCreativeEnd(AdType.PAUSEROLL)
                        if (mPauseRollPosition >= (mAdPauseRolls?.size ?: 0)) {
                            completionCallbacksListener.onPauseRollCompleted()
                            if (volumeState === VolumeState.MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPauseRollSlot(true)
                        }
                    }

                    override fun onSkipClicked() {
                        trackCreativeSkip(AdType.PAUSEROLL)
                        Loggi.w(TAG, "ADVERT SKIPPED:$mPauseRollPosition")
                        // Handles the saved position and played time the same way as completion,
                        // but tracks a skip rather than a creative end.
                        mPauseRollPosition++
                        videoPlaybackPosition.subtractPosition(mPauseRollPlayedTime)
                        mPauseRollPlayedTime = 0
                        Log.d(
                            "PlaybackPosition",
                            "result playback position $videoPlaybackPosition"
                        )
                        if (mPauseRollPosition >= (mAdPauseRolls?.size ?: 0)) {
                            completionCallbacksListener.onPauseRollCompleted()
                            if (volumeState === VolumeState.MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPauseRollSlot(true)
                        }
                    }

                    override fun onError(ex: Exception) {
                        // An error moves the index on without subtractPosition. The last failure
                        // reports onPauseRollError and closes the break with autoplay on.
                        mPauseRollPosition++
                        trackCreativeError(AdType.PAUSEROLL, ex)
                        mAdVideoPanel.hideLoading()
                        Loggi.e(TAG, "ADVERT_ERROR:" + ex.message)
                        if (mPauseRollPosition >= (mAdPauseRolls?.size ?: 0)) {
                            completionCallbacksListener.onPauseRollError()
                            finishPauseRollSlot(true)
                        }
                    }

                    override fun updateMuteState(mute: Boolean) {
                        Loggi.d(TAG, "mute pause-roll=$mute")
                        setVolumeEnabled(!mute)
                    }
                })
        } else {
            completionCallbacksListener.onPauseRollError()
            trackCreativeError(AdType.PAUSEROLL, WrongAdPositionException("Wrong ad position"))
        }
    }

    /**
     * Closes the pause break, shows the main video with the given autoplay flag, and rebuilds the
     * manager and list from the current item's pause-roll URLs with the index at 0.
     */
    private fun finishPauseRollSlot(autoPlayback: Boolean) {
        trackAdSlotComplete(AdType.PAUSEROLL)
        setTrackerToPreparingState()
        showMainVideo(autoPlayback, true)
        mPauseRollPosition = 0
        // re init pause roll ad manager
        // The pause-roll manager is rebuilt the same way, so the next pause starts with a fresh
        // list at position 0.
        initPauseAdManagers(currentItem.pauseRollURL)
        mIsAdPlaying = false
    }

    /**
     * Entry point for the post-roll slot, with no RESTRICTION check. If the shared manager was
     * already started by the pre-roll slot, showPostRoll runs directly, since its post-roll
     * placeholders belong to that manager. An empty list reports completion; otherwise the manager
     * is started here.
     */
    override fun tryShowPostRollSlot() {
        Loggi.d("ADVERT", "Try to show post roll.")
        if (mAdManager != null && mAdManager!!.isWasStarted) {
            showPostRoll()
        } else {
            if (mAdPostRolls == null || (mAdPostRolls != null && mAdPostRolls!!.size == 0)) {
                mIsAdPlaying = false
                completionCallbacksListener.onPostRollCompleted()
                if (volumeState === VolumeState.MUTED) {
                    setVolumeEnabled(true)
                }
            } else {
                mAdManager?.let { manager ->
                    manager.start(object : AdManagerListener {
                        override fun onAdLoaded(ad: Ad) {
                            if (ad.info is VideoAdInfo) {
                                // Unlike the pre-roll listener, this path does not show the ad
                                // panel or loader before calling showPostRoll.
                                if (ad.placementType == Ad.AD_PLACEMENT_TYPE_POSTROLL && mMainVideoPlaybackCompleted) {
                                    showPostRoll()
                                }
                            } else if (ad.info is NoBanner) {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                nextPostRollIfNeed()
                            }
                        }

                        override fun onAdError(ad: Ad, t: Throwable) {
                            trackCreativeError(AdType.POSTROLL, t)
                            nextPostRollIfNeed()
                        }
                    }, object : AdRequestListener {
                        override fun onVastRequested() {
                            trackCreativeRequest(AdType.POSTROLL)
                        }
                    })
                    mAdManagerWasStarted = true
                }
            }
        }
    }

    /**
     * Steps to the next post-roll while the index is inside the list and ads are allowed;
     * otherwise reports completion, turns muted volume back on and closes the slot.
     */
    private fun nextPostRollIfNeed() {
        mAdVideoPanel.hideLoading()
        mPostRollPosition++
        if (mPostRollPosition < (mAdPostRolls?.size ?: 0) && isAdsAllowed()) {
            mAdManager?.loadNextAd()
        } else {
            completionCallbacksListener.onPostRollCompleted()
            if (volumeState === VolumeState.MUTED) {
                setVolumeEnabled(true)
            }
            finishPostRollSlot()
        }
    }

    /**
     * Plays the post-roll at mPostRollPosition. The inherited error flag ends the slot early with
     * an error report only. An invalid placeholder moves the index and asks the shared manager for
     * the next ad directly.
     */
    private fun showPostRoll() {
        Loggi.d(TAG, "show post-roll")
        if (mAdPostRollErrorLoading) {
            completionCallbacksListener.onPostRollError()
            return
        }
        // A position at or past the end of mAdPostRolls gives null, an invalid post-roll.
        val currentAd = mAdPostRolls?.getOrNull(mPostRollPosition)
        if (!isAdValid(currentAd, mPostRollPosition, Ad.AD_PLACEMENT_TYPE_POSTROLL)) {
            // The index moves and the next ad is requested, without going through
            // nextPostRollIfNeed.
            mPostRollPosition++
            mAdManager?.loadNextAd()
            return
        }
        adVideoPanelPresenter = AdVideoPanelPresenter(
            ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
        )
        ifNeedTrackMainContentEnd()
        adVideoPanelPresenter.start(
            ValvoroSDK.getInstance(), currentAd, playerDataSource.drmInfo, object : AdVideoPanelPresenter.AdCallbacksListener {
                override fun onStart() {
                    trackCreativeStart(AdType.POSTROLL)
                    setTrackerToAdState()
                    if (isPlayerHidden) {
                        adVideoPanelPresenter.pause()
                    }
                    // Before playback, isAdValid required a non-null VideoAdInfo, so the !! and
                    // the cast match what was checked.
                    val info = currentAd!!.info as VideoAdInfo
                    mIsAdPlaying = true
                    completionCallbacksListener.onPostRollStarted(info.id)
                    mAdVideoPanel.show()
                    mAdVideoPanel.showAdvertLabel(
                        mAdPostRolls?.size ?: 0, mPostRollPosition
                    )
                    mAdVideoPanel.hideLoading()
                }

                // Closing on click ends this ad; after the last one the slot closes. Without
                // close, the ad is paused. The URL is forwarded either way.
                override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                    trackAdvertClick(AdType.POSTROLL)
                    if (closeAct === AdCloseEnum.YES) {
                        mPostRollPosition++
                        if (mPostRollPosition >= (mAdPostRolls?.size ?: 0)) {
                            completionCallbacksListener.onPostRollCompleted()
                            if (volumeState === VolumeState.MUTED) {
                                setVolumeEnabled(true)
                            }
                            finishPostRollSlot()
                        }
                        completionCallbacksListener.onClickThrough(url)
                    } else {
                        adVideoPanelPresenter.pause()
                        completionCallbacksListener.onPostRollPaused()
                        completionCallbacksListener.onClickThrough(url)
                    }
                }

                override fun onInitBufferingStart() {}
                override fun onInitBufferingEnd() {}
                override fun onPlayClick() {
                    setTrackerOnResume()
                }

                override fun onPauseClick() {
                    setTrackerOnBackground()
                }

                override fun onStopClick() {}
                override fun onPreviousClick() {}

                override fun onNextClick() {}

                override fun onQualityClick() {}

                override fun onSeek(position: Int) {}
                override fun onTimeLineChanged(timestamp: Long) {}
                override fun showQualityControl(qualities: List<Quality>) {}

                override fun updateBufferingInfo(percent: Int) {}
                override fun updateTime(currentMillis: Int, fullTime: Int) {}
                override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
                override fun onCompletion() {
                    Loggi.w(TAG, "ADVERT_COMPLETE:$mPostRollPosition")
                    // The index advances before the end check, so with two post-rolls the second
                    // completion (index 2) closes the slot.
                    mPostRollPosition++
                    trackCreativeEnd(AdType.POSTROLL)
                    if (mPostRollPosition >= (mAdPostRolls?.size ?: 0)) {
                        completionCallbacksListener.onPostRollCompleted()
                        if (volumeState === VolumeState.MUTED) {
                            setVolumeEnabled(true)
                        }
                        finishPostRollSlot()
                    }
                }

                override fun onSkipClicked() {
                    trackCreativeSkip(AdType.POSTROLL)
                    Loggi.w(TAG, "ADVERT SKIPPED: $mPostRollPosition")
                    mPostRollPosition++
                    if (mPostRollPosition >= (mAdPostRolls?.size ?: 0)) {
                        completionCallbacksListener.onPostRollCompleted()
                        if (volumeState === VolumeState.MUTED) {
                            setVolumeEnabled(true)
                        }
                        finishPostRollSlot()
                    }
                }

                // Here the slot is closed before onPostRollError is reported, the reverse of the
                // pre-roll order. Earlier failures only move the index.
                override fun onError(ex: Exception) {
                    mAdVideoPanel.hideLoading()
                    trackCreativeError(AdType.POSTROLL, ex)
                    Loggi.e(TAG, "ADVERT_ERROR: " + ex.message)
                    mPostRollPosition++
                    if (mPostRollPosition >= (mAdPostRolls?.size ?: 0)) {
                        finishPostRollSlot()
                        completionCallbacksListener.onPostRollError()
                    }
                }

                override fun onMute(mute: Boolean) {}
                override fun updateMuteState(mute: Boolean) {
                    Loggi.d(TAG, "mute postroll=$mute")
                    setVolumeEnabled(!mute)
                }
            })
    }

    /**
     * Unlike the other finish methods, this one does not show the main video again.
     */
    private fun finishPostRollSlot() {
        trackAdSlotComplete(AdType.POSTROLL)
        setTrackerToPreparingState()
        mIsAdPlaying = false
    }

    /**
     * Shared check before an ad is shown. It rejects a null placeholder (for example an index past
     * the list), one without ad info, and one whose info is not VideoAdInfo, such as NoBanner. The
     * placement name is used only in the log messages.
     */
    private fun isAdValid(currentAd: Ad?, position: Int, placementType: Int): Boolean {
        val adType = when (placementType) {
            Ad.AD_PLACEMENT_TYPE_PREROLL -> "PreRoll"
            Ad.AD_PLACEMENT_TYPE_PAUSEROLL -> "PauseRoll"
            Ad.AD_PLACEMENT_TYPE_MIDROLL -> "MidRoll"
            Ad.AD_PLACEMENT_TYPE_POSTROLL -> "PostRoll"
            else -> "Unknown"
        }
        // The null check comes first, so the later checks can read info without null handling.
        if (currentAd == null) {
            Loggi.e(TAG, "$adType is null in position: $position")
            return false
        }
        if (!currentAd.hasAdInfo()) {
            Loggi.e(TAG, "$adType has empty info in position: $position")
            return false
        }
        if (currentAd.info !is VideoAdInfo) {
            Loggi.w(TAG, "$adType info ad is not VideoAdInfo")
            return false
        }
        return true
    }
}
