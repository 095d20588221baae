/*
 * Hosts an ExoPlayer-backed PlayerView inflated from a layout and reports playback to a
 * PlayerLayerViewDelegate. The player is created lazily on first access. That first access also
 * registers this view as its event listener and starts a main-thread loop that, every 100 ms,
 * sends position and duration in seconds, runs the track actions and recomputes the state.
 * ExoPlayer callbacks and that loop both write the same state and isPlaying properties, whose
 * setters notify the delegate only on change. Callers start media with playUrl, steer it with
 * play, pause and seek, and call releasePlayer to stop the loop and free the player.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlin.math.roundToLong

import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.extensions.pause
import ru.valvoro.extensions.play

@Deprecated(message = "Use low level exoplayer view if needed")
class PlayerLayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Player.EventListener {

    /**
     * Written from both ExoPlayer callbacks and the polling loop; assigning the value it already
     * holds sends no callback to the delegate.
     */
    private var state: PlayerState = PlayerState.NotSetURL
        set(value) {
            if (field != value) {
                field = value
                listener?.playerStateDidChanged(this, value)
            }
        }

    var listener: PlayerLayerViewDelegate? = null

    /**
     * Set by play, pause, onLoadingChanged and moviePlayDidEnd; as with state, assigning the same
     * value again sends no callback.
     */
    var isPlaying = false
        set(value) {
            if (field != value) {
                field = value
                listener?.playerIsPlaying(this, value)
            }
        }

    /**
     * Lazy, so the first read of player from any member, releasePlayer and duration included,
     * builds it and starts the polling loop.
     */
    private val player: SimpleExoPlayer by lazy { preparePlayer() }
    /**
     * Guards moviePlayDidEnd so the final time and the end-of-media actions go out once per URL;
     * playUrl clears it.
     */
    private var playDidEnd: Boolean = false
    /**
     * Pending seek position applied when the player reaches READY; 0.0 serves as the value for no
     * pending seek.
     */
    private var shouldSeekTo: Double = 0.0
    /**
     * Handle of the polling loop, cancelled in releasePlayer.
     */
    private var timerJob: Job? = null
    /**
     * Each assignment calls onPlayerItemChange, which has an empty body.
     */
    private var nextMedia: MediaSource? = null
        set(value) {
            field = value
            onPlayerItemChange()
        }

    private var seekTime = 0

    /**
     * Replaced on every tick by the subset whose process returned true, so an action that returns
     * false once is dropped for good.
     */
    var pointsHandlers: ArrayList<TrackAction> = ArrayList<TrackAction>()

    private val playerViewV: PlayerView get() = findViewById(R.id.playerViewV)

    /**
     * In milliseconds as ExoPlayer reports it, while the delegate receives seconds; for example,
     * 15000 here arrives as 15.0 in callbacks.
     */
    val duration
        get() = player.contentDuration.toDouble()

    private fun onPlayerItemChange() {
    }

    /**
     * Only the first call after playUrl sends the final time and runs the actions at the full
     * duration, for example 15000 ms giving 15.0 s; every call sets the end state.
     */
    private fun moviePlayDidEnd() {
        if (!playDidEnd) {
            listener?.playerPlayTimeDidChange(this, player.contentPosition / 1000.0, player.contentDuration / 1000.0)

            val pointsToRemove = pointsHandlers.filter {
                it.process(player.contentDuration / 1000.0)
            }
        }

        state = PlayerState.PlayedToTheEnd
        isPlaying = false
        playDidEnd = true
    }



    init {
        LayoutInflater.from(context).inflate(R.layout.view_player_layer_v, this, true)
    }

    private fun preparePlayer(): SimpleExoPlayer {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        return SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build().apply {

            addListener(this@PlayerLayerView)
            playerViewV.player = this
            playerViewV.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

            // Polls playback progress every 100 ms until the job is cancelled
            timerJob = CoroutineScope(Dispatchers.Main).launch {
                // Runs on the main thread, so delegate callbacks and TrackAction.process execute
                // there; delay suspends between ticks rather than blocking.
                while (true) {
                    listener?.playerPlayTimeDidChange(this@PlayerLayerView, contentPosition.toDouble() / 1000, contentDuration.toDouble() / 1000)
                    // The position is converted from milliseconds to seconds before matching, for
                    // example 2500 ms becomes 2.5.
                    pointsHandlers = pointsHandlers.filter {
                        it.process(contentPosition.toDouble() / 1000)
                    } as ArrayList<TrackAction>
                    // Within 100 ms this overwrites the ReadyToPlay set by onPlayerStateChanged
                    // with a value derived from buffering.
                    updateStatus(true)
                    delay(100)
                }

            }
        }
    }

    /**
     * Checks in priority order: ended, then READY with everything buffered, then a playback error,
     * else Buffering; for example, READY at 80 percent buffered yields Buffering.
     */
    private fun updateStatus(syncState: Boolean = false) {
        state = if (player.playbackState == Player.STATE_ENDED) {
            PlayerState.PlayedToTheEnd
        } else if (player.playbackState == Player.STATE_READY && player.bufferedPercentage == 100) {
            PlayerState.BufferFinished
        } else if (player.playbackError != null) {
            PlayerState.Error
        } else {
            PlayerState.Buffering
        }

        // An ended player keeps PlayedToTheEnd; moviePlayDidEnd reports the end once.
        if (player.playbackState == Player.STATE_ENDED) {
            moviePlayDidEnd()
        }
    }

    /**
     * Clears playDidEnd so the end of the new media is reported; isPlaying is not set here and
     * follows onLoadingChanged instead.
     */
    fun playUrl(url: String) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
                context, Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter)

        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url))
        nextMedia = videoSource
        playDidEnd = false
        (player.prepare(nextMedia as ProgressiveMediaSource))
        player.play()
    }

    fun play() {
        player.play()
        // Set at once, without waiting for the player to confirm playback.
        isPlaying = true
    }

    fun pause() {
        player.pause()
        isPlaying = false
    }

    /**
     * The position goes straight to seekTo, which takes milliseconds, and fractions are rounded.
     * When the player is not READY, the position is stored and applied once it is, and onComplete
     * is not called.
     */
    fun seek(position: Double, onComplete: (() -> Unit) = {}) {
        if (player.playbackState == Player.STATE_READY) {
            player.seekTo(position.roundToLong())
            onComplete()
        } else {
            shouldSeekTo = position
        }
    }

    fun releasePlayer() {
        // The timer is cancelled after the player is reached (which starts it on first use) and
        // before release, so the loop stops reading positions from a released player.
        player.removeListener(this)
        timerJob?.cancel()
        listener = null
        player.release()
    }

    override fun onSeekProcessed() {

    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Loading and playing are treated as opposites: while the player loads, it is reported as
        // not playing, and once loaded it plays only if it is meant to.
        isPlaying = !isLoading && player.playWhenReady
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        state = PlayerState.Error
        listener?.playerStateDidChanged(this, PlayerState.Error)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    /**
     * STATE_IDLE has no branch, so it leaves state unchanged.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {

            Player.STATE_BUFFERING -> {
                state = PlayerState.Buffering
            }

            Player.STATE_READY -> {
                state = PlayerState.ReadyToPlay
                // Applies a position stored by seek while the player was not READY, then resets it
                // so the seek runs only once.
                if (shouldSeekTo != 0.0) {
                    player.seekTo(shouldSeekTo.roundToLong())
                    shouldSeekTo = 0.0
                }
            }

            // moviePlayDidEnd is not called here; the polling loop sees STATE_ENDED on its next
            // tick and calls it.
            Player.STATE_ENDED -> {
                state = PlayerState.PlayedToTheEnd
            }
        }
    }
}
