/*
 * Periodically decides whether a live stream should show the main video or a replacement, based on
 * time-windowed restrictions and the viewer's country. Once started, a Runnable on a Handler
 * launches a background fetch from RestrictionsRepository, evaluates the restriction data held
 * from earlier fetches, switches the player through RestrictionsListener, and reposts itself every
 * refreshPeriod milliseconds while a repository exists.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

class RestrictionsResolver(
    private val restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo
) : RestrictionResolverApi {

    companion object {
        private const val NOT_VALID_TIMESTAMP = -1L
    }

    private var isRestrictionUpdateStarted = false
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this resolver and the update Runnable runs there.
     */
    private val handler: Handler = Handler()
    private var streamTimeStamp: Long = NOT_VALID_TIMESTAMP
    @Volatile
    private var restrictionData: RestrictionData = RestrictionData.createEmptyRestrictionData()

    override fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")
        // The guard keeps a second call from posting another chain of updates that would run
        // alongside the first.
        if (!isRestrictionUpdateStarted) {
            handler.post(restrictionUpdateSchedule)
            isRestrictionUpdateStarted = true
        }
    }

    override fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")
        if (isRestrictionUpdateStarted) {
            handler.removeCallbacks(restrictionUpdateSchedule)
            isRestrictionUpdateStarted = false
        }
    }

    override fun setStreamTimeStamp(currentTimestamp: Long) {
        this.streamTimeStamp = currentTimestamp
    }

    private fun getRestrictionsInjectionsSchedule() {
        restrictionsRepository?.run {
            // The fetch runs on a new thread each tick and only replaces restrictionData when it
            // finishes; the caller does not wait for it.
            val restrictionsThread = Thread(Runnable {
                val restrictionsResult = restrictionsRepository.getRestrictionsResult()
                restrictionData = RestrictionDataMapper.mapApiResultToRestriction(restrictionsResult)
                Loggi.d(restrictionData.toString())
            })
            restrictionsThread.start()
        }
    }

    private fun streamOrReplacement(restrictionData: RestrictionData): StreamType {
        findCurrentRestriction(restrictionData)?.let { restriction ->
            return when {
                !restriction.broadcastingAllowed -> {
                    StreamType.REPLACEMENT
                }
                restriction.allowedCountries.isEmpty() && restriction.forbiddenCountries.isEmpty() -> {
                    StreamType.MAIN_VIDEO
                }
                restriction.allowedCountries.isEmpty() && !restriction.forbiddenCountries.contains(geoInfo.country) -> {
                    StreamType.MAIN_VIDEO
                }
                restriction.forbiddenCountries.contains(geoInfo.country) -> {
                    StreamType.REPLACEMENT
                }
                restriction.allowedCountries.contains(geoInfo.country) && !restriction.forbiddenCountries.contains(geoInfo.country) -> {
                    StreamType.MAIN_VIDEO
                }
                else -> {
                    StreamType.REPLACEMENT
                }
            }
        }

        // With no restriction covering the current time the main video plays.
        return StreamType.MAIN_VIDEO
    }

    private fun findCurrentRestriction(restrictionData: RestrictionData): Restriction? {
        return restrictionData.restrictions.firstOrNull {
            // Bounds are exclusive: with beginTs 100 and endTs 200, a currentTimestamp of 100 or
            // 200 matches nothing while 150 matches; the first matching restriction in list order
            // is used.
            it.beginTs < restrictionData.currentTimestamp && restrictionData.currentTimestamp < it.endTs
        }
    }

    private val restrictionUpdateSchedule = object : Runnable {
        override fun run() {
            getRestrictionsInjectionsSchedule()
            // Because the fetch started above is asynchronous, this evaluates data from an earlier
            // completed fetch, so a change takes effect on a later tick.
            val streamType = streamOrReplacement(restrictionData)
            if (!restrictionData.isEmptyRestriction() && streamType == StreamType.REPLACEMENT) {
                startRestrictionIfNeed()
            } else {
                stopRestrictionIfNeed()
            }
            // Without a repository the schedule runs once and is not reposted.
            if (restrictionsRepository != null) {
                handler.postDelayed(this, refreshPeriod)
            }
        }
    }

    private fun startRestrictionIfNeed() {
        // Only switches from STARTED, so repeated ticks during a restriction or in other player
        // states don't start it again.
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }

    private fun stopRestrictionIfNeed() {
        // Returns to the main video only when the player is currently in the RESTRICTION state.
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    private enum class StreamType {
        MAIN_VIDEO,
        REPLACEMENT
    }
}
