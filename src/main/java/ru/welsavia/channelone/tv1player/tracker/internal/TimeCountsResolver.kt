/*
 * Counts, in one-second ticks, how long the player spends in each timer state, keeping one tally
 * per state in a shared counts container. Every state callback goes through setCurrentTask, which
 * empties the handler queue and posts a runnable that schedules the matching tick task one
 * interval later; each tick task increments its counter and re-posts itself. Entering buffering
 * leaves the remembered earlier state alone, so leaving buffering resumes it. Readers copy the
 * counters and reset them in one call.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import android.text.format.DateUtils
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerState
import ru.welsavia.channelone.tv1player.util.Loggi

internal class TimeCountsResolver :
    TrackerTimerStateChanger,
    TimersProvider {

    private var countsContainer = TimerCountsContainer.createNewContainer()
    private var timerState = TimerState.CREATED

    //we need to save state, which was before main or ad content buffering to then set this state again
    private var beforeBufferingState = TimerState.CREATED
    private val timersHandler = Handler()

    /**
     * Every tick task follows this pattern: increment, log, re-post, so it runs until a state
     * change, background or release empties the handler queue.
     */
    private val initTimerTask: Runnable = object : Runnable {
        override fun run() {
            countsContainer.initTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }

    private val preparingTimerTask: Runnable = object : Runnable {
        override fun run() {
            countsContainer.preparingTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }

    private val bufferingTimerTask: Runnable = object : Runnable {
        override fun run() {
            countsContainer.bufferingTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }

    private val adTimeTask: Runnable = object : Runnable {
        override fun run() {
            countsContainer.adTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }


    private val pauseTimerTask: Runnable = object : Runnable {
        override fun run() {
            countsContainer.pausedTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }

    private val mainContentTimerTask: Runnable = object : Runnable {
        override fun run() {
            countsContainer.mainContentTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }

    private val blackoutTimerTask: Runnable = object : Runnable {
        override fun run() {
            countsContainer.blackOutTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }

    /**
     * Counting starts in INIT on construction; timerState is CREATED, so this takes the
     * state-change branch.
     */
    init {
        setCurrentTask(TimerState.INIT)
    }

    /**
     * Leaving buffering restores beforeBufferingState, which the buffering branch of
     * setCurrentTask never overwrites; MAIN_CONTENT, then true, then false returns to counting
     * main content time.
     */
    override fun onBuffering(isBuffering: Boolean) {
        if (isBuffering) setCurrentTask(TimerState.BUFFERING)
        else setCurrentTask(beforeBufferingState)
    }

    override fun onAdStarted() {
        setCurrentTask(TimerState.AD)
    }

    override fun onPaused() {
        setCurrentTask(TimerState.PAUSED)
    }

    override fun onMainContentStarted() {
        setCurrentTask(TimerState.MAIN_CONTENT)
    }

    override fun onBlackoutStarted() {
        setCurrentTask(TimerState.BLACKOUT)
    }

    override fun onPreparing() {
        setCurrentTask(TimerState.PREPARING)
    }

    override fun onClear() {
        setCurrentTask(TimerState.NULL)
    }

    /**
     * Only empties the queue and keeps timerState, so onResume can restart the same counter.
     */
    override fun onGoToBackground() {
        Loggi.d("Player is coming to background, stop all timers")
        timersHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        resumeCurrentTask()
    }

    override fun release() {
        Loggi.d("Release timers")
        timersHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The copy is made before the counters are cleared, so reading and resetting happen in one
     * step.
     */
    override fun getCurrentPlayerTimersAndClear(): TimerCountsContainer {
        val container = countsContainer.copy()
        clearTimers()
        return container
    }

    /**
     * Restarts scheduling only when the state differs from timerState; a repeated call with the
     * same state logs and leaves the running counter untouched.
     */
    private fun setCurrentTask(state: TimerState) {
        val currentTask = getCurrentTask(state)
        // A normal transition also records the state to return to after buffering; a transition
        // into BUFFERING does not.
        val isStateChanged = timerState != state && state != TimerState.BUFFERING
        val isBufferingChanged = timerState != state && state == TimerState.BUFFERING
        if (isStateChanged) {
            timersHandler.removeCallbacksAndMessages(null)
            Loggi.d("Timer state set to $state")
            // Scheduling goes through a post so the first tick lands one interval after that
            // runnable runs; a state lasting under a second adds nothing to its counter.
            timersHandler.post(object : Runnable {
                override fun run() {
                    timersHandler.postDelayed(currentTask, TIMER_TICK_INTERVAL)
                }
            })
            timerState = state
            beforeBufferingState = state
        } else if (isBufferingChanged) {
            timersHandler.removeCallbacksAndMessages(null)
            Loggi.d("Timer state set to $state")
            timersHandler.post(object : Runnable {
                override fun run() {
                    timersHandler.postDelayed(currentTask, TIMER_TICK_INTERVAL)
                }
            })
            timerState = state
        } else {
            Loggi.d("Timer state is $state already")
        }
    }

    /**
     * Unlike setCurrentTask it does not compare states, and it empties the queue inside the posted
     * runnable, so anything queued before that runnable executes is dropped before the tick is
     * rescheduled.
     */
    private fun resumeCurrentTask() {
        val currentTask = getCurrentTask(timerState)
        Loggi.d("Timer state resumed to $timerState")
        timersHandler.post(object : Runnable {
            override fun run() {
                timersHandler.removeCallbacksAndMessages(null)
                timersHandler.postDelayed(currentTask, TIMER_TICK_INTERVAL)
            }
        })
    }

    /**
     * CREATED and NULL map to one-shot runnables that only log and never re-post, so no counter
     * advances in those states; onClear stops counting without releasing the handler.
     */
    private fun getCurrentTask(state: TimerState) = when (state) {
        TimerState.CREATED -> Runnable {
            Loggi.d("State is CREATED, do nothing")
        }
        TimerState.PREPARING -> preparingTimerTask
        TimerState.INIT -> initTimerTask
        TimerState.BUFFERING -> bufferingTimerTask
        TimerState.AD -> adTimeTask
        TimerState.PAUSED -> pauseTimerTask
        TimerState.MAIN_CONTENT -> mainContentTimerTask
        TimerState.BLACKOUT -> blackoutTimerTask
        TimerState.NULL -> Runnable {
            Loggi.d("State is NULL, stop all timers")
        }
    }

    private fun clearTimers() {
        countsContainer.clearTimers()
    }

    companion object {
        /**
         * Each counter increment stands for one second.
         */
        private const val TIMER_TICK_INTERVAL = 1 * DateUtils.SECOND_IN_MILLIS
    }

}
