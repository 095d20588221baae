/*
 * Drives one TV stream on a single VideoPlayer, choosing between pre-roll, main video, mid-,
 * pause- and post-roll slots and restriction blackouts, and reports each step to statistic and
 * heartbeat trackers. start() wires the data source, trackers, CDN list, ad managers, restriction
 * observer and metadata listener, then hands control to either a pre-roll or the main video
 * presenter. Each stream timestamp from the metadata listener is shifted by the source delta and
 * fed to the tracker, the restriction resolver and the mid-roll check. The ad and restriction
 * flags override the player's own state in getState. One Handler carries the ad schedule refresh
 * and the mid-roll timeout until stop() cancels them and releases everything, while subclasses
 * implement the ad managers and the slot-showing methods.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Handler;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;
import ru.welsavia.channelone.tv1player.entities.AdSlot;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.epg.model.Program;
import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType;
import ru.welsavia.channelone.tv1player.util.AdSlotQueueKeeper;
import ru.welsavia.channelone.tv1player.util.LogHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The constructor is package-private, so concrete players live in this package; they supply
 * ad-manager setup and release and the four try-show methods that the timestamp, pause, completion
 * and start paths call.
 */
public abstract class ValvoroTVPlayer implements ValvoroTvPlayerApi, RestrictionsListener, ValvoroTvPlayerLifecycleBehaviour, AdPlayer {

    // Minimal interval in ms between two counted buffering or error events of a CDN
    private static final long COUNT_GAP = 15000;
    private static final String TAG = "ValvoroTVPlayer";
    /**
     * Created by the constructor on the constructing thread's looper; it runs the repeating ad
     * schedule refresh and the one-shot mid-roll timeout, and stop() removes both.
     */
    private Handler mHandler;
    /**
     * Grows by one entry each time presetCdnList runs, at start and on every item change; only the
     * newest entry is active, and the buffering, error and bandwidth values are written to that
     * one.
     */
    private List<Cdn> cdnList;
    /**
     * Built in start(); stop() stops it and sets it to null, after which the guarded heartbeat
     * helpers do nothing.
     */
    private HeartbeatTracker mHeartbeatTracker;
    /**
     * No-op defaults let these listeners be called without null checks; the setters ignore null,
     * so a registered listener can be replaced but not removed.
     */
    private OnFullScreenChangeListener onFullScreenChangeListener = (isFullScreen) -> {
    };
    private OnVisibilityChangeListener onVisibilityChangeListener = (isPlayerVisible) -> {
    };
    private OnSeekAllowedChangeListener onSeekAllowedChangeListener = (isSeekAllowed) -> {
    };
    /**
     * Notified by setItem with the new item before the player switches sources.
     */
    private OnItemChangeListener mOnItemChangeListener = (videoItem) -> {
    };
    /**
     * May be null when none was passed or after stop(); every tracking helper checks it, and the
     * timer-state and stream-detail setters also require it to be a ValvoroStatisticTracker.
     */
    private ValvoroStatiscticCallbacks mValvoroTrackerCallbacks;
    /**
     * One instance for the whole object: it plays ads, the main stream and any restriction
     * replacement video in turn.
     */
    protected final VideoPlayer mVideoPlayer;
    /**
     * Its video surface is hidden and shown by disableStreamPlayer and enableStreamPlayer.
     */
    private PlayerView mainVideoContainer;
    /**
     * Null when the restrictions config is invalid or after stop(); the start, stop and timestamp
     * helpers check for that.
     */
    private RestrictionResolverApi restrictionsResolver;
    /**
     * Receives every buffering start and end from the internal listener, without the COUNT_GAP
     * debounce, plus the initial buffering calls from the main video presenter.
     */
    private BufferingPlayerListener bufferingPlayerListener;
    protected final String mUserAgent;
    /**
     * Set by the main video presenter's onError and attached to every later mainContentError
     * report; null until the first error.
     */
    private Exception lastStreamException;
    /**
     * Created empty only when the data source uses ad injections, then replaced wholesale by each
     * background fetch; tryInjectAd reads whatever list is current.
     */
    private List<AdInjection> mAdInjections;
    protected AdVideoPanelPresenter adVideoPanelPresenter;
    private VideoPanelPresenter mVideoPanelPresenter;

    protected final VideoPanel mVideoPanel;
    protected final AdVideoPanel mAdVideoPanel;

    protected PlayerDataSource playerDataSource;
    protected CompletionCallbacks completionCallbacksListener;
    protected Item currentItem;
    protected long mPauseRollPlayedTime;
    protected long mMidRollPlayedTime;
    /**
     * Reset to -1 by initDefaultValues on each start().
     */
    protected double midRollInsertDuration;
    protected boolean mAdPostRollErrorLoading = false;
    protected boolean mMainVideoPlaybackCompleted = false;
    protected boolean isPlayerReleased = false;
    /**
     * While true, getState reports ADVERT ahead of any restriction or player state.
     */
    protected boolean mIsAdPlaying = false;
    /**
     * Set by startRestriction and cleared by startMainVideo and stop(); while set and no ad plays,
     * getState reports RESTRICTION.
     */
    private boolean mIsRestriction = false;
    /**
     * Wall-clock milliseconds taken at start(); getSummaryWatchTime measures elapsed time from
     * here.
     */
    private long summaryWatchTime;
    /**
     * Makes firstPlayOrAd fire at most once per player object, whether an ad or the main video
     * starts first.
     */
    private boolean mIsFirstPlayOrAdTracked = false;
    private EpgProvider epgProvider;
    /**
     * Read by the presenters' onStart callbacks: when true, playback is paused as soon as it
     * starts and the main video's heartbeats stay off.
     */
    protected volatile boolean isPlayerHidden = false;
    /**
     * Self-reposting refresh task; null when ad injections are off.
     */
    private Runnable mAdUpdateSchedule;
    /**
     * One-shot task that allows mid-rolls once the configured timeout has passed.
     */
    private Runnable mMidrollTimeoutTimer;
    /**
     * True when the restriction has no replacement URL or the replacement failed to play;
     * startMainVideo then shows the hidden surface again, and the blackout callbacks pass the flag
     * on.
     */
    private boolean isNeedDefaultBlackout = false;
    /**
     * Counts presenter updateTime callbacks rather than milliseconds, so its unit is the
     * presenter's tick.
     */
    private int timeUnpausedWatching = 0;
    /**
     * Zero means no pause is pending; the main onPauseClick stamps it and onPlayClick clears it
     * after showing a pause roll.
     */
    private long lastPauseTimestamp = 0;
    /**
     * Times of the last counted buffering start and stream failure; each CDN counter moves again
     * only once more than COUNT_GAP has passed.
     */
    private long lastBufferTimestamp = 0;
    private long lastFailureTimestamp = 0;
    /**
     * End of the last injection handed to tryShowMidRollSlot, in seconds of stream time; the
     * initial -1 lets the first injection through.
     */
    private double mLastAdInjectionTimestamp = -1;
    /**
     * Stays false until mMidrollTimeoutTimer fires, so timestamps arriving before the timeout
     * start no mid-roll.
     */
    private boolean mCanShowMidroll = false;

