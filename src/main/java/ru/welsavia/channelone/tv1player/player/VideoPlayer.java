/*
 * Wraps an ExoPlayer SimpleExoPlayer to play DASH, HLS or progressive streams, with optional DRM,
 * and reports every lifecycle step both to one PlayerCallbacks object and to a set of
 * single-method listeners. prepareVideo builds or reuses the player, track selector and media
 * source and starts preparation. ExoPlayer events then move mCurrentState to PREPARED, to
 * PLAYBACK_COMPLETED or to ERROR, while start, pause, seekTo, stop and release change it on
 * command. A main-looper timer pushes position info once a second while playback runs. setDisplay
 * must come before the first prepareVideo, and the quality and caption methods read the
 * trackSelector that prepareVideo creates.
 */
package ru.welsavia.channelone.tv1player.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.TrackIndex;
import ru.welsavia.channelone.tv1player.mappers.QualityMapperKt;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

public class VideoPlayer implements VideoPlayerView, VideoPlayerCallbacks {
    private static final String TAG = "VideoPlayer";
    /**
     * Static, so every VideoPlayer instance shares one meter; it is handed to the player builder
     * and to every data source factory, so bandwidth estimates carry over between players.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * No-op default, so the class can call mVideoPlayerListener unconditionally;
     * setCallbacksListener(null) restores it.
     */
    private static final PlayerCallbacks mEmptyCallbacksListener = new PlayerCallbacks() {
        @Override public void onPreparing() {}
        @Override public void onPrepared() {}
        @Override public void onStarted() {}
        @Override public void onPause() {}
        @Override public void onResume() {}
        @Override public void onStartSeek() {}
        @Override public void onSeekComplete() {}
        @Override public void onMute(boolean isMute) {}
        @Override public void onPlaybackComplete() {}
        @Override public void onError(Exception error) {}
        @Override public void onTimeLineChanged(long startAt) {}
        @Override public void updateTimeInfo(int duration, int currentPosition) {}
        @Override public void updateBufferingInfo(int currentSecondaryProgress) {}
    };

    private String mExternalUserAgent;
    private PlayerView mSimpleExoPlayerView;
    private SimpleExoPlayer mExoPlayer;
    private MediaSource currentMediaSource;
    private EventLogger eventLogger;
    private DrmSessionManager drmSessionManager;
    private DefaultTrackSelector trackSelector;
    /**
     * Set only by the non-live-window branch of onPlayerError, and returned unchanged by
     * getLastError until the next such error.
     */
    private ErrorPlayer lastError;
    /**
     * Null means automatic (adaptive) selection; otherwise it is the quality whose track is pinned
     * by a selection override.
     */
    private Quality selectedQuality;

    /**
     * True from prepare until the first STATE_READY. While it is true, buffering states do not
     * toggle isBuffering, so the initial load is not reported as a rebuffer.
     */
    private boolean isPreparing;
    private Player.EventListener playerEventListener;
    /**
     * The field defaults below are no-op lambdas, so callbacks need no null checks.
     * mOnTimeUpdateListener is the exception: it stays null until set, and the timer checks it.
     */
    private PlayerCallbacks mVideoPlayerListener = mEmptyCallbacksListener;

    private OnMetadataChangeListener mOnMetadataChangeListener = (startAt) -> {};
    private OnStateChangedListener mOnStateChangedListener = (state) -> {};
    private OnVolumeChangedListener mOnVolumeChangedListener = (state) -> {};
    private OnBufferingChangedListener mOnBufferingChangedListener = (state) -> {};
    private OnFetchAvailableQualitiesListener mOnFetchAvailableQualitiesListener = (qualities) -> {};
    private OnCaptionsAvailableListener mOnCaptionsAvailableListener = (captions) -> {};
    private OnCaptionsChangeListener mOnCaptionsChangeListener = (captions) -> {};
    private OnDurationChangeListener mOnDurationChangeListener = (duration) -> {};
    private OnErrorListener mOnErrorListener = (error) -> {};
    private OnQualityChangeListener mOnQualityChangeListener = (quality) -> {};
    private OnSeekingListener mOnSeekingListener = (seeking)->{};
    private OnSkipNextListener mOnNextListener = () -> {};
    private OnSkipPreviousListener mOnPreviousListener = () -> {};
    private OnVideoResolutionChangedListener mVideoResolutionChangedListener = (w, h) ->{};
    private OnTimeUpdateListener mOnTimeUpdateListener = null;

