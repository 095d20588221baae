/*
 * Mediates between a VideoPlayer and the VideoPanel that shows its controls. start stores the
 * restore position and autoplay flag, attaches a new VideoPlayerListener to the player and asks it
 * to prepare. Player events then pass through that listener to update the panel and reach the host
 * Callbacks. Panel actions pass through VideoPanelActionsListener to the host and then to the
 * player. A main-looper Handler runs a delayed task that hides the panel while playback is
 * STARTED, and each start, resume or interaction restarts that countdown. Once start runs,
 * mCallbacks is non-null, because setCallbacks substitutes a no-op implementation for null.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;

public class VideoPanelPresenter {
    private static final String TAG = "VideoPanelPresenter";

    /**
     * Protected so subclasses can drive the player directly; both inner listener classes share it.
     */
    protected final VideoPlayer mVideoPlayer;
    private final VideoPanel mVideoPanel;
    /**
     * Null until start or setCallbacks runs. The panel-action handlers check for null because the
     * constructor attaches the panel listener before any callbacks exist.
     */
    private Callbacks mCallbacks;

    /**
     * Bound to the main looper, so the hide task runs on the UI thread whichever thread posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Position to restore once the player reports prepared; it starts empty so a new presenter
     * does not seek.
     */
    private PlaybackPosition mPlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition();
    /**
     * When false, onPrepared leaves playback paused and shows the pause state instead of calling
     * start.
     */
    private boolean mAutoPlayback = true;

    /**
     * True between onStartSeek and onSeekComplete; while true, panel interaction keeps showing the
     * seek state instead of the play or pause state.
     */
    private boolean mSeekInProgress = false;

    /**
     * Posted by startPanelTimer. When it fires it hides the panel only if playback is STARTED, so
     * a paused or stopped player keeps its controls visible.
     */
    private Runnable mHidePanelTimer = new Runnable() {
        @Override
        public void run() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mVideoPanel.hide();
            }
        }
    };

    /**
     * No-op Callbacks used in place of null, so player events can call mCallbacks without a null
     * check.
     */
    private Callbacks emptyCallbacksListener = new Callbacks() {
        @Override
        public void onCompletion() {
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void updateBufferingInfo(int buffer) {
        }

        @Override
        public void updateTime(int currentTime, int duration) {
        }

        @Override
        public void onInitBufferingStart() {
        }

        @Override
        public void onInitBufferingEnd() {
        }

        @Override
        public void onTimeLineChanged(long timeMillis) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSeek(int milliseconds) {
        }

        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onStopClick() {
        }

        @Override
        public void onQualityClick() {
        }

        @Override
        public void onMute(boolean mute) {
        }

        @Override
        public void onPreviousClick() {
        }

        @Override
        public void onNextClick() {
        }

        @Override
        public void showQualityControl(List<Quality> availableQualities) {
        }

        @Override
        public void updateSkipTime(int remainingSkipTime, int skipTime) {
        }

        @Override
        public void updateMuteState(boolean mute) {
        }
    };

    /**
     * Attaches the panel-action listener at once, so panel clicks can reach this presenter before
     * start sets any callbacks.
     */
    VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        mVideoPanel = videoPanel;
        mVideoPlayer = videoPlayer;
        mVideoPanel.setActionsListener(getVideoActionsListener());
    }

    public void start(Context context,
                      SourceInfo sourceInfo,
                      PlaybackPosition playbackPosition,
                      boolean autoPlayback,
                      Callbacks callbacks,
                      DrmInfo drmInfo,
                      boolean isRecreatePlayerRequired,
                      int maxBuffering
    ) {

        Loggi.d(TAG, "Start playing video from video data: [" + sourceInfo + "]");
        // Stored before prepareVideo so that onPrepared, which follows preparation, sees this
        // call's position and autoplay flag.
        mPlaybackPosition = playbackPosition;
        mAutoPlayback = autoPlayback;
        setCallbacks(callbacks);

        mVideoPanel.show();
        mVideoPanel.showEmptyState();
        // A new VideoPlayerListener instance is created on each call.
        mVideoPlayer.setCallbacksListener(getVideoPlayerListener());

        // Repeats the panel reset and listener attachment inside a try, and for
        // AdVideoControlsView panels also hides the advert label; any exception here is only
        // logged.
        try {
            mVideoPanel.show();
            if (mVideoPanel instanceof AdVideoControlsView) {
                mVideoPanel.hideAdvertLabel();
            }
            mVideoPanel.showEmptyState();
            mVideoPlayer.setCallbacksListener(getVideoPlayerListener());
        } catch (Exception e) {
            Loggi.d(TAG, e.toString());
        }

        // Exceptions from prepareVideo are logged and swallowed, so start returns normally and the
        // caller gets no error signal from this path.
        try {
            // The restore flag is true whenever a non-empty position was given, as when resuming
            // at a saved position, and false for a fresh start from an empty position.
            mVideoPlayer.prepareVideo(context,
                    !playbackPosition.isEmpty(),
                    isRecreatePlayerRequired,
                    sourceInfo,
                    drmInfo,
                    maxBuffering);
        } catch (Exception e) {
            Loggi.d(TAG, "start() error=" + e.getMessage());
        }
    }

    /**
     * Detaches this presenter's listener before stopping, so player events raised during or after
     * stop no longer reach the panel or the host callbacks; then hides the panel and cancels the
     * hide task.
     */
    public void stop() {
        mVideoPlayer.setCallbacksListener(null);
        mVideoPlayer.stop();
        mVideoPanel.gone();
        stopPanelTimer();
    }

    /**
     * Cancels the pending hide so the panel stays on screen while paused.
     */
    public void pause() {
        mVideoPlayer.pause();
        stopPanelTimer();
    }

    /**
     * Makes the panel gone and disabled, and mutes sound only if it was ENABLED; show reverses
     * both.
     */
    public void hide() {
        mVideoPanel.gone();
        mVideoPanel.disable();

        if (mVideoPlayer.getVolumeState() == VolumeState.ENABLED) {
            mVideoPlayer.setVolumeEnabled(false);
        }

    }

    /**
     * Re-attaches a new action listener, shows the play state and starts the auto-hide countdown.
     * Volume is re-enabled only when the player reports MUTED, so any other volume state is left
     * as it is.
     */
    public void show() {
        mVideoPanel.enable();
        mVideoPanel.show();
        mVideoPanel.setActionsListener(getVideoActionsListener());
        mVideoPanel.showPlayState();
        startPanelTimer();

        if (mVideoPlayer.getVolumeState() == VolumeState.MUTED) {
            mVideoPlayer.setVolumeEnabled(true);
        }
    }

    /**
     * Null becomes the no-op listener, so mCallbacks holds a non-null value after any call.
     */
    protected void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks == null ? emptyCallbacksListener : callbacks;
    }

    /**
     * Returns the current host callbacks, which may be the no-op instance, or null before start or
     * setCallbacks.
     */
    protected Callbacks getCompletionListener() {
        return mCallbacks;
    }

    /**
     * Factory hooks that subclasses can override to supply their own player or panel listener;
     * each call builds a new instance.
     */
    protected VideoPlayerListener getVideoPlayerListener() {
        return new VideoPlayerListener();
    }

    protected VideoPanel.Actions getVideoActionsListener() {
        return new VideoPanelActionsListener();
    }

    /**
     * Removes any pending hide before posting, so repeated calls restart the countdown instead of
     * queuing several hides; the task fires after DefaultValues.HIDE_PANEL_TIME_IN_MILLIS.
     */
    private void startPanelTimer() {
        mHandler.removeCallbacks(mHidePanelTimer);
        mHandler.postDelayed(mHidePanelTimer, DefaultValues.HIDE_PANEL_TIME_IN_MILLIS);
    }

    /**
     * Cancels the pending auto-hide without changing whether the panel is visible.
     */
    private void stopPanelTimer() {
        mHandler.removeCallbacks(mHidePanelTimer);
    }

    /**
     * Host-side receiver for events that the inner listeners pass on from the player and the
     * panel.
     */
    public interface Callbacks {
        void onCompletion();

        void onError(Exception e);

        void updateBufferingInfo(int buffer);

        /**
         * Argument order is currentTime then duration, the reverse of
         * PlayerCallbacks.updateTimeInfo.
         */
        void updateTime(int currentTime, int duration);

        void onInitBufferingStart();

        void onInitBufferingEnd();

        void onTimeLineChanged(long timeMillis);

        void onStart();

        void onSeek(int milliseconds);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onQualityClick();

        void onMute(boolean mute);

        void onPreviousClick();

        void onNextClick();

        void showQualityControl(List<Quality> availableQualities);

        void updateSkipTime(int remainingSkipTime, int skipTime);

        void updateMuteState(boolean mute);
    }

    /**
     * Turns player events into panel states and host callbacks; start attaches it to the player.
     */
    protected class VideoPlayerListener implements PlayerCallbacks {

        @Override
        public void onPreparing() {
            Loggi.d(TAG, "onPreparing()");
            mVideoPanel.showLoading();
            mCallbacks.onInitBufferingStart();
        }

        /**
         * Runs the restore seek before the autoplay decision, so playback begins at the saved
         * position; start is skipped if the player already reports STARTED.
         */
        @Override
        public void onPrepared() {
            Loggi.d(TAG, "onPrepared()");
            mVideoPanel.hideLoading();
            mCallbacks.onInitBufferingEnd();

            if (!mPlaybackPosition.isEmpty()) {
                mVideoPlayer.seekTo(mPlaybackPosition);
            }

            // With autoplay off, the player is not started and the panel shows the pause state,
            // leaving the user to press play.
            if (mAutoPlayback) {
                if (mVideoPlayer.getCurrentState() != VideoPlayer.State.STARTED) {
                    mVideoPlayer.start();
                }
            } else {
                mVideoPanel.showPauseState();
            }
        }

        /**
         * Each start restarts the auto-hide countdown, so the panel disappears after the
         * configured delay if playback stays STARTED.
         */
        @Override
        public void onStarted() {
            Loggi.d(TAG, "onStarted()");
            mVideoPanel.showPlayState();
            startPanelTimer();
            mCallbacks.onStart();
        }

        @Override
        public void onResume() {
            Loggi.d(TAG, "play");
            mVideoPanel.showPlayState();
            startPanelTimer();
        }

        /**
         * Cancels auto-hide so the controls stay visible while paused.
         */
        @Override
        public void onPause() {
            Loggi.d(TAG, "pause");
            mVideoPanel.showPauseState();
            stopPanelTimer();
        }

        /**
         * Marks a seek in progress so panel interactions keep the seek display until
         * onSeekComplete.
         */
        @Override
        public void onStartSeek() {
            Loggi.d(TAG, "start seek");
            mSeekInProgress = true;
            mVideoPanel.showSeekState();
        }

        /**
         * After a seek, shows the state that matches the player: play with a new countdown when
         * STARTED, pause when PAUSED; any other state leaves the seek display in place.
         */
        @Override
        public void onSeekComplete() {
            Loggi.d(TAG, "seek complete");
            mSeekInProgress = false;

            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mVideoPanel.showPlayState();
                startPanelTimer();
            } else if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                mVideoPanel.showPauseState();
            }
        }

        @Override
        public void onTimeLineChanged(long timeMillis) {
            mCallbacks.onTimeLineChanged(timeMillis);
        }

        /**
         * This stop is the presenter's own: it detaches this listener and hides the panel, and
         * only then is completion reported to the host.
         */
        @Override
        public void onPlaybackComplete() {
            Loggi.d(TAG, "playback complete");
            stop();
            mCallbacks.onCompletion();
        }

        /**
         * Same order as completion: stop the presenter, then pass the exception to the host.
         */
        @Override
        public void onError(Exception e) {
            Loggi.d(TAG, "video player error");
            stop();
            mCallbacks.onError(e);
        }

        /**
         * Receives duration first and current time second, and passes them to the host in the
         * opposite order. The log divides both by 1000 with integer division; for example,
         * currentTime 65500 and duration 120000 log as 65 / 120.
         */
        @Override
        public void updateTimeInfo(int duration, int currentTime) {
            Loggi.d(TAG, "updateTimeInfo() time info: " + currentTime / 1000 + " / " + duration / 1000);
            mVideoPanel.setTimeInfo(duration, currentTime);
            mCallbacks.updateTime(currentTime, duration);
        }

        @Override
        public void updateBufferingInfo(int buffer) {
            Loggi.d(TAG, "updateBufferingInfo() buffer = " + buffer);
            mCallbacks.updateBufferingInfo(buffer);
            mVideoPanel.setBufferInfo(buffer);
        }

        /**
         * Updates the panel's mute display, then passes the event to the host if callbacks are
         * set.
         */
        @Override
        public void onMute(boolean mute) {
            Loggi.d(TAG, "onMute() mute = " + mute);
            mVideoPanel.showMuteState(mute);
            if (mCallbacks != null) {
                mCallbacks.onMute(mute);
            }
        }

    }

    /**
     * Each click goes first to the host, if callbacks exist, and is then applied to the player.
     * Play and quality clicks are only passed to the host, not applied to the player here.
     */
    protected class VideoPanelActionsListener implements VideoPanel.Actions {
        /**
         * Whether the panel was visible when the current interaction began;
         * onStopInteractionWithPanel uses it to decide on a quick hide.
         */
        private boolean startInteractionWithVisiblePanel;

        @Override
        public void onPlayClick() {
            if (mCallbacks != null) {
                mCallbacks.onPlayClick();
            }
        }

        @Override
        public void onPauseClick() {
            if (mCallbacks != null) {
                mCallbacks.onPauseClick();
            }
            mVideoPlayer.pause();
        }

        @Override
        public void onStopClick() {
            if (mCallbacks != null) {
                mCallbacks.onStopClick();
            }
            mVideoPlayer.stop();
        }

        @Override
        public void onSeek(int milliseconds) {
            if (mCallbacks != null) {
                mCallbacks.onSeek(milliseconds);
            }

            mVideoPlayer.seekTo(milliseconds);
        }

        /**
         * Both calls happen only when callbacks exist, so without them the available qualities are
         * not fetched.
         */
        @Override
        public void onQualityClick() {
            if (mCallbacks != null) {
                mCallbacks.onQualityClick();
                mCallbacks.showQualityControl(mVideoPlayer.getAvailableQualities());
            }
        }

        @Override
        public void onNextClick() {
            if (mCallbacks != null) {
                mCallbacks.onNextClick();
            }
            mVideoPlayer.next();
        }

        @Override
        public void onPreviousClick() {
            if (mCallbacks != null) {
                mCallbacks.onPreviousClick();
            }
            mVideoPlayer.previous();
        }

        /**
         * Cancels auto-hide for the length of the interaction and shows the panel state that
         * matches the player; any state other than STARTED, PAUSED or STOPPED leaves the panel as
         * it is.
         */
        @Override
        public void onStartInteractionWithPanel() {
            startInteractionWithVisiblePanel = mVideoPanel.isVisible();
            stopPanelTimer();

            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else {
                switch (mVideoPlayer.getCurrentState()) {
                    case STARTED:
                        mVideoPanel.showPlayState();
                        break;
                    case PAUSED:
                        mVideoPanel.showPauseState();
                        break;
                    case STOPPED:
                        mVideoPanel.showStopState();
                        break;
                }
            }
        }

        /**
         * With playback STARTED, a quick hide of a panel that was already visible schedules the
         * hide 100 ms later; otherwise the play state is shown and the full countdown restarts.
         * When not seeking and not STARTED, nothing changes and no hide is scheduled.
         */
        @Override
        public void onStopInteractionWithPanel(boolean quickHide) {
            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                if (startInteractionWithVisiblePanel && quickHide) {
                    mHandler.removeCallbacks(mHidePanelTimer);
                    mHandler.postDelayed(mHidePanelTimer, 100);
                } else {
                    mVideoPanel.showPlayState();
                    startPanelTimer();
                }
            }
        }

        /**
         * Keeps a visible panel on screen by restarting the countdown; a hidden panel gets no
         * timer.
         */
        @Override
        public void onContinueInteractionWithPanel() {
            if (mVideoPanel.isVisible()) {
                startPanelTimer();
            }
        }
    }
}