    @Override
    public void start(
            PlayerDataSource playerDataSource,
            CompletionCallbacks completionCallbacksListener,
            boolean isPlayerHidden,
            ValvoroStatiscticCallbacks trackerCallbacks,
            EpgProvider epgProvider
    ) {
        // The data source and listener are stored first because every later step, including the ad
        // manager hooks and showMainVideo, reads these fields.
        this.playerDataSource = playerDataSource;
        this.completionCallbacksListener = completionCallbacksListener;
        this.isPlayerHidden = isPlayerHidden;
        this.epgProvider = epgProvider;
        // Tracker callbacks must be set before the next three calls, which would otherwise see
        // null and report nothing; the heartbeat tracker wraps the same object when it is a
        // ValvoroStatisticTracker.
        initValvoroTrackers(trackerCallbacks);
        initHeartbeatTracker(trackerCallbacks);
        trackInitPlayerComplete();
        setTrackerToPreparingState();
        initDefaultValues();
        // Registers the first CDN so getCurrentCdn has an active entry once buffering or errors
        // start.
        presetCdnList(playerDataSource.getSourceInfo());
        presetStartWatchingTime();
        // Snapshots the data source into currentItem with an empty quality string.
        saveCurrentItem("");

        // The empty list makes tryInjectAd return at once until the first background fetch
        // replaces it; the refresh task is posted immediately.
        if (this.playerDataSource.isUsingAdInjections()) {
            mAdInjections = new ArrayList<>(0);
            setupAdScheduleUpdate();
        }

        setupRestrictionObserve();

        // All three ad manager hooks run before the choice below; pre-roll is tried only when its
        // manager was set up and the current EPG program allows adverts, otherwise the main video
        // starts straight away.
        boolean isPreRollInited = initOutOfStreamAdManagers(this.playerDataSource.getPreRollUrls(), this.playerDataSource.getPostRollUrls());
        initPauseAdManagers(this.playerDataSource.getPauseRollUrls());
        initMidAdManagers(this.playerDataSource.getMidRollUrls());

        setupMetadataListener();

        if (isPreRollInited && isAdsAllowed()) {
            tryShowPreRollSlot(playerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        }

        // Started after the first content choice, so the mid-roll timeout counts from here rather
        // than from when the main video actually begins.
        setupMidrollTimeoutTimer();

        // Stream format, host and path reach the tracker only when it is a
        // ValvoroStatisticTracker; a URL that URI.create rejects, or a null one, is logged and
        // leaves host and path unreported.
        putStreamFormatIntoTrackers(getPlayingVideoFormat());
        try {
            URI streamURI = URI.create(playerDataSource.getSourceInfo().getVideoUrl());
            putCdnDomainIntoTrackers(streamURI.getHost());
            putStreamPathIntoTrackers(streamURI.getPath());
        } catch (Exception e) {
            Loggi.e("CANNOT_PARSE_STREAM_URL", e);
        }
    }

    /**
     * Each run starts a background fetch and reposts itself after getAdScheduleRefreshPeriod ms,
     * so the loop runs until stop() removes it; the first run is posted without delay.
     */
    private void setupAdScheduleUpdate() {
        mAdUpdateSchedule = new Runnable() {
            @Override
            public void run() {
                getAdInjectionsSchedule();
                mHandler.postDelayed(this, playerDataSource.getAdScheduleRefreshPeriod());
            }
        };
        mHandler.post(mAdUpdateSchedule);
    }

    /**
     * Returns whether a pre-roll can be shown; true sends start and setItem to tryShowPreRollSlot,
     * false to showMainVideo.
     */
    protected abstract boolean initOutOfStreamAdManagers(List<String> preRollUrls, List<String> postRollUrls);

    protected abstract void initMidAdManagers(List<String> midRollUrls);

    protected abstract void initPauseAdManagers(List<String> pauseRollUrls);

    @Override
    public abstract void tryShowPreRollSlot(boolean autoPlay);

    /**
     * Called with the remaining length of a slot already in progress; the injection path passes it
     * in milliseconds.
     */
    @Override
    public abstract void tryShowMidRollSlot(double duration);

    @Override
    public abstract void tryShowPostRollSlot();

    @Override
    public abstract void tryShowPauseRollSlot();

    protected abstract void releaseAdManagers();

    /**
     * With no EPG provider adverts are always allowed; otherwise the current program's flag
     * decides, and the program is logged on each call.
     */
    protected boolean isAdsAllowed() {
        if (epgProvider == null)
            return true;

        Program currentProgram = epgProvider.getCurrentProgram();
        Loggi.w("CURRENT_PROGRAM", currentProgram.toString());

        if (!currentProgram.isAdvertsAllowed())
            Loggi.w("EPG_ADVERTISMENT is disabled, skip ads");

        return currentProgram.isAdvertsAllowed();
    }

    /**
     * Each call starts a fresh thread, so the Handler loop does not wait on the repository; a null
     * repository leaves the previous list in place.
     */
    private void getAdInjectionsSchedule() {
        new Thread(() -> {
            if (playerDataSource.getAdvertInjectionsRepository() != null)
                mAdInjections = playerDataSource.getAdvertInjectionsRepository().getSchedule();
        }).start();
    }

    /**
     * The resolver gets this player as its RestrictionsListener, along with the refresh period,
     * repository and geo info; without a valid config no resolver exists and the restriction
     * helpers do nothing.
     */
    private void setupRestrictionObserve() {
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions");
            restrictionsResolver = new RestrictionsResolver(this, playerDataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(), playerDataSource.getRestrictionsRepository(), playerDataSource.getGeoInfo());
            restrictionsResolver.startObserveRestrictions();
        } else {
            Loggi.w("RESTRICTIONS_IS_NOT_CONFIGURED ", "Restrictions api config is not valid");
        }
    }

