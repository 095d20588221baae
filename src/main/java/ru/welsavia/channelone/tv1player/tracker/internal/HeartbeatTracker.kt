/*
 * Runs two independent repeating heartbeats on one Handler, each calling the tracker and
 * re-posting itself after its own interval. A start posts the first run at once and stores whether
 * posting succeeded, so repeated starts don't stack a second loop. A stop removes the pending
 * callback and clears the flag. With no tracker, each task runs once and does nothing.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import android.text.format.DateUtils
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.util.Loggi

internal class HeartbeatTracker(private val valvoroStatisticTracker: ValvoroStatisticTracker? = null) {

    private var isHeartbeatTrackerStarted = false
    private var isTnsHeartbeatTrackerStarted = false

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * heartbeats run on that thread.
     */
    private val heartbeatHandler = Handler()
    /**
     * Uses the tracker's period when present and not NOT_VALID_VALUE, otherwise 30 seconds; the
     * value goes unchanged to postDelayed as milliseconds.
     */
    private val heartbeatInterval: Long =
        valvoroStatisticTracker?.trackingInfo?.
        heartbeatPeriodSec?.takeIf { it != TrackingInfo.NOT_VALID_VALUE }
            ?: DEFAULT_HEARTBEAT_INTERVAL

    private val heartbeatTnsInterval: Long =
        valvoroStatisticTracker?.trackingInfo?.
        heartbeatTnsPeriodSec?.takeIf { it != TrackingInfo.NOT_VALID_VALUE }
            ?: DEFAULT_HEARTBEAT_INTERVAL

    private val heartbeatTask: Runnable = object : Runnable {
        override fun run() {
            valvoroStatisticTracker?.let {
                it.heartbeat()
                // Re-posting sits inside let, so a null tracker ends the loop after its first run.
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }
    }

    private val heartbeatTnsTask: Runnable = object : Runnable {
        override fun run() {
            valvoroStatisticTracker?.let {
                it.heartbeatTns()
                heartbeatHandler.postDelayed(this, heartbeatTnsInterval)
            }
        }
    }

    fun startHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to start heartbeat")
        if (isHeartbeatTrackerStarted.not())
            // The flag takes the result of post, so if posting fails a later call can try again.
            isHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTask)
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to stop heartbeat")
        heartbeatHandler.removeCallbacks(heartbeatTask)
        isHeartbeatTrackerStarted = false
    }

    fun startHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to start heartbeat tns")
        if (isTnsHeartbeatTrackerStarted.not())
            isTnsHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTnsTask)
    }

    fun stopHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to stop heartbeat tns")
        heartbeatHandler.removeCallbacks(heartbeatTnsTask)
        isTnsHeartbeatTrackerStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }

    /**
     * Stopping first clears the flag, so the start posts a fresh immediate run even when the loop
     * was active; that run then keeps rescheduling as usual.
     */
    fun sendSingleHeartbeatTns() {
        stopHeartbeatTns()
        startHeartbeatTns()
    }

    companion object {
        const val DEFAULT_HEARTBEAT_INTERVAL = 30 * DateUtils.SECOND_IN_MILLIS
        const val HEARTBEAT_TAG = "HEARTBEAT"
        const val HEARTBEAT_TNS_TAG = "HEARTBEAT_TNS"
    }
}