    /**
     * Bound to the main looper, so timer ticks and listener calls made from them run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private State mCurrentState = State.NULL;

    private boolean isBuffering = false;
    private boolean isTimerStarted = false;

    public VideoPlayer(String externalUserAgent) {
        mExternalUserAgent = externalUserAgent;
    }

    /**
     * Reposts itself every 1000 ms, so once posted it ticks until stopTimer removes the pending
     * callback; each tick sends duration and position, then the current UTC time if a time
     * listener is set.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            sendTimeInfoToVideoPanel();
            if (mOnTimeUpdateListener != null) {
                mOnTimeUpdateListener.onTimeUpdate(TimeUtils.getUTCdatetimeAsDate());
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void setOnSkipNextListener(OnSkipNextListener listener) {
        // A null listener is ignored and the previous one is kept; the other setters follow the
        // same rule, except setCallbacksListener.
        if (listener != null) {
            mOnNextListener = listener;
        }
    }
    @Override
    public void setOnSkipPreviousListener(OnSkipPreviousListener listener) {
        if (listener != null) {
            mOnPreviousListener = listener;
        }
    }
    @Override
    public void onVideoResolutionChangedListener(OnVideoResolutionChangedListener listener) {
        if (listener != null) {
            mVideoResolutionChangedListener = listener;
        }
    }
    @Override
    public void setCallbacksListener(PlayerCallbacks videoPlayerListener) {
        // Unlike the other setters, null here resets to the no-op callbacks instead of keeping the
        // old object.
        if (videoPlayerListener != null) {
            mVideoPlayerListener = videoPlayerListener;
        } else {
            mVideoPlayerListener = mEmptyCallbacksListener;
        }
    }
    @Override
    public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
        if (listener != null) {
            mOnMetadataChangeListener = listener;
        }
    }
    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (listener != null) {
            mOnStateChangedListener = listener;
        }
    }
    @Override
    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        if (listener != null) {
            mOnVolumeChangedListener = listener;
        }
    }
    @Override
    public void setOnBufferingChangedListener(OnBufferingChangedListener listener) {
        if (listener != null) {
            mOnBufferingChangedListener = listener;
        }
    }
    @Override
    public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
        if (listener != null) {
            mOnTimeUpdateListener = listener;
        }
    }
    @Override
    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        if (listener != null) {
            mOnDurationChangeListener = listener;
        }
    }
    @Override
    public void setOnSeekingListener(OnSeekingListener listener) {
        if (listener != null) {
            mOnSeekingListener = listener;
        }
    }
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (listener != null) {
            mOnErrorListener = listener;
        }
    }
    @Override
    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
        if (listener != null) {
            mOnQualityChangeListener = listener;
        }
    }
    @Override
    public void setOnFetchAvailableQualitiesListener(OnFetchAvailableQualitiesListener listener) {
        if (listener != null) {
            mOnFetchAvailableQualitiesListener = listener;
            // A listener registered after preparation would miss the list sent at STATE_READY, so
            // in PREPARED or STARTED the current qualities are delivered immediately.
            if (mCurrentState == State.PREPARED || mCurrentState == State.STARTED)
                mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(getAvailableQualities());
        }
    }
    @Override
    public void setOnCaptionsChangeListener(OnCaptionsChangeListener listener) {
        if (listener != null) {
            mOnCaptionsChangeListener = listener;
        }
    }
    @Override
    public void setOnCaptionsAvailableListener(OnCaptionsAvailableListener listener) {
        if (listener != null) {
            mOnCaptionsAvailableListener = listener;
        }
    }
    @Override
    public long getBufferedPosition() {
        // Returns -1 when no player exists; the same sentinel is used by getBitrate and
        // getDuration.
        return mExoPlayer != null ? mExoPlayer.getBufferedPosition() : -1;
    }
    @Override
    public int getBitrate() {
        // The bitrate comes from the format currently chosen for video, so it is -1 until a video
        // format has been selected.
        return mExoPlayer != null && mExoPlayer.getVideoFormat() != null ? mExoPlayer.getVideoFormat().bitrate : -1;
    }
    @Override
    public long getBandwidth() {
        // Reads the maxVideoBitrate cap from the selector parameters; nothing in this class sets
        // that cap.
        return trackSelector.getParameters().maxVideoBitrate;
    }
    @Override
    public long getDuration() {
        return mExoPlayer != null ? mExoPlayer.getDuration() : -1;
    }
    @Override
    public void setDisplay(PlayerView player) {
        mSimpleExoPlayerView = player;
    }
    @Override
    public State getCurrentState() {
        return mCurrentState;
    }
    @Override
    public void sendTimeInfoToVideoPanel() {
        if (mExoPlayer != null) {
            // Both longs are narrowed to int for the panel; positions are in milliseconds.
            mVideoPlayerListener.updateTimeInfo((int)mExoPlayer.getDuration(), (int)mExoPlayer.getCurrentPosition());
        }
    }
    @Override
    public VolumeState getVolumeState() {
        VolumeState state = VolumeState.MUTED;
        if (mExoPlayer != null) {
            // Exact comparison with 1 matches setVolumeEnabled, which only writes 1.0f or 0; any
            // other volume reads as MUTED.
            state = mExoPlayer.getVolume() == 1 ? VolumeState.ENABLED : VolumeState.MUTED;
        }
        return state;
    }
    @Override
    public boolean getBufferingSate() {
        return isBuffering;
    }
    @Override
    public ErrorPlayer getLastError() {
        return lastError;
    }
    @Override
    public Quality getQuality() {
        return selectedQuality;
    }
    @Override
    public List<Quality> getAvailableQualities() {
        List<Quality> list = new ArrayList<>();
        // getCurrentMappedTrackInfo is null until the selector has mapped tracks, so before
        // preparation finishes this returns an empty list.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                // Every format in every group of the video renderer becomes one Quality, in group
                // order then track order.
                for (int index = 0; index < trackGroup.length; index++) {
                    Format format = trackGroup.getFormat(index);
                    list.add(QualityMapperKt.toQuality(format));
                    Loggi.d(TAG, "Quality [" + index + "]" + Format.toLogString(format));
                }
            }
        }
        return list;
    }

    private String getQualityString(Format format) {
        return format.height + "p (" + Math.ceil(format.bitrate / 1024) + " kbs)";
    }

    @Override
    public List<Caption> getAvailableCaptions() {
        List<Caption> list = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int index = 0; index < trackGroup.length; index++) {
                    Format format = trackGroup.getFormat(index);
                    // The label is the format's full log string and the language comes from the
                    // format, so two tracks with the same language still get distinct labels.
                    list.add(new Caption(Format.toLogString(format), format.language));
                    Loggi.d(TAG, "Caption [" + index + "]" + Format.toLogString(format));
                }
            }
        }
        return list;
    }

    @Override
    public void setCaptions(Caption caption) {}

    /**
     * Returns the groups of the first renderer whose type matches. If no renderer matches, an
     * empty array comes back, so callers iterate zero times.
     */
    private TrackGroupArray getTrackGroupArray(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int trackType) {
        TrackGroupArray trackGroups = new TrackGroupArray();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mExoPlayer.getRendererType(i) == trackType) {
                trackGroups = mappedTrackInfo.getTrackGroups(i);
                break;
            }
        }
        return trackGroups;
    }

    @Override
    public void release() {
        // The timer is stopped even when there is no player. The NULL state is announced only when
        // a player actually existed.
        stopTimer();
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mCurrentState = State.NULL;
            mOnStateChangedListener.onStateChanged(mCurrentState);
            // Clearing the reference makes the next prepareVideo build a fresh player, and the
            // null guards in the other methods turn into no-ops.
            mExoPlayer = null;
        }
    }
    @Override
    public void start() {
        if (mExoPlayer != null) {
            try {
                mExoPlayer.setPlayWhenReady(true);

                mExoPlayer.getPlaybackState();

                // Read before mCurrentState is overwritten; this is how a start after pause is
                // told apart and reported as onResume rather than onStarted.
                boolean isPlayWhenReadyAfterPause = mCurrentState == State.PAUSED;
                mCurrentState = State.STARTED;
                mOnStateChangedListener.onStateChanged(mCurrentState);
                // startTimer is guarded by isTimerStarted, so repeated start calls post only one
                // timer.
                startTimer();
                if (isPlayWhenReadyAfterPause) {
                    mVideoPlayerListener.onResume();
                } else {
                    mVideoPlayerListener.onStarted();
                }
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }
    @Override
    public void pause() {
        if (mExoPlayer != null) {
            try {
                // The timer stops before playWhenReady is cleared, so no further time updates
                // reach the panel while paused.
                stopTimer();
                mExoPlayer.setPlayWhenReady(false);
                mExoPlayer.getPlaybackState();

                mCurrentState = State.PAUSED;
                mOnStateChangedListener.onStateChanged(mCurrentState);
                mVideoPlayerListener.onPause();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }
    @Override
    public void seekTo(long milliseconds) {
        if (mExoPlayer != null) {
            try {
                // The position is within the current window. Afterwards the callbacks repeat
                // onPause or onStarted for the current state, and the time info is sent at once so
                // the panel shows the target position without waiting for a timer tick.
                mExoPlayer.seekTo(milliseconds);
                mOnSeekingListener.OnSeeking(true);

                if (mCurrentState == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }
    @Override
    public void seekTo(PlaybackPosition playbackPosition) {
        if (mExoPlayer != null) {
            try {
                // Seeks to a window index plus an offset, so a saved PlaybackPosition can restore
                // a position in a specific window of a multi-window timeline.
                mExoPlayer.seekTo(playbackPosition.getWindowIndex(), playbackPosition.getPositionMs());
                mOnSeekingListener.OnSeeking(true);

                if (mCurrentState == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }
    @Override
    public void stop() {
        if (mExoPlayer!= null) {
            try {
                stopTimer();
                // The player is stopped but kept, so a later prepareVideo without
                // isRecreatePlayerRequired reuses it and its listeners.
                mExoPlayer.stop();
                mCurrentState = State.STOPPED;
                mOnStateChangedListener.onStateChanged(mCurrentState);
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }
    @Override
    public void next() {
        // Playlist navigation is not handled here; next and previous only forward to the
        // registered listeners.
        mOnNextListener.OnNext();
    }
    @Override
    public void previous() {
        mOnPreviousListener.OnPrevious();
    }
    @Override
    public void setVolumeEnabled(boolean isEnable) {
        if (mExoPlayer != null) {
            float vol = isEnable ? 1.0f : 0;
            try {
                mExoPlayer.setVolume(vol);
                mVideoPlayerListener.onMute(!isEnable);
                // Both notifications carry the muted flag, the inverse of isEnable, so
                // setVolumeEnabled(false) sends true.
                mOnVolumeChangedListener.onVolumeChanged(!isEnable);
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public boolean setQuality(Quality quality) {
        boolean isQualityChangeSuccess = true;

        // A quality that is not currently available falls back to automatic selection and returns
        // false. Null also selects automatic mode, but counts as success.
        if (quality != null && !getAvailableQualities().contains(quality)) {
            this.selectedQuality = null;
            mOnQualityChangeListener.onQualityChange(this.selectedQuality);
            // The listener is told the new selection before the track override is applied.
            changeContentQuality();
            isQualityChangeSuccess = false;
        } else {
            this.selectedQuality = quality;
            mOnQualityChangeListener.onQualityChange(this.selectedQuality);
            changeContentQuality();
        }

        return isQualityChangeSuccess;
    }

    private void changeContentQuality() {
        if (selectedQuality == null) {
            setAutoQuality();
        } else {
            List<Quality> availableQualities = getAvailableQualities();
            for (Quality availableQuality : availableQualities) {
                if (selectedQuality.equals(availableQuality)) {
                    setManualQuality();
                    return;
                }
            }
            // Fallback when the selection vanished between calls; setQuality(null) takes the
            // automatic branch, so the recursion stops after one level.
            setQuality(null);
        }
    }

    private void setManualQuality() {
        if (trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
                TrackIndex trackIndex = getTrackIndex(trackGroups);
                // An override is applied only when a concrete group and track were found;
                // otherwise the selector parameters stay as they were.
                if (trackIndex != null && trackIndex.isGroupFound() && trackIndex.isTrackFound()) {
                    Loggi.e(TAG, "Switched to=" + trackIndex.getBitrateKbs());

                    DefaultTrackSelector.SelectionOverride selectionOverride =
                            new DefaultTrackSelector.SelectionOverride(trackIndex.getGroupIndex(), trackIndex.getTrackIndex());
                    trackSelector.setParameters(
                            trackSelector.buildUponParameters()
                                    .setSelectionOverride(
                                            trackIndex.getGroupIndex(), trackGroups, selectionOverride));
                }
            }
        }
    }

    private void setAutoQuality() {
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .clearSelectionOverrides());
    }

    private TrackIndex getTrackIndex(TrackGroupArray trackGroups) {
        List<TrackIndex> indexList = new ArrayList<>();
        // Only group 0 of the video renderer is considered, which matches the group index 0 stored
        // in each TrackIndex.
        TrackGroup trackGroup = trackGroups.get(0);
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
            Format format = trackGroup.getFormat(trackIndex);
            indexList.add(new TrackIndex(0, trackIndex, format.bitrate));
        }

        // Sorted by kbs ascending, so index 0 is the lowest-bitrate track and the last index is
        // the highest.
        Collections.sort(indexList, (i1, i2) -> i1.getBitrateKbs() - i2.getBitrateKbs());

        if (selectedQuality != null) {
            // Three bands keyed by the selected quality's bitrate: at or below LOW picks the
            // lowest track, above HIGH picks the highest, and anything in between goes to the
            // middle-band search.
            if (selectedQuality.getBitrate() <= Quality.LOW_QUALITY_BITRATE) {
                return indexList.size() > 0 ? indexList.get(0) : null;
            } else if (selectedQuality.getBitrate() > Quality.HIGH_QUALITY_BITRATE) {
                return indexList.size() > 0 ? indexList.get(indexList.size() - 1) : null;
            }
        }
        return getNormalQualityFromList(indexList);
    }

    /**
     * Returns the first track, in ascending order, whose bitrate lies in (LOW, HIGH]. Example:
     * sorted tracks a, b, c with only b in that band yields b. If no track lies in the band, the
     * lowest track is used.
     */
    private TrackIndex getNormalQualityFromList(List<TrackIndex> indexList) {
        for (TrackIndex trackIndex : indexList) {
            if (trackIndex.getBitrate() > Quality.LOW_QUALITY_BITRATE && trackIndex.getBitrate() <= Quality.HIGH_QUALITY_BITRATE) {
                return trackIndex;
            }
        }
        return indexList.size() > 0 ? indexList.get(0) : null;
    }

    @Override
    public void prepareVideo(Context context,
                             boolean continueFromLast,
                             boolean isRecreatePlayerRequired,
                             SourceInfo sourceInfo,
                             DrmInfo drmInfo,
                             int maxBuffering) {

        String userAgent;
        // An empty external agent means the user agent is built from the app name; any other value
        // is used verbatim for all HTTP and DRM requests.
        if (mExternalUserAgent.isEmpty()) {
            userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        } else {
            userAgent = mExternalUserAgent;
        }

        if (mExoPlayer == null || isRecreatePlayerRequired) {
            // the player kept from before (an ad's, or the looping restriction replacement) is
            // let go first
            release();
            // Each rebuilt player gets a new selector, so overrides and disabled renderers from an
            // earlier player do not carry over.
            trackSelector = new DefaultTrackSelector(getAdaptiveTrackSelector());
            eventLogger = new EventLogger(trackSelector);

            // Reset so that a player built without DrmInfo does not reuse the previous content's
            // session manager; buildMediaSource reads this field.
            drmSessionManager = null;

            if (drmInfo != null) {
                drmSessionManager = getDrmSessionManager(drmInfo, userAgent);
            }

            // Extension renderers are turned off, so only the built-in decoders are used.
            DefaultRenderersFactory renders = new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

            mExoPlayer = new SimpleExoPlayer.Builder(context,
                    renders)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(initLoadControl(maxBuffering))
                    .setBandwidthMeter(BANDWIDTH_METER).build();

            // A new player begins in NULL and is announced; PREPARING follows below once the media
            // source is built.
            mCurrentState = State.NULL;
            mOnStateChangedListener.onStateChanged(mCurrentState);

            playerEventListener = new Player.EventListener() {

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    // Only DASH and HLS manifests carry the window start time used here;
                    // progressive sources produce no metadata update.
                    boolean isSourceInfoReadyToActual = manifest instanceof DashManifest || manifest instanceof HlsManifest;
                    if (isSourceInfoReadyToActual) {
                        // Absolute time of the current playback point: window start plus position
                        // within it. Example: windowStartTimeMs 1,000,000 and position 30,000 give
                        // startAt 1,030,000.
                        long startAt = timeline.getWindow(getCurrentWindowIndex(), new Timeline.Window()).windowStartTimeMs + getCurrentPosition();
                        mOnMetadataChangeListener.onMetadataChanged(startAt);
                        mVideoPlayerListener.onTimeLineChanged(startAt);
                    }
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    logUsedTracks(trackSelections);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {}

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Example: READY to BUFFERING to READY after preparation yields true then
                    // false. During preparation neither is sent, because isPreparing blocks both
                    // branches.
                    if (playbackState == SimpleExoPlayer.STATE_BUFFERING && !isPreparing) {
                        isBuffering = true;
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                    } else {
                        if(isBuffering && !isPreparing){
                            isBuffering = false;
                            mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                        }
                    }

                    // Preparation completes on the first READY only; later READY states after
                    // seeks or rebuffering do not repeat this block.
                    if (isPreparing && playbackState == SimpleExoPlayer.STATE_READY) {
                        isPreparing = false;
                        mCurrentState = State.PREPARED;

                        mVideoPlayerListener.onPrepared();
                        // Subtitles are switched off at each preparation, so captions start
                        // disabled until enableTextSubtitle is called.
                        disableTextSubtitle();

                        mOnStateChangedListener.onStateChanged(mCurrentState);
                        mOnDurationChangeListener.onDurationChange(getDuration());
                        // Qualities and caption names are fetched here because the track selector
                        // has mapped tracks by STATE_READY.
                        mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(getAvailableQualities());
                        mOnCaptionsAvailableListener.OnCaptionsAvailable(getAvailableCaptionsNames());
                    }

                    if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                        mCurrentState = State.PLAYBACK_COMPLETED;
                        mOnStateChangedListener.onStateChanged(mCurrentState);
                        // The timer is stopped before the final time push, so the panel's last
                        // update shows the end position.
                        stopTimer();
                        sendTimeInfoToVideoPanel();
                        mVideoPlayerListener.onPlaybackComplete();
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {}

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Falling behind a live window is recovered by re-preparing at the default
                    // position instead of surfacing an error.
                    if (isBehindLiveWindow(error)) {
                        startAfterBehindLiveException();
                    } else {
                        stopTimer();
                        mCurrentState = State.ERROR;
                        mOnStateChangedListener.onStateChanged(mCurrentState);
                        // release() announces State.NULL right after ERROR, so a state listener
                        // sees ERROR then NULL, and the player must be rebuilt by prepareVideo.
                        release();
                        mVideoPlayerListener.onError(error);
                        lastError = new ErrorPlayer(error.type, error.getCause().getMessage(), true);
                        mOnErrorListener.OnError(lastError);
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {}

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

                @Override
                public void onSeekProcessed() {}
            };

            mExoPlayer.addListener(playerEventListener);
            mExoPlayer.addAnalyticsListener(eventLogger);

            // mSimpleExoPlayerView must have been supplied through setDisplay before the first
            // prepareVideo.
            mSimpleExoPlayerView.setPlayer(mExoPlayer);
            // Preparation never auto-plays; playback begins only when start() is called.
            mExoPlayer.setPlayWhenReady(false);
        }

        // The media source is rebuilt on every call, even when the player is reused, so it picks
        // up the current drmSessionManager and URL.
        currentMediaSource = buildMediaSource(userAgent, Uri.parse(sourceInfo.getVideoUrl()), StringUtils.convertVideoTypeToExtension(sourceInfo.getVideoType()));

        // Set only after buildMediaSource succeeds, so an unsupported type throws before the state
        // changes to PREPARING.
        isPreparing = true;
        mCurrentState = State.PREPARING;
        mOnStateChangedListener.onStateChanged(mCurrentState);
        mVideoPlayerListener.onPreparing();
        // continueFromLast false resets both position and state, so playback starts from the
        // source's default position; true keeps the current position.
        mExoPlayer.prepare(currentMediaSource, !continueFromLast, !continueFromLast);

        // Added after prepare on each call; it forwards decoded video width and height to the
        // resolution listener.
        mExoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                mVideoResolutionChangedListener.onVideoResolutionChanged(width, height);
            }
            @Override
            public void onSurfaceSizeChanged(int width, int height) {}
            @Override
            public void onRenderedFirstFrame() {}
        });
    }

    private void logUsedTracks(TrackSelectionArray trackSelectionArray) {
        // Entries are null for renderers that have no selection; each non-null entry logs the
        // format it currently plays.
        for(TrackSelection trackSelection: trackSelectionArray.getAll()){
            if(trackSelection != null){
                Loggi.d(TAG, ((ExoTrackSelection) trackSelection).getSelectedFormat().toString());
            }
        }
    }

    private DrmSessionManager getDrmSessionManager(DrmInfo drmInfo, String userAgent) {

        String licenseUrl = drmInfo.getDrmLicenseUrl();
        String[] drmKeyRequestProperties = drmInfo.getDrmKeyRequestProperties();
        DrmSessionManager drmSessionManager = null;

        try {
            // On UnsupportedDrmException the exception is logged and null is returned, so media
            // sources are then built without a DRM session manager.
            drmSessionManager = buildDrmSessionManagerV18(drmInfo.getDrmSchemeUuid(), licenseUrl, drmKeyRequestProperties, userAgent);
        } catch(UnsupportedDrmException e){
            Loggi.e("UnsupportedDrmException: ", e);
        }

        return drmSessionManager;
    }

    @TargetApi(18)
    private DrmSessionManager buildDrmSessionManagerV18(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, String userAgent) throws UnsupportedDrmException {

        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(userAgent, true));

        if (keyRequestPropertiesArray != null) {
            // The array holds alternating names and values; stopping at length - 1 drops an
            // unpaired trailing element, so three entries set only the first pair.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(uuid))).build(drmCallback);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, boolean isNeedBandwidthMeter) {
        // The boolean only decides whether the shared meter is attached; this overload is used for
        // DRM license requests.
        return new DefaultHttpDataSourceFactory(
                userAgent,
                isNeedBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private AdaptiveTrackSelection.Factory getAdaptiveTrackSelector() {
       // Buffer thresholds in ms for switching up, down and discarding, then bandwidth fraction
       // 0.7 and buffered-fraction 0.75.
       return new AdaptiveTrackSelection.Factory(
               10000,
               25000,
               25000,
               0.7f,
               0.75f,
               Clock.DEFAULT);
    }

    @Override
    public void disableTextSubtitle() {
        // No-op before tracks are mapped, which is why it is called only from the STATE_READY
        // branch or by client code afterwards.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (trackGroups.length != 0) {
                int trackType = mExoPlayer.getRendererType(rendererIndex);
                switch (trackType) {
                    case C.TRACK_TYPE_TEXT:
                        // Only renderers of type TEXT that have tracks are disabled; the captions
                        // listener fires once per such renderer.
                        trackSelector.setParameters(
                                trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, true));
                        mOnCaptionsChangeListener.OnCaptionsChange(false);
                        break;
                }
            }
        }
    }

    @Override
    public void enableTextSubtitle() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // Also guards against a released player, since getRendererType needs a live instance.
            if (trackGroups.length != 0 && mExoPlayer != null) {
                int trackType = mExoPlayer.getRendererType(rendererIndex);
                switch (trackType) {
                    case C.TRACK_TYPE_TEXT:
                        trackSelector.setParameters(
                                trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, false));
                        mOnCaptionsChangeListener.OnCaptionsChange(true);
                        break;
                }
            }
        }
    }

    private MediaSource buildMediaSource(String userAgent, Uri uri, String extension) {
        int type;
        // An explicit extension from the video type takes priority over the URI. The dot is
        // prepended so the inference sees a file name ending, for example ".m3u8" gives TYPE_HLS.
        if (TextUtils.isEmpty(extension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + extension);
        }

        DataSource.Factory mediaDataSourceFactory = buildDataSourceFactory(userAgent, BANDWIDTH_METER);

        switch (type) {
            case C.TYPE_DASH:
                // Each branch passes drmSessionManager, which is null for clear content or when
                // DRM setup failed.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            default: {
                // Any other inferred type, such as SmoothStreaming, throws, and the exception
                // propagates out of prepareVideo.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Sent at preparation to OnCaptionsAvailableListener; each name is the caption label built in
     * getAvailableCaptions.
     */
    private List<String> getAvailableCaptionsNames() {
        List<String> availableCaptions = new ArrayList<>();
        for( Caption captions : getAvailableCaptions() ) {
            availableCaptions.add( captions.getLabel() );
        }
        return availableCaptions;
    }

    private void startAfterBehindLiveException() {
        // Re-enters the PREPARING path, so the later STATE_READY runs the preparation block again
        // and republishes duration, qualities and captions.
        stopTimer();
        isPreparing = true;
        mCurrentState = State.PREPARING;
        mOnStateChangedListener.onStateChanged(mCurrentState);
        mVideoPlayerListener.onPreparing();
        mExoPlayer.seekTo(-1L);
        // resetPosition and resetState are both true, so playback resumes from the window's
        // default position instead of the stale one that fell outside the live window.
        mExoPlayer.prepare(currentMediaSource, true, true);
    }

    private boolean isBehindLiveWindow(Exception e) {
        if(!(e instanceof ExoPlaybackException)){
            return false;
        }
        ExoPlaybackException exoPlaybackException = (ExoPlaybackException)e;
        // Only source errors are inspected, and the whole cause chain is walked because the
        // live-window exception may be wrapped.
        if(exoPlaybackException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = exoPlaybackException.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private DefaultLoadControl initLoadControl(int maxBufferTime){
        DefaultLoadControl loadControl;
        // The sentinel is checked first, so it selects library defaults even if its value is below
        // the preset maximum.
        if (maxBufferTime == DefaultValues.DEFAULT_STREAM_CACHE_MARK) {
            Loggi.w(TAG, "Create DEFAULT load control settings");
            loadControl = new DefaultLoadControl();

        } else if(maxBufferTime <= DefaultValues.DEFAULT_VALVORO_MAX_BUFFER_TIME_SIZE){
            Loggi.w(TAG, "Create MINIMUM buffering time load control settings. Min and max buffering time is 5000 ms");
            loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(DefaultValues.DEFAULT_VALVORO_MIN_BUFFER_TIME_SIZE,
                            DefaultValues.DEFAULT_VALVORO_MAX_BUFFER_TIME_SIZE,
                            DefaultValues.DEFAULT_VALVORO_BUFFER_FOR_PLAYBACK,
                            DefaultValues.DEFAULT_VALVORO_BUFFER_AFTER_REBUFFER)
                    .createDefaultLoadControl();
        } else {
            Loggi.w(TAG, "Create CUSTOM buffering time load control settings. Max buffering time is: " + maxBufferTime);
            // Only the maximum buffer changes here; the minimum and playback thresholds remain the
            // preset values.
            loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(DefaultValues.DEFAULT_VALVORO_MIN_BUFFER_TIME_SIZE,
                            maxBufferTime,
                            DefaultValues.DEFAULT_VALVORO_BUFFER_FOR_PLAYBACK,
                            DefaultValues.DEFAULT_VALVORO_BUFFER_AFTER_REBUFFER)
                    .createDefaultLoadControl();
        }
        return loadControl;
    }

    private DataSource.Factory buildDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        // The application context comes from the SDK singleton rather than the prepareVideo
        // context.
        return new DefaultDataSourceFactory(ValvoroSDK.getInstance(), bandwidthMeter,
                buildHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        // The trailing true allows redirects across protocols, for example from http to https; the
        // timeouts are the library defaults.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
    }

    @Override
    public void startTimer() {
        if (!isTimerStarted) {
            isTimerStarted = true;
            // The first tick runs at once, not after a second, so the panel updates as soon as
            // playback starts.
            mHandler.post(mTimer);
        }
    }

    @Override
    public void stopTimer() {
        if (isTimerStarted) {
            isTimerStarted = false;
            // Removing callbacks cancels the pending repost, so the self-scheduling chain in
            // mTimer stops.
            mHandler.removeCallbacks(mTimer);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mExoPlayer != null) {
            // Returns 0 when there is no player or the call throws, so callers cannot tell the
            // start of the window from an unavailable position.
            long currentPosition = 0;
            try {
                currentPosition = mExoPlayer.getCurrentPosition();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
            return currentPosition;
        }
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        if (mExoPlayer != null) {
            int currentWindowIndex = 0;
            try {
                currentWindowIndex = mExoPlayer.getCurrentWindowIndex();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
            return currentWindowIndex;
        }
        return 0;
    }


    /**
     * The Repeatable value is passed to setRepeatMode unchanged, so its constants must match the
     * player's repeat modes; it is ignored when no player exists.
     */
    void setPlayerRepeatable(@VideoPlayerSource.Repeatable int repeatable) {
        if (mExoPlayer != null) {
            mExoPlayer.setRepeatMode(repeatable);
        }
    }


    public interface OnVideoResolutionChangedListener { void onVideoResolutionChanged(int width, int height); }
    public interface OnSkipPreviousListener { void OnPrevious(); }
    public interface OnSkipNextListener { void OnNext(); }
    public interface OnCaptionsAvailableListener { void OnCaptionsAvailable(List<String> captions); }
    public interface OnCaptionsChangeListener { void OnCaptionsChange(boolean captionsEnabled); }
    public interface OnFetchAvailableQualitiesListener { void onFetchAvailableQualities(List<Quality> qualities); }
    public interface OnQualityChangeListener { void onQualityChange(Quality quality); }
    public interface OnErrorListener { void OnError(ErrorPlayer error); }
    public interface OnSeekingListener { void OnSeeking(boolean isStartSeeking); }
    public interface OnDurationChangeListener { void onDurationChange(long duration); }
    public interface OnTimeUpdateListener { void onTimeUpdate(Date startAt); }
    public interface OnBufferingChangedListener { void onBufferingChanged(boolean isBuffering); }
    public interface OnStateChangedListener { void onStateChanged(VideoPlayer.State state); }
    public interface OnMetadataChangeListener { void onMetadataChanged(long metadata); }
    public interface OnVolumeChangedListener { void onVolumeChanged(boolean isMuted); }

    /**
     * This class itself assigns NULL, PREPARING, PREPARED, STARTED, PAUSED, STOPPED,
     * PLAYBACK_COMPLETED and ERROR; ADVERT and RESTRICTION are not set here.
     */
    public enum State {
        NULL, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, ADVERT, RESTRICTION
    }

    public enum ErrorCode {
        ADVERT, MAIN_VIDEO, NETWORK, LIVE_STREAM, REMOTE_CONFIG
    }
}