    /**
     * One-shot: with a timeout of 30000, mid-roll checks stay off for 30 s after start() and stay
     * on afterwards.
     */
    private void setupMidrollTimeoutTimer() {
        mMidrollTimeoutTimer = () -> mCanShowMidroll = true;
        mHandler.postDelayed(mMidrollTimeoutTimer, playerDataSource.getAdMidrollTimeout());
    }

    /**
     * Paired with stopRestrictionObserve for background and foreground transitions; both do
     * nothing when no resolver was created or stop() cleared it.
     */
    private void startRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.startObserveRestrictions();
        }
    }

    private void stopRestrictionObserve() {
        if (restrictionsResolver != null)
            restrictionsResolver.stopObserveRestrictions();
    }

    private void putTimestampIntoRestrictionObserver(long timestampMs) {
        if (restrictionsResolver != null) {
            restrictionsResolver.setStreamTimeStamp(timestampMs);
        }
    }

    /**
     * Protected so subclasses can reset more fields; start() calls it once per session before the
     * ad managers are set up.
     */
    protected void initDefaultValues() {
        midRollInsertDuration = -1;
    }

    /**
     * Each metadata timestamp is shifted by the source delta once, and the same value goes, in
     * order, to the tracker, the restriction resolver and the mid-roll check.
     */
    private void setupMetadataListener() {
        mVideoPlayer.setOnMetadataChangeListener(orbitTimestamp -> {
            long correctedTimestamp = orbitCorrection(orbitTimestamp);
            putTimestampIntoTracker(correctedTimestamp);
            putTimestampIntoRestrictionObserver(correctedTimestamp);
            checkTimestampAndStartMidRollIfNeed(correctedTimestamp);
        });
    }

    /**
     * A zero timestamp is skipped, as is every timestamp before the mid-roll timeout fires.
     * Without ad injections at most one queued slot is consumed per timestamp, and it is marked
     * played even when it is too late to show.
     */
    private void checkTimestampAndStartMidRollIfNeed(long correctedTimestamp) {
        if (correctedTimestamp != 0 && mCanShowMidroll) {

            if (!playerDataSource.isUsingAdInjections()) {
                // The queue lives in a shared singleton, so slots consumed here are gone for any
                // other reader of it.
                Queue<AdSlot> adSlotQueue = AdSlotQueueKeeper.INSTANCE.getMidRollQueue();
                // Example: a slot starting at 1000 with duration 30000 and a timestamp of 11000
                // gives playedTime 10000, so the slot is shown for the remaining 20000; at a
                // timestamp of 40000 playedTime is 39000 and the slot is dropped without being
                // shown.
                if (adSlotQueue.peek() != null && correctedTimestamp >= adSlotQueue.peek().getStartTime()) {
                    AdSlot adSlot = adSlotQueue.poll();
                    AdSlotQueueKeeper.INSTANCE.addAdSlotToPlayed(adSlot);

                    double playedTime = correctedTimestamp - adSlot.getStartTime();
                    // Skipped while an ad already plays or the current program forbids adverts;
                    // the slot has still been removed from the queue.
                    if (playedTime < adSlot.getDuration() && getState() != VideoPlayer.State.ADVERT && isAdsAllowed()) {
                        tryShowMidRollSlot(adSlot.getDuration() - playedTime);
                    }
                }
            } else {
                tryInjectAd(correctedTimestamp, mAdInjections);
            }
        }
    }

    /**
     * Adds the source's timestamp delta, which may shift either way: 5000 with a delta of -2000
     * yields 3000.
     */
    private long orbitCorrection(long timestamp) {
        long delta = playerDataSource.getSourceInfo().getTimestampDelta();
        return timestamp + delta;
    }

    /**
     * The item holds the current id, title and source, the given quality and all four ad URL lists
     * as read from the data source at this moment.
     */
    private void saveCurrentItem(String quality) {
        currentItem = new Item(playerDataSource.getVideoId(), playerDataSource.getTitle(),
                playerDataSource.getSourceInfo(), quality, playerDataSource.getPreRollUrls(), playerDataSource.getPostRollUrls(),
                playerDataSource.getMidRollUrls(), playerDataSource.getPauseRollUrls()
        );
    }

    /**
     * Each track helper forwards one event only when callbacks are present, so after stop() sets
     * them to null these calls do nothing.
     */
    protected void trackCreativeRequest(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeRequest(adType);
        }
    }

    private void trackInitPlayerComplete() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.playerInitComplete();
        }
    }

    protected void trackCreativeEnd(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeEnd(adType);
        }
    }

    protected void trackAdSlotComplete(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.adSlotEnd(adType);
        }
    }

    protected void trackAdvertClick(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.advertClick(adType);
        }
    }

    protected void trackCreativeError(AdType adType, Throwable exception) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeError(adType, exception);
        }
    }

    /**
     * Package-private; the report carries lastStreamException, which is null if the main presenter
     * has not reported an error yet.
     */
    void trackMainContentError(String videoUrl, String message, ErrorCodeType errorCode) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.mainContentError(videoUrl, lastStreamException, message, errorCode);
        }
    }

    private void trackMainContentPauseEnd() {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.mainContentPauseEnd();
    }

    /**
     * Reports the end and stops the main heartbeat only while the state is STARTED or RESTRICTION,
     * so a repeat call after the player has left those states adds no second end event. The TNS
     * heartbeat is left running.
     */
    protected void ifNeedTrackMainContentEnd() {
        boolean needToStopHeartbeat = getState() == VideoPlayer.State.STARTED || getState() == VideoPlayer.State.RESTRICTION;
        if (mValvoroTrackerCallbacks != null && needToStopHeartbeat) {
            stopHeartbeat();
            mValvoroTrackerCallbacks.mainContentEnd();
        }
    }

    protected void trackCreativeSkip(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeSkip(adType);
        }
    }

    protected void trackCreativeStart(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeStart(adType);
        }
    }

    private void trackBlackoutStart() {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.blackoutStart();
    }

    /**
     * The flag flips before the callback, so firstPlayOrAd is sent once even if both an ad and the
     * main video start later.
     */
    protected void trackFirstPlayOrAdIfNeed() {
        if (mValvoroTrackerCallbacks != null && !mIsFirstPlayOrAdTracked) {
            mIsFirstPlayOrAdTracked = true;
            mValvoroTrackerCallbacks.firstPlayOrAd();
        }
    }

    private void streamFail() {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.streamFail();
    }

    /**
     * Stream timestamp, blackout flag, format, CDN host and path are set only on the concrete
     * ValvoroStatisticTracker; other callback implementations do not receive them here.
     */
    private void putTimestampIntoTracker(long timestampMs) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setActualTimestamp(timestampMs);
        }
    }

    private void putBlackoutFlagIntoTracker(StreamType streamType) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setBlackoutFlag(streamType);
        }
    }

    private void putStreamFormatIntoTrackers(String playingVideoFormat) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setStreamFormat(playingVideoFormat);
        }
    }

    private void putCdnDomainIntoTrackers(String cdnHostName) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setCdnDomain(cdnHostName);
        }
    }

    private void putStreamPathIntoTrackers(String streamPath) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setStreamPath(streamPath);
        }
    }

    /**
     * Two heartbeat channels run side by side, the main one and the TNS one; these helpers start
     * or stop either or both, each doing nothing when no heartbeat tracker exists.
     */
    protected void stopHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    protected void stopHeartbeatTns() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
        }
    }

    /**
     * Stops the TNS heartbeat first, then the main one.
     */
    private void stopHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    private void startHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeat();
        }
    }

    protected void startHeartbeatTns() {
        if (mHeartbeatTracker != null)
            mHeartbeatTracker.startHeartbeatTns();
    }

    protected void startHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeatTns();
            mHeartbeatTracker.startHeartbeat();
        }
    }

    /**
     * Timer-state transitions go through the tracker's state changer, so only a
     * ValvoroStatisticTracker follows ad, main content, pause, blackout, buffering, preparing,
     * background and resume time.
     */
    protected void setTrackerToAdState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onAdStarted();
        }
    }

    protected void setTrackerToMainContentState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onMainContentStarted();
        }
    }

    private void setTrackerToPausedState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onPaused();
        }
    }

    private void setTrackerToBlackoutState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onBlackoutStarted();
        }
    }

    private void setTrackerToBufferingState(boolean isBuffering) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onBuffering(isBuffering);
        }
    }

    protected void setTrackerToPreparingState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onPreparing();
        }
    }

    private void setTrackerClearState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onClear();
        }
    }

    protected void setTrackerOnBackground() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onGoToBackground();
        }
    }

    protected void setTrackerOnResume() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onResume();
        }
    }

    /**
     * An ad or a paused main video is restarted and reported as a play click; in any other state
     * only the main heartbeat is started. The TNS heartbeat starts in every case.
     */
    @Override
    public void resume() {
        if (getState() == VideoPlayer.State.ADVERT || getState() == VideoPlayer.State.PAUSED) {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        } else {
            startHeartbeat();
        }
        startHeartbeatTns();
    }

    /**
     * Checks the raw player state rather than getState, so the ad and restriction flags do not
     * block a pause; in any other state nothing is paused and no pause click is reported.
     */
    @Override
    public void pause() {
        boolean isPlaying = mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARING
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARED;
        if (isPlaying) {
            mVideoPlayer.pause();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPauseClick();
            }
        }
    }

    /**
     * The posted tasks are removed first so neither the schedule refresh nor the mid-roll timeout
     * runs against a released player. Resolver, heartbeat tracker and tracker callbacks are
     * stopped and set to null, the display is detached before the player is released, then both
     * presenters and the ad managers are released.
     */
    @Override
    public void stop() {
        mHandler.removeCallbacks(mAdUpdateSchedule);
        mHandler.removeCallbacks(mMidrollTimeoutTimer);
        setTrackerClearState();
        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
            restrictionsResolver = null;
        }
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeats();
            mHeartbeatTracker = null;
        }
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.releaseTracker();
            mValvoroTrackerCallbacks = null;
        }
        mVideoPlayer.setDisplay(null);
        mVideoPlayer.release();
        if (adVideoPanelPresenter != null) {
            adVideoPanelPresenter.stop();
        }
        if (mVideoPanelPresenter != null) {
            mVideoPanelPresenter.stop();
        }
        releaseAdManagers();
        mIsRestriction = false;
        // Marks the object as released; the flag is protected so subclasses can check it.
        isPlayerReleased = true;
    }

    @Override
    public void setDisplay(PlayerView display) {
        mVideoPlayer.setDisplay(display);
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        mVideoPlayer.setVolumeEnabled(enabled);
    }

    @Override
    public void seekTo(long positionInMillis) {
        mVideoPlayer.seekTo(positionInMillis);
    }

    @Override
    public long getCurrentPlaybackPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public int getCurrentWindowIndex() {
        return mVideoPlayer.getCurrentWindowIndex();
    }

    /**
     * Title and duration are live values; link and poster are always empty strings.
     */
    @Override
    public ValvoroPlayerMetaInfo getMetaInfo() {
        ValvoroPlayerMetaInfo metaInfo = new ValvoroPlayerMetaInfo();
        metaInfo.setTitle(playerDataSource.getTitle());
        metaInfo.setDuration(mVideoPlayer.getDuration());
        metaInfo.setLink("");
        metaInfo.setPoster("");
        return metaInfo;
    }

    /**
     * Priority order: ad flag, then restriction flag, then the player's own state. An ad shown
     * during a restriction therefore reports ADVERT.
     */
    @Override
    public VideoPlayer.State getState() {
        if (mIsAdPlaying)
            return VideoPlayer.State.ADVERT;

        if (mIsRestriction)
            return VideoPlayer.State.RESTRICTION;

        return mVideoPlayer.getCurrentState();
    }

    /**
     * Wall-clock UTC time, independent of the stream position.
     */
    @Override
    public Date getCurrentTime() {
        return TimeUtils.getUTCdatetimeAsDate();
    }

    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public VolumeState getVolumeState() {
        return mVideoPlayer.getVolumeState();
    }

    /**
     * The listener sees the new item before any source or ad manager changes, then
     * changeCurrentPlayingItem switches playback.
     */
    @Override
    public void setItem(Item item) {
        currentItem = item;
        mOnItemChangeListener.OnItemChange(item);
        changeCurrentPlayingItem();
    }

    /**
     * Appends and activates a new CDN, replaces the source and clears the saved position so no
     * earlier position carries over. Pre-roll, post-roll and pause-roll managers are rebuilt from
     * the item, while mid-roll managers keep their start() configuration. Unlike start(), the
     * pre-roll choice here rests only on the manager setup result.
     */
    private void changeCurrentPlayingItem() {
        presetCdnList(currentItem.getMediaData());
        playerDataSource.setSourceInfo(currentItem.getMediaData());
        playerDataSource.getVideoPlaybackPosition().clearPosition();

        boolean isPreRollInited = initOutOfStreamAdManagers(currentItem.getPrerollURL(), currentItem.getPostrollURL());
        initPauseAdManagers(currentItem.getPauseRollURL());

        playerDataSource.setVideoId(currentItem.getId());

        if (isPreRollInited) {
            tryShowPreRollSlot(playerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    @Override
    public Item getItem() {
        return currentItem;
    }

    @Override
    public boolean setQuality(Quality quality) {
        return mVideoPlayer.setQuality(quality);
    }

    @Override
    public Quality getQuality() {
        return mVideoPlayer.getQuality();
    }

    @Override
    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener) {
        mVideoPlayer.setOnStateChangedListener(onStateChangedListener);
    }

    @Override
    public void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener volumeChangedListener) {
        mVideoPlayer.setOnVolumeChangedListener(volumeChangedListener);
    }

    /**
     * Installed once by the constructor. Only buffering starts are counted, at most one per
     * COUNT_GAP: starts at 0 s, 10 s and 16 s count the first and third, since 10000 ms is not
     * past the gap and 16000 ms is. The tracker state, loading spinner and buffering listener
     * follow every change.
     */
    @Override
    public void setInternalOnBufferingChangedListener() {
        mVideoPlayer.setOnBufferingChangedListener(isLoading -> {
            Cdn currentCdn = getCurrentCdn();
            if (currentCdn != null && isLoading && System.currentTimeMillis() - lastBufferTimestamp > COUNT_GAP) {
                lastBufferTimestamp = System.currentTimeMillis();
                currentCdn.incrementBuffering();
            }

            setTrackerToBufferingState(isLoading);
            if (isLoading) {
                mVideoPanel.showLoading();
                bufferingPlayerListener.bufferingStart();
            } else {
                mVideoPanel.hideLoading();
                bufferingPlayerListener.bufferingEnd();
            }
        });
    }

    @Override
    public void setToolbarListener(ValvoroPlayerToolbarListener valvoroPlayerToolbarListener) {
        // The same listener serves both the main and the ad panel.
        mVideoPanel.setToolbarControl(valvoroPlayerToolbarListener);
        mAdVideoPanel.setToolbarControl(valvoroPlayerToolbarListener);
    }

    @Override
    public void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener) {
        mVideoPlayer.setOnBufferingChangedListener(onBufferingChangedListener);
    }

    @Override
    public void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener) {
        mVideoPlayer.setOnTimeUpdateListener(onTimeUpdateListener);
    }

    @Override
    public void setCallbacksListener(PlayerCallbacks callbacksListener) {
        mVideoPlayer.setCallbacksListener(callbacksListener);
    }

    @Override
    public void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener) {
        mVideoPlayer.setOnMetadataChangeListener(onMetadataChangeListener);
    }

    @Override
    public void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener) {
        mVideoPlayer.setOnDurationChangeListener(onDurationChangeListener);
    }

    @Override
    public void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener) {
        mVideoPlayer.setOnSeekingListener(onSeekingListener);
    }

    @Override
    public void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener) {
        mVideoPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener onQualityChangeListener) {
        mVideoPlayer.setOnQualityChangeListener(onQualityChangeListener);
    }

    @Override
    public void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener onFetchAvailableQualitiesListener) {
        mVideoPlayer.setOnFetchAvailableQualitiesListener(onFetchAvailableQualitiesListener);
    }

    @Override
    public void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener onCaptionsChangeListener) {
        mVideoPlayer.setOnCaptionsChangeListener(onCaptionsChangeListener);
    }

    @Override
    public void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener onCaptionsAvailableListener) {
        mVideoPlayer.setOnCaptionsAvailableListener(onCaptionsAvailableListener);
    }

    @Override
    public void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNextListener) {
        mVideoPlayer.setOnSkipNextListener(onSkipNextListener);
    }

    @Override
    public void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPreviousListener) {
        mVideoPlayer.setOnSkipPreviousListener(onSkipPreviousListener);
    }

    /**
     * Null is ignored, leaving the previous listener in place; the three setters below behave the
     * same way.
     */
    @Override
    public void setOnFullScreenChangeListener(OnFullScreenChangeListener onFullScreenChangeListener) {
        if (onFullScreenChangeListener != null) {
            this.onFullScreenChangeListener = onFullScreenChangeListener;
        }
    }

    @Override
    public void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener onSeekAllowedChangeListener) {
        if (onSeekAllowedChangeListener != null) {
            this.onSeekAllowedChangeListener = onSeekAllowedChangeListener;
        }
    }

    @Override
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener) {
        if (onVisibilityChangeListener != null) {
            this.onVisibilityChangeListener = onVisibilityChangeListener;
        }
    }

    @Override
    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        if (onItemChangeListener != null) {
            this.mOnItemChangeListener = onItemChangeListener;
        }
    }

    /**
     * Replaces the listener passed to the constructor; the internal buffering listener reads the
     * field on each event, so it picks up the new one at once.
     */
    @Override
    public void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener;
    }

    @Override
    public void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener onVideoResolutionChangedListener) {
        mVideoPlayer.onVideoResolutionChangedListener(onVideoResolutionChangedListener);
    }

    /**
     * Fixed value; no full-screen state is tracked here.
     */
    @Override
    public boolean getFullScreenState() {
        return true;
    }

    /**
     * Fixed value; seeking is always reported as not allowed.
     */
    @Override
    public boolean getSeekState() {
        return false;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be built on a thread that
     * has one. The internal buffering listener is installed last, after the panel and listener it
     * uses are assigned.
     */
    ValvoroTVPlayer(AdVideoPanel adVideoPanel, VideoPanel videoPanel, String userAgent, PlayerView videoContainer, BufferingPlayerListener bufferingPlayerListener) {
        mAdVideoPanel = adVideoPanel;
        mVideoPanel = videoPanel;
        mUserAgent = userAgent;
        mVideoPlayer = new VideoPlayer(mUserAgent);
        mHandler = new Handler();
        mainVideoContainer = videoContainer;
        this.bufferingPlayerListener = bufferingPlayerListener;
        setInternalOnBufferingChangedListener();
    }

    /**
     * Works in seconds: the millisecond timestamp is converted first, and the remaining time goes
     * back to milliseconds. The log lines run before the guard, so they appear for every
     * timestamp.
     */
    private void tryInjectAd(double correctedTimestamp, List<AdInjection> injections) {
        if (injections.isEmpty())
            return;

        double startSearchTime = TimeUtils.msToSeconds(correctedTimestamp);
        Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: streamTime %.0f", correctedTimestamp));
        Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: ad starts after %s", LogHelper.INSTANCE.nextAdStartsAfter(startSearchTime, injections)));
        // Returns early while an earlier injection is still current, an ad plays, or the EPG
        // program forbids adverts.
        if (mLastAdInjectionTimestamp >= startSearchTime || getState() == VideoPlayer.State.ADVERT || !isAdsAllowed())
            return;

        // Only the first injection valid at this time is used. Example: start 100 s, duration 60
        // s, now 130 s gives playedTime 30 and remaining 30, so a 30000 ms mid-roll is requested
        // and timestamps up to the injection's end are ignored afterwards.
        for (AdInjection adInjection : injections) {
            if (adInjection.isValid(startSearchTime)) {
                double playedTime = startSearchTime - adInjection.getAdInjectionStartTimestamp();
                double remainingTime = adInjection.getAdInjectionDuration() - playedTime;
                tryShowMidRollSlot(TimeUtils.secondsToMs(remainingTime));
                mLastAdInjectionTimestamp = adInjection.getAdInjectionEndTimestamp();
                break;
            }
        }
    }

    private void presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis();
    }

    /**
     * Each call appends a new active CDN after deactivating older ones, so getCurrentCdn returns
     * the newest entry.
     */
    private void presetCdnList(SourceInfo sourceInfo) {
        // Created on first use; later calls keep the older entries as inactive history that
        // getCdnList still returns.
        if (cdnList == null) {
            cdnList = new ArrayList<>();
        }

        for (Cdn cdn : cdnList) {
            cdn.setActive(false);
        }
        final Cdn newCdn = new Cdn(sourceInfo);
        newCdn.setActive(true);
        cdnList.add(newCdn);
    }

    private void initValvoroTrackers(ValvoroStatiscticCallbacks trackerCallbacks) {
        mValvoroTrackerCallbacks = trackerCallbacks;
    }

    /**
     * A plain HeartbeatTracker is built when the callbacks are not a ValvoroStatisticTracker, so
     * heartbeat calls still have a target.
     */
    private void initHeartbeatTracker(ValvoroStatiscticCallbacks trackerCallbacks) {
        if (trackerCallbacks instanceof ValvoroStatisticTracker) {
            mHeartbeatTracker = new HeartbeatTracker((ValvoroStatisticTracker) trackerCallbacks);
        } else {
            mHeartbeatTracker = new HeartbeatTracker();
        }
    }

    /**
     * Each call builds a fresh presenter on the shared player and panel, hides the ad panel and
     * reports the main video start; forceAutoplay and isRecreatePlayerRequired go to the presenter
     * along with the DRM info and cache mark.
     */
    @Override
    public void showMainVideo(boolean forceAutoplay, boolean isRecreatePlayerRequired) {
        Loggi.d(TAG, "show main video");
        completionCallbacksListener.onStartMainVideo();

        mAdVideoPanel.gone();

        mVideoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
        mVideoPanelPresenter.start(ValvoroSDK.getInstance(), playerDataSource.getSourceInfo(),
                playerDataSource.getVideoPlaybackPosition(), forceAutoplay, new VideoPanelPresenter.Callbacks() {

                    @Override
                    public void onPlayClick() {
                        // A play click sends one TNS heartbeat and ends the paused state, then
                        // either shows a pause roll or rebuilds the main presenter with autoplay.
                        completionCallbacksListener.onPlayClick();
                        mHeartbeatTracker.sendSingleHeartbeatTns();
                        trackMainContentPauseEnd();
                        setTrackerToPreparingState();

                        // A pause roll needs a non-zero delay, pause-roll URLs, a recorded pause
                        // longer than the delay and an EPG program that allows adverts. With a
                        // delay of 60000, a pause of 90 s shows the roll and a pause of 30 s
                        // resumes the main video.
                        boolean canPauseAd = playerDataSource.getPauseRollDelay() != 0
                                && playerDataSource.getPauseRollUrls() != null
                                && !playerDataSource.getPauseRollUrls().isEmpty()
                                && lastPauseTimestamp > 0
                                && System.currentTimeMillis() - lastPauseTimestamp > playerDataSource.getPauseRollDelay()
                                && isAdsAllowed();

                        if (canPauseAd) {
                            // Cleared so the same pause cannot trigger a second roll.
                            lastPauseTimestamp = 0;
                            tryShowPauseRollSlot();
                        } else {
                            showMainVideo(true, false);
                        }
                    }

                    @Override
                    public void onPauseClick() {
                        mHeartbeatTracker.sendSingleHeartbeatTns();
                        ifNeedTrackMainContentEnd();
                        setTrackerToPausedState();
                        // Stamped for the pause-roll check in onPlayClick.
                        lastPauseTimestamp = System.currentTimeMillis();
                        if (completionCallbacksListener != null) {
                            completionCallbacksListener.onPauseClick();
                        }
                    }

                    @Override
                    public void onStopClick() {
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onStopClick();
                    }

                    @Override
                    public void onNextClick() {
                        completionCallbacksListener.onNextClick();
                    }

                    @Override
                    public void onPreviousClick() {
                        completionCallbacksListener.onPreviousClick();
                    }

                    @Override
                    public void onSeek(int longPosition) {
                        completionCallbacksListener.onSeek(longPosition);
                    }

                    @Override
                    public void onQualityClick() {
                        completionCallbacksListener.onQualityClick();
                    }

                    @Override
                    public void showQualityControl(List<Quality> qualities) {
                        completionCallbacksListener.showQualityControl(qualities);
                    }

                    @Override
                    public void updateTime(int currentPosition, int duration) {
                        timeUnpausedWatching++;
                    }

                    @Override
                    public void onInitBufferingStart() {
                        bufferingPlayerListener.initBufferingStart();
                    }

                    @Override
                    public void onInitBufferingEnd() {
                        bufferingPlayerListener.initBufferingEnd();
                    }

                    @Override
                    public void onStart() {
                        // When the player is hidden, playback is paused right after it starts and
                        // heartbeats stay off; the first-play event and the CDN bandwidth are
                        // recorded either way.
                        setTrackerToMainContentState();
                        if (!isPlayerHidden) {
                            startHeartbeats();
                            setTrackerToMainContentState();
                        } else {
                            mVideoPlayer.pause();
                        }
                        trackFirstPlayOrAdIfNeed();
                        updateCdnBitrate();
                    }

                    @Override
                    public void onCompletion() {
                        // The end is reported before the completion flag is set; a post-roll
                        // follows only when the current program allows adverts.
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onMainVideoPlaybackCompleted();
                        mMainVideoPlaybackCompleted = true;
                        if (isAdsAllowed()) {
                            tryShowPostRollSlot();
                        }
                    }

                    @Override
                    public void onTimeLineChanged(long millis) {
                        // The source's time zone delta goes along with the timeline position.
                        completionCallbacksListener.onTimeLineChanged(millis, playerDataSource.getSourceInfo().getTimeZoneDelta());
                    }

                    @Override
                    public void onError(Exception e) {
                        // Each error reports a stream failure and is kept for later error reports.
                        // The inner helper needs STARTED or RESTRICTION and the outer check
                        // excludes STARTED, so an end is reported here only during a restriction;
                        // the CDN error count moves at most once per COUNT_GAP.
                        streamFail();
                        lastStreamException = e;
                        completionCallbacksListener.onMainVideoPlaybackError();
                        if (getState() != VideoPlayer.State.STARTED) {
                            ifNeedTrackMainContentEnd();
                        }
                        Cdn cdn = getCurrentCdn();
                        if (cdn != null && System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                            lastFailureTimestamp = System.currentTimeMillis();
                            cdn.incrementError();
                        }
                    }

                    @Override
                    public void updateMuteState(boolean mute) {
                        Loggi.d(TAG, "mute in video=" + mute);
                    }

                    @Override
                    public void onMute(boolean mute) {
                        completionCallbacksListener.onMute(mute);
                    }

                    @Override
                    public void updateBufferingInfo(int addLoad) {

                    }

                    @Override
                    public void updateSkipTime(int skipButtonOffset, int skipTimerDelay) {

                    }
                },
                playerDataSource.getDrmInfo(), isRecreatePlayerRequired, playerDataSource.getCacheTimeStream());
    }

    /**
     * Starts only the main heartbeat, not the TNS one, then the player; used by the restriction
     * presenter's play click.
     */
    private void playMainVideo() {
        mHeartbeatTracker.startHeartbeat();
        mVideoPlayer.start();
    }

    /**
     * Does nothing until a presenter exists; otherwise hides the video surface and the panel and
     * passes isManualAdvert on to the listener. enableStreamPlayer below reverses each step.
     */
    protected void disableStreamPlayer(boolean isManualAdvert) {
        if (mVideoPanelPresenter != null) {
            mainVideoContainer.getVideoSurfaceView().setVisibility(View.GONE);
            mVideoPanelPresenter.hide();
            completionCallbacksListener.onStreamPlayerDisabled(isManualAdvert);
        }
    }

    protected void enableStreamPlayer(boolean isManualAdvert) {
        if (mVideoPanelPresenter != null) {
            mainVideoContainer.getVideoSurfaceView().setVisibility(View.VISIBLE);
            mVideoPanelPresenter.show();
            completionCallbacksListener.onStreamPlayerEnabled(isManualAdvert);
        }
    }

    @Override
    public String getTitle() {
        return playerDataSource.getTitle();
    }

    @Override
    public String getPlayingVideoFormat() {
        return playerDataSource.getSourceInfo().getVideoType().name();
    }

    @Override
    public int getBitrate() {
        return mVideoPlayer.getBitrate();
    }

    /**
     * Stores the current bandwidth, or -1 when no quality is selected, on the active CDN.
     */
    private void updateCdnBitrate() {
        Cdn cdn = getCurrentCdn();
        if (cdn != null) {
            cdn.setBandwidth(getCurrentBandwidth());
        }
    }

    @Override
    public long getCurrentBandwidth() {
        Quality quality = mVideoPlayer.getQuality();
        return quality != null ? quality.getBitrate() : -1;
    }

    /**
     * Refreshes the active CDN's bandwidth, then returns the list field itself, so callers see
     * later additions.
     */
    @Override
    public List<Cdn> getCdnList() {
        updateCdnBitrate();
        return cdnList;
    }

    /**
     * Returns the first active entry; presetCdnList keeps only the newest one active, so this is
     * the CDN of the current source, or null if none is active.
     */
    @Override
    public Cdn getCurrentCdn() {
        Cdn cdn = null;
        for (Cdn c : cdnList) {
            if (c.isActive()) {
                cdn = c;
                break;
            }
        }
        return cdn;
    }

    @Override
    public String getSteamUrl() {
        return playerDataSource.getSourceInfo().getVideoUrl();
    }

    @Override
    public int getTimeFromStartWatching() {
        return timeUnpausedWatching;
    }

    /**
     * Whole seconds since start(), counting pauses and ads: 125400 ms elapsed gives 125.
     */
    @Override
    public int getSummaryWatchTime() {
        return (int) ((System.currentTimeMillis() - summaryWatchTime) / 1000);
    }

    @Override
    public int getVideoId() {
        return playerDataSource.getVideoId();
    }

    /**
     * Resets error counts on every CDN, not only the active one; the two methods below do the same
     * for switches and buffering.
     */
    @Override
    public void clearCdnErrors() {
        for (Cdn cdn : cdnList) {
            cdn.clearError();
        }
    }

    @Override
    public void clearCdnSwitches() {
        for (Cdn cdn : cdnList) {
            cdn.clearSwitcher();
        }
    }

    @Override
    public void clearBuffering() {
        for (Cdn cdn : cdnList) {
            cdn.clearBuffering();
        }
    }

    /**
     * The flag is set first so getState already reports RESTRICTION while the tracker and
     * showRestriction run.
     */
    @Override
    public void startRestriction() {
        mIsRestriction = true;
        Loggi.d("Try to start restriction");
        putBlackoutFlagIntoTracker(StreamType.BLACKOUT);
        trackBlackoutStart();
        showRestriction();
    }

    /**
     * After a default blackout the surface was hidden, so it is shown again. Unlike start(),
     * showMainVideo is asked here to recreate the player, which the default blackout path
     * releases.
     */
    @Override
    public void startMainVideo() {
        mIsRestriction = false;
        putBlackoutFlagIntoTracker(StreamType.MAIN_VIDEO);
        Loggi.d("Try to stop restriction");
        completionCallbacksListener.onBlackoutFinish(isNeedDefaultBlackout);
        if (isNeedDefaultBlackout) {
            enableStreamPlayer(false);
        }
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), true);
    }

    @Override
    public VideoPlayer.State getPlayerState() {
        return getState();
    }

    /**
     * An empty replacement URL means the default blackout; otherwise the replacement video loops
     * with REPEAT_MODE_ALL from an empty position with autoplay on, using the default stream cache
     * mark and no player recreation.
     */
    private void showRestriction() {
        Loggi.d(TAG, "show restriction");
        mAdVideoPanel.gone();
        isNeedDefaultBlackout = playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl().isEmpty();
        if (isNeedDefaultBlackout) {
            startDefaultBlackout();
        } else {
            mVideoPlayer.setPlayerRepeatable(Player.REPEAT_MODE_ALL);
            SourceInfo restrictionVideoSource = new SourceInfo(VideoType.UNKNOWN, playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl(), 0, 0);
            // This presenter replaces the main one on the same player and panel, so
            // disableStreamPlayer and enableStreamPlayer now act on it.
            mVideoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
            // Replacement callbacks are reduced: play starts the main heartbeat and player
            // directly with no pause roll, completion is ignored because the video loops, and a
            // playback error falls back to the default blackout.
            mVideoPanelPresenter.start(ValvoroSDK.getInstance(), restrictionVideoSource, PlaybackPosition.getEmptyPlaybackPosition(), true, new VideoPanelPresenter.Callbacks() {
                @Override
                public void onPlayClick() {
                    completionCallbacksListener.onPlayClick();
                    mHeartbeatTracker.sendSingleHeartbeatTns();
                    trackMainContentPauseEnd();
                    playMainVideo();
                }

                @Override
                public void onPauseClick() {
                    mHeartbeatTracker.sendSingleHeartbeatTns();
                    ifNeedTrackMainContentEnd();
                    lastPauseTimestamp = System.currentTimeMillis();
                    if (completionCallbacksListener != null) {
                        completionCallbacksListener.onPauseClick();
                    }
                }

                @Override
                public void onStopClick() {
                    ifNeedTrackMainContentEnd();
                    completionCallbacksListener.onStopClick();
                }

                @Override
                public void onNextClick() {
                    completionCallbacksListener.onNextClick();
                }

                @Override
                public void onPreviousClick() {
                    completionCallbacksListener.onPreviousClick();
                }

                @Override
                public void onSeek(int longPosition) {
                    completionCallbacksListener.onSeek(longPosition);
                }

                @Override
                public void onQualityClick() {
                    completionCallbacksListener.onQualityClick();
                }

                @Override
                public void showQualityControl(List<Quality> qualities) {
                    completionCallbacksListener.showQualityControl(qualities);
                }

                @Override
                public void updateTime(int currentPosition, int duration) {

                }

                @Override
                public void onInitBufferingStart() {

                }

                @Override
                public void onInitBufferingEnd() {

                }

                @Override
                public void onStart() {
                    // Starting the replacement starts both heartbeats, reports the blackout and
                    // sets the blackout timer state; a hidden player is paused right away.
                    mHeartbeatTracker.startHeartbeat();
                    mHeartbeatTracker.startHeartbeatTns();
                    completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
                    setTrackerToBlackoutState();
                    if (isPlayerHidden) {
                        mVideoPlayer.pause();
                    }
                    updateCdnBitrate();
                }

                @Override
                public void onCompletion() {
                }

                @Override
                public void onTimeLineChanged(long millis) {

                }

                @Override
                public void onError(Exception e) {
                    // Set before the fallback so onBlackoutStart and a later startMainVideo treat
                    // this as a default blackout.
                    isNeedDefaultBlackout = true;
                    startDefaultBlackout();
                }

                @Override
                public void updateMuteState(boolean mute) {

                }

                @Override
                public void onMute(boolean isMuted) {
                    completionCallbacksListener.onMute(isMuted);
                }

                @Override
                public void updateBufferingInfo(int addLoad) {

                }

                @Override
                public void updateSkipTime(int skipButtonOffset, int skipTimerDelay) {

                }
            }, playerDataSource.getDrmInfo(), false, DefaultValues.DEFAULT_STREAM_CACHE_MARK);
        }
    }

    /**
     * Three cases first: an ad restarts and counts as a play click, a restriction restarts
     * playback with both heartbeats, anything else only restarts the TNS heartbeat. A paused main
     * video then resumes with tracking and heartbeats when the source asks for autoplay after
     * resume, or keeps the paused timer state. Restriction observation, stopped by hidePlayer,
     * starts again.
     */
    @Override
    public void resumeFromBackground() {
        if (getState() == VideoPlayer.State.ADVERT) {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        } else if (getState() == VideoPlayer.State.RESTRICTION) {
            startHeartbeats();
            mVideoPlayer.start();
        } else {
            startHeartbeatTns();
        }

        if (getState() == VideoPlayer.State.PAUSED) {
            if (playerDataSource.isAutoPlaybackAfterResume()) {
                mVideoPlayer.start();
                setTrackerToMainContentState();
                startHeartbeats();
                if (completionCallbacksListener != null) {
                    completionCallbacksListener.onPlayClick();
                }
            } else {
                setTrackerToPausedState();
            }
        }
        startRestrictionObserve();
        setTrackerOnResume();
    }

    /**
     * Heartbeats stop and the content end is reported before pause(), while the state can still
     * read STARTED; restriction observation stays off until resumeFromBackground.
     */
    @Override
    public void hidePlayer() {
        stopHeartbeats();
        ifNeedTrackMainContentEnd();
        stopRestrictionObserve();
        setTrackerOnBackground();
        pause();
    }

    /**
     * Only stores the flag; it takes effect at the next presenter onStart.
     */
    @Override
    public void setHiddenState(boolean isHidden) {
        isPlayerHidden = isHidden;
    }

    /**
     * Hides the surface and panel, reports the blackout and releases the player, so leaving the
     * blackout needs a recreated player, which startMainVideo requests.
     */
    private void startDefaultBlackout() {
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message");
        disableStreamPlayer(false);
        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
        mVideoPlayer.release();
        setTrackerToBlackoutState();
    }

}
