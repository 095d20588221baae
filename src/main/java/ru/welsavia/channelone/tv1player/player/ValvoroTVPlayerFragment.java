/*
 * Hosts a live-stream player and drives its startup through a chain of network callbacks. When the
 * view is created it fetches a remote config, merges it into the PlayerConfiguration built from
 * the fragment arguments, creates the statistics tracker and the player, and starts an
 * OrbitInfoProvider. That provider's result reaches streamDataReceiver, which requests live stream
 * info; playlistListener then builds a LiveStreamInfoResolver and calls startPlayer. Playback
 * events come back through completionCallbacks, which retries failed streams, escalates repeated
 * failures and finally shows a retry/exit dialog. The dialog's buttons re-run either the remote
 * config fetch or the stream info chain, and onDestroyView cancels pending calls and releases the
 * tracker, the EPG provider and the player.
 */
package ru.welsavia.channelone.tv1player.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider;
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider;
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi;
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient;
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener;
import ru.welsavia.channelone.tv1player.api.StreamDataCallback;
import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.dialog.SelectQualityDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgApiListener;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.exceptions.StreamException;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper;
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo;
import ru.welsavia.channelone.tv1player.util.DrmUtils;
import ru.welsavia.channelone.tv1player.util.IdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;

/**
 * Implements both dialog listener interfaces because every dialog it shows is given this fragment
 * as its target, so button presses come back to the onPositive, onNegative and onCancel overloads
 * below.
 */
public class ValvoroTVPlayerFragment extends BaseFragment implements
        SimpleDialogFragment.DialogActionsListener,
        SelectQualityDialogFragment.DialogActionsListener {

    /**
     * Length of every panel margin and padding animation; ValueAnimator reads this value in
     * milliseconds.
     */
    public static final int DURATION = 300;

    private static final String TAG = ValvoroTVPlayerFragment.class.getSimpleName();

    /**
     * Error dialogs and the quality dialog all use this one tag, so a single dismissDialogIfExist
     * call clears whichever is showing.
     */
    private static final String TAG_MESSAGE_DIALOG = "message_dialog";
    /**
     * Keys for the Bundle written in onSaveInstanceState and read in restoreState.
     */
    private static final String STATE_PLAYBACK_POSITION = "video_playback_position";
    private static final String STATE_MAIN_VIDEO_PLAYBACK_COMPLETED = "main_video_playback_completed";
    private static final String STATE_PRE_ROLL_COMPLETED = "pre_roll_completed";
    private static final String STATE_CLOSE_ACTIVITY_ON_RELEASE = "is_need_close_activity_on_release";

    /**
     * Request code given to setTargetFragment for both the live stream error dialog and the proxy
     * block dialog.
     */
    private static final int LIVE_STREAM_INFO_ERROR_REQUEST_CODE = 110;
    private static final int QUALITY_REQUEST_CODE = 111;

    /**
     * True only between restoreState and the next startPlayer call; while it is set,
     * playlistListener and restartPlayer() pass fullRestart=false to startPlayer.
     */
    private boolean mRestoring;
    /**
     * Once true, startPlayer passes null instead of the pre-roll URLs, so a restart or a restored
     * fragment does not play the pre-roll again. It is set on pre-roll completion or error and
     * saved across state loss.
     */
    private boolean mPreRollCompleted;

    /**
     * Mirrors onResume/onPause and is handed to the player at start, so a player started while the
     * fragment is paused knows it is hidden.
     */
    private boolean isHidden;

    /**
     * Counts main-video errors since the last escalation; onMainVideoPlaybackError resets it to 0
     * when it reaches the per-stream limit.
     */
    private int retryCount;

    /**
     * Both flags feed the decision in releasePlayer about whether leaving the fragment should also
     * finish the activity.
     */
    private boolean mainVideoWasStarted;
    private boolean mainVideoPlaybackCompleted;

    /**
     * Null until the remote config has arrived, and null again after removePlayerAndShowError;
     * restartPlayer replaces it with a fresh instance each time.
     */
    private ValvoroTvPlayerApi mValvoroTVPlayer;

    /**
     * Built from the arguments in onCreate and filled in later from the remote config; the
     * tracking config and the ads SDK type are only read after that merge.
     */
    private PlayerConfiguration playerConfiguration;
    /**
     * Client for the orbit and live stream providers, built with the configured timeouts; the
     * remote config request uses RetrofitSimpleClient instead.
     */
    private Retrofit retrofit;

    /**
     * Calls enqueued directly by this fragment. Each callback removes its own call, and whatever
     * is left is cancelled in onDestroyView.
     */
    private List<Call> activeCalls;

    /**
     * Each provider field holds only an in-flight request and is nulled as soon as its result
     * arrives, so the cancel methods touch only pending work.
     */
    private LiveStreamInfoProvider currentLiveStreamInfoProvider = null;
    private OrbitInfoProvider currentOrbitInfoProvider = null;

    /**
     * drmInfo, geoInfo and orbitDependentlyDataSource are derived from the latest stream responses
     * and passed into every PlayerDataSource built in startPlayer.
     */
    private DrmInfo drmInfo;
    private GeoInfo geoInfo;
    private OrbitDependentlyDataSource orbitDependentlyDataSource;

    /**
     * Defaults to true and survives state restore; releasePlayer uses it to decide whether
     * finishing the activity is considered at all.
     */
    private boolean closeActivityOnRelease = true;

    private ViewGroup playerContainer;
    private PlayerView simpleExoPlayerView;
    private LiveStreamControlsView liveStreamVideoPanel;
    private AdVideoControlsView adVideoPanel;
    private ImageView valvoroLogo;
    private ProgressBar logoProgressBar;
    private ProgressBar largeProgressBar;
    private TextView defaultBlackoutMessage;
    private TextView debugInfo;

    private ValvoroStatiscticCallbacks valvoroTrackerCallbacks;
    private SecondaryApiErrorListener secondaryApiErrorListener;
    private EpgProvider epgProvider;

    /**
     * Both listeners start as empty implementations so callbacks can be invoked without null
     * checks; setValvoroTVPlayerListener ignores null to keep that rule.
     */
    private BufferingPlayerListener bufferingPlayerListener = new EmptyBufferingPlayerListener();
    private ValvoroTVPlayerListener mValvoroTVPlayerListener = new EmptyValvoroTvPlayerListener();
    private VideoPlayer.OnFetchAvailableQualitiesListener fetchAvailableQualitiesListener;
    private DialogButtonListener dialogButtonListener;
    private PanelShowCallback panelShowCallback;

    /**
     * resizeMode is kept here so setPlayerViewFillType can be called before the view exists;
     * initPlayerUi applies the stored value.
     */
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    /**
     * A value of -1 means "not set by configurePaddings"; configVideoPanel then uses values
     * derived from the navigation bar height.
     */
    private int bottomPaddingSetting = -1;
    private int bottomMarginSetting = -1;
    private int rightPaddingSetting = -1;

    /**
     * Escalation flags set one after the other by markSteamsAsNotWorked and cleared when the user
     * presses retry in onPositive.
     */
    private boolean widevineError;
    private boolean mpegDashError;

    /* Set on retry so that the orbit and live stream info are requested again */
    private boolean isNeedToGetNewLiveStreamInfo;

    /**
     * Built fresh from every live stream info response; it holds the stream URLs queue and the
     * pre-roll URLs that startPlayer reads.
     */
    private LiveStreamInfoResolver liveStreamInfoResolver;

    public void setPanelShowCallback(PanelShowCallback panelShowCallback) {
        this.panelShowCallback = panelShowCallback;
    }

    public void setDialogButtonListener(DialogButtonListener dialogButtonListener) {
        this.dialogButtonListener = dialogButtonListener;
    }

    /**
     * Stored so that players created later by createPlayer receive it, and also pushed to the
     * current player if one exists.
     */
    public void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener;
        if (mValvoroTVPlayer != null) {
            mValvoroTVPlayer.setBufferingPlayerListener(bufferingPlayerListener);
        }
    }

    /**
     * Stored for createPlayer to attach to each new player, and applied to the live player
     * immediately when there is one.
     */
    public void setOnFetchAvailableQualityListener(VideoPlayer.OnFetchAvailableQualitiesListener listener) {
        this.fetchAvailableQualitiesListener = listener;
        if (mValvoroTVPlayer != null) {
            mValvoroTVPlayer.setOnFetchAvailableQualitiesListener(listener);
        }
    }

    /**
     * Returns false without a player, for example before the remote config has loaded or after the
     * final error removed it.
     */
    public boolean setQuality(Quality quality) {
        if (mValvoroTVPlayer != null) {
            return mValvoroTVPlayer.setQuality(quality);
        } else {
            return false;
        }
    }

    /**
     * Creates a new ValvoroTVPlayerFragment with the given arguments.
     */
    static ValvoroTVPlayerFragment createNewInstance(Bundle args) {
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passed to every player in startPlayer. It turns player events into listener calls, debug
     * text and loading/blackout visibility changes, and owns the stream retry logic.
     */
    CompletionCallbacks completionCallbacks = new CompletionCallbacks() {
        @Override
        public void onPauseRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPreRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPostRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPreRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        // Completion marks the pre-roll done so that later restarts skip it.
        @Override
        public void onPreRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
            mPreRollCompleted = true;
        }

        // An ad error also counts as completing the pre-roll, so a restart goes straight to the
        // main video instead of retrying the ad.
        @Override
        public void onPreRollError() {
            mPreRollCompleted = true;

            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PreRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onStartMainVideo() {
            mainVideoWasStarted = true;
        }

        @Override
        public void onMainVideoPlaybackCompleted() {
            mainVideoPlaybackCompleted = true;
        }

        // Error path for the main stream. With URLs left in the queue and a limit of 2, the 1st
        // and 2nd errors raise retryCount to 1 and 2 and restart; the 3rd resets it to 0,
        // escalates through markSteamsAsNotWorked and restarts unless that removed the player.
        @Override
        public void onMainVideoPlaybackError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
                    "Main Video Playback ErrorType",
                    VideoPlayer.ErrorCode.MAIN_VIDEO,
                    true
            );
            // A missing resolver is treated as an empty queue, so the fatal branch runs.
            boolean isQueueEmpty = liveStreamInfoResolver == null || liveStreamInfoResolver.isUrlsQueueEmpty();

            if (isQueueEmpty) {
                // The generated id is both sent to tracking and shown in the dialog text, so a
                // reported error can be matched to its tracking event.
                String errorId = IdHelper.generateErrorCode();
                // trackMainContentError is only reachable on the concrete ValvoroTVPlayer type, so
                // other player implementations skip this tracking step.
                if (mValvoroTVPlayer != null && (mValvoroTVPlayer instanceof ValvoroTVPlayer)) {
                    ErrorCodeType errorType = ErrorCodeType.LS;
                    String errorTitle = StringUtils.createErrorTitle(errorType);
                    ((ValvoroTVPlayer) mValvoroTVPlayer).trackMainContentError(errorTitle, errorId, errorType);
                }
                removePlayerAndShowError(errorId);
            } else {
                if (retryCount >= DefaultValues.ONE_TYPE_STREAM_MAX_ERRORS_COUNT) {
                    retryCount = 0;
                    markSteamsAsNotWorked(null);
                } else {
                    retryCount++;
                }

                // The player is restarted on every error in this branch, including an escalation
                // that set an error flag, unless markSteamsAsNotWorked removed the player and
                // showed the final error dialog.
                if (mValvoroTVPlayer != null) {
                    restartPlayer();
                }
            }
        }

        @Override
        public void onPostRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPostRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPostRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PostRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onPauseRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPauseRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPauseRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PauseRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onClickThrough(String url) {
            openBrowser(url);
        }

        @Override
        public void showQualityControl(List<Quality> qualityList) {
            showQualitySelectDialog(qualityList);
        }

        @Override
        public void onTimeLineChanged(long timeline, long duration) {
            mValvoroTVPlayerListener.onTimelineChanged(timeline);
            tryToShowTimeLineInfo(timeline);
        }

        @Override
        public void onMute(boolean value) {
            mValvoroTVPlayerListener.onMute(value);
        }

        @Override
        public void onPlayClick() {
            mValvoroTVPlayerListener.onPlayClick();
        }

        @Override
        public void onPauseClick() {
            mValvoroTVPlayerListener.onPauseClick();
        }

        @Override
        public void onStopClick() {
            mValvoroTVPlayerListener.onStopClick();
        }

        @Override
        public void onNextClick() {
            mValvoroTVPlayerListener.onNextClick();
        }

        @Override
        public void onPreviousClick() {
            mValvoroTVPlayerListener.onPreviousClick();
        }

        @Override
        public void onSeek(int duration) {
            mValvoroTVPlayerListener.onSeek(duration);
        }

        @Override
        public void onQualityClick() {
            mValvoroTVPlayerListener.onQualityClick();
        }

        @Override
        public void onMidRollStarted(String adId) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onMidRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onMidRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onMidRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("MidRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        // Only the default blackout changes fragment UI: the loading indicators and logo are
        // hidden and the built-in message is shown.
        @Override
        public void onBlackoutStart(boolean isDefaultBlackout) {
            if (isDefaultBlackout) {
                hideWelcomeProgressBar();
                hideValvoroWelcomeMessage();
                showDefaultBlackoutMessage();
            }
        }

        @Override
        public void onBlackoutFinish(boolean isDefaultBlackout) {
            if (isDefaultBlackout) {
                hideDefaultBlackoutMessage();
            }
        }

        // For a manual advert the large progress bar covers the time the stream player is
        // disabled; onStreamPlayerEnabled hides both bars again.
        @Override
        public void onStreamPlayerDisabled(boolean isManualAdvert) {
            if (isManualAdvert) {
                largeProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStreamPlayerEnabled(boolean isManualAdvert) {
            if (isManualAdvert) {
                logoProgressBar.setVisibility(View.GONE);
                largeProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Receives the live stream info requested from streamDataReceiver and is the normal point at
     * which playback begins.
     */
    private LiveStreamInfoProvider.LiveStreamPlaylistListener playlistListener = new LiveStreamInfoProvider.LiveStreamPlaylistListener() {
        @Override
        public void onComplete(LiveStreamInfo info) {

            // Cleared before anything else so that cancelActiveCalls never cancels a request that
            // has already finished.
            currentLiveStreamInfoProvider = null;

            // The response can arrive after the fragment has been detached; in that case the
            // result is dropped and no dialog is shown.
            if (isAdded()) {
                if (info != null) {
                    geoInfo = GeoInfoMapper.mapToGeoInfo(info);
                    // A new resolver replaces any previous one, resetting its URL queue to the
                    // order and per-URL try limit from the configuration.
                    liveStreamInfoResolver = new LiveStreamInfoResolver(
                            info,
                            playerConfiguration.getSrcOrder(),
                            playerConfiguration.getOneUrlMaxTries()
                    );
                    // A restored fragment starts with fullRestart=false; startPlayer then clears
                    // mRestoring so later restarts are full.
                    startPlayer(!mRestoring);
                } else {
                    showErrorDialog(ErrorCodeType.LS, null);
                }
            }
        }

        @Override
        public void onSecondaryApiError(String message, String apiUrl) {
            secondaryApiErrorListener.onSecondaryApiError(message, apiUrl);
        }

        // Ad config failures are only reported to the tracker as a creative error; playback goes
        // on without a dialog.
        @Override
        public void onAdsConfigFetchError(String errorMsg) {
            String adsConfigFetchErrorMsg = "Ad config fetch error: " + errorMsg;
            if (valvoroTrackerCallbacks != null) {
                valvoroTrackerCallbacks.creativeError(null, new IllegalArgumentException(adsConfigFetchErrorMsg));
            }
        }

        // PTB gets its own proxy dialog without tracking. Every other type is tracked under a
        // fresh error id, and that id is then included in the dialog text.
        @Override
        public void onError(ErrorCodeType type) {

            currentLiveStreamInfoProvider = null;

            if (isAdded()) {
                switch (type) {
                    case PTB:
                        showProxyTypeBlockDialog();
                        break;
                    default:
                        String errorId = IdHelper.generateErrorCode();
                        String errorTitle = StringUtils.createErrorTitle(type);
                        Throwable throwable = new StreamException("Stream balancer config fetch error");
                        trackError(errorTitle, throwable, errorId, type);
                        showErrorDialog(type, errorId);
                        break;
                }
            }
        }
    };

    /**
     * Fed by OrbitInfoProvider. It sets up EPG, maps the orbit-dependent data and starts the live
     * stream info request whose answer reaches playlistListener.
     */
    private StreamDataCallback streamDataReceiver = new StreamDataCallback() {
        @Override
        public void collectStreamDataSource(LiveStreamApiDataSource streamApiDataSource) {
            // When the response has no EPG URL, the previous EPG provider, if any, is kept.
            initEpgProvider(streamApiDataSource.getEpgUrl());

            // Only ValvoroStatisticTracker accepts an EPG provider, so other tracker
            // implementations are not given one.
            if (valvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
                ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) valvoroTrackerCallbacks;
                tracker.setEpgProvider(epgProvider);
            }

            // The orbit request has finished, so the field is cleared and the cancel path skips
            // it.
            currentOrbitInfoProvider = null;

            orbitDependentlyDataSource = OrbitDependentlyDataSourceMapper.map(streamApiDataSource);

            // Built with the shared retrofit client and the configured CDN domain; kept in a field
            // until its listener fires so onDestroyView can cancel it.
            currentLiveStreamInfoProvider = new LiveStreamInfoProvider(
                    retrofit,
                    streamApiDataSource,
                    playerConfiguration.getCdnDomain()
            );

            currentLiveStreamInfoProvider.requestLiveStreamInfo(playlistListener);
        }

        @Override
        public void sendSelectedTimezone(String selectedTimezone) {
            Loggi.d("SELECTED_TIMEZONE", "selected timezone is: " + selectedTimezone);
            mValvoroTVPlayerListener.onTimezoneChanged(selectedTimezone);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The order matters: the configuration must exist before the retrofit client, which is built
     * with its connect and read timeouts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeCalls = new ArrayList<>();

        // Installs the shared cookie manager as the process-wide default so HTTP requests made
        // through CookieHandler share cookies.
        setupCookieHandler();

        playerConfiguration = setupConfiguration();

        retrofit = RetrofitOkHttpClient.getClient(
                ValvoroSDK.getInstance(),
                playerConfiguration.getConnectTimeout(),
                playerConfiguration.getReadTimeout()
        );

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * The ad controls and then the live stream controls are inflated into the root view in that
     * order, so the live controls come later in the child order.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_valvoro_player, container, false);
        int resAdControls = playerConfiguration.getResAdControls();
        int resLiveStreamControls = getCorrectPlayerResId();
        inflater.inflate(resAdControls, (ViewGroup) view, true);
        inflater.inflate(resLiveStreamControls, (ViewGroup) view, true);
        return view;
    }

    private int getCorrectPlayerResId() {
        return playerConfiguration.getResLiveStreamControls();
    }

    /**
     * Views are looked up before configVideoPanel and the remote config request, because
     * createPlayer and the panel animations read these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initAdContainer(view);
        initVitinaLogo(view);
        initDefaultBlackoutMessageView(view);
        initPlayerUi(view);
        initDebugInfoView(view);
        configVideoPanel(view, getResources().getConfiguration().orientation);
        initializePlayerFromRemoteConfig();
    }

    /**
     * Tells the player it is visible again; onPause does the reverse, and isHidden keeps the same
     * state for players started later.
     */
    @Override
    public void onResume() {
        super.onResume();

        isHidden = false;

        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).setHiddenState(false);
        }
    }

    /**
     * Only players implementing ValvoroTvPlayerLifecycleBehaviour take part in start/stop
     * handling; onStop calls hidePlayer on the same type.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).resumeFromBackground();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isHidden = true;

        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).setHiddenState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Loggi.d(TAG, "onStop");

        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).hidePlayer();
        }
    }

    /**
     * Teardown order: EPG provider, pending network calls, tracker, then the player, which may
     * also finish the activity depending on closeActivityOnRelease.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loggi.d(TAG, "onDestroyView");

        releaseEpgProvider();
        cancelActiveCalls();
        clearTracker();
        releasePlayer(closeActivityOnRelease);
    }

    /**
     * Re-runs the panel layout for the new orientation; getView() is null once the view is
     * destroyed, and then nothing is done.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getView() != null) {
            configVideoPanel(getView(), newConfig.orientation);
        }
    }

    /**
     * State is written only while a player exists; otherwise restoreState reads the defaults
     * false, false and true.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mValvoroTVPlayer != null) {
            Loggi.d(TAG, "onSaveInstanceState" + "mPreRollCompleted=" + mPreRollCompleted + " mValvoroTVPlayer.getCurrentPlaybackPosition()=" + mValvoroTVPlayer.getCurrentPlaybackPosition());

            outState.putBoolean(STATE_PRE_ROLL_COMPLETED, mPreRollCompleted);

            outState.putSerializable(
                    STATE_PLAYBACK_POSITION,
                    new PlaybackPosition(mValvoroTVPlayer.getCurrentWindowIndex(),
                    mValvoroTVPlayer.getCurrentPlaybackPosition())
            );

            outState.putBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, closeActivityOnRelease);
        }
    }

    /**
     * A visible logo is shown with the small progress bar; a hidden logo uses the large progress
     * bar as the loading indicator instead.
     */
    private void initVitinaLogo(View view) {
        valvoroLogo = view.findViewById(R.id.logo_valvoro);
        logoProgressBar = view.findViewById(R.id.progress_bar);
        largeProgressBar = view.findViewById(R.id.large_progress_bar);

        if (playerConfiguration.isLogoVisible()) {
            showValvoroLogo();
        } else {
            hideValvoroLogo();
        }
    }

    private void initDefaultBlackoutMessageView(View view) {
        defaultBlackoutMessage = view.findViewById(R.id.blackout_default_message);
        // INVISIBLE rather than GONE keeps the message's layout space, so showing it later does
        // not shift other views.
        defaultBlackoutMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * The built-in ExoPlayer controller is disabled because the custom live and ad panels provide
     * the controls; the ad panel stays gone until an ad needs it.
     */
    private void initPlayerUi(View view) {
        liveStreamVideoPanel = view.findViewById(R.id.live_stream_controls);
        liveStreamVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());

        adVideoPanel = view.findViewById(R.id.ad_video_controls);
        adVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());
        adVideoPanel.gone();

        simpleExoPlayerView = view.findViewById(R.id.player_view);
        simpleExoPlayerView.setResizeMode(resizeMode);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setBackgroundColor(playerConfiguration.getBackgroundColor());
        simpleExoPlayerView.setShutterBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    private void initDebugInfoView(View view) {
        debugInfo = view.findViewById(R.id.debug_info);
    }

    /**
     * Compares by reference and replaces the process-wide default only when a different handler is
     * installed.
     */
    private void setupCookieHandler() {
        if (CookieHandler.getDefault() != DefaultValues.DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DefaultValues.DEFAULT_COOKIE_MANAGER);
        }
    }

    /**
     * Builds the local part of the configuration from the arguments; remote values are merged into
     * it later by initializePlayerFromRemoteConfig.
     */
    private PlayerConfiguration setupConfiguration() {
        Bundle extras = getArguments();
        PlayerConfiguration playerConfiguration = PlayerConfiguration.createConfiguration();
        ConfigurationMapper.initDeviceType(extras, playerConfiguration);
        ConfigurationMapper.initPlayerControls(extras, playerConfiguration);
        ConfigurationMapper.initOptionalPlayerBehaviour(extras, playerConfiguration);
        return playerConfiguration;
    }

    /**
     * Starts the whole startup chain. Without arguments an empty URL string is requested. A
     * successful response with an actual config completes the configuration, creates the tracker
     * and calls initializePlayer; a missing body, missing config or non-actual config gives
     * API0DE, and HTTP or network failure gives API0NW.
     */
    private void initializePlayerFromRemoteConfig() {

        String remoteConfigUrl = getArguments() != null ? getArguments().getString(PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL, "") : "";

        Call<JsonRpcResult<Config<RemoteConfig>>> getRemoteConfigCall = RetrofitSimpleClient
                .getClient()
                .create(PlayerConfigApi.class)
                .getRemoteConfig(remoteConfigUrl);

        activeCalls.add(getRemoteConfigCall);

        getRemoteConfigCall.enqueue(new Callback<JsonRpcResult<Config<RemoteConfig>>>() {
            @Override
            public void onResponse(
                    Call<JsonRpcResult<Config<RemoteConfig>>> call,
                    Response<JsonRpcResult<Config<RemoteConfig>>> response) {

                // The call has finished, so it is dropped from activeCalls and onDestroyView will
                // not cancel it.
                activeCalls.remove(call);

                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getResult() != null && response.body().getResult().getConfig() != null) {
                        RemoteConfig remoteConfig = response.body().getResult().getConfig();
                        if (remoteConfig.isActual()) {
                            // Populating from the remote config must come before
                            // setConfigurationComplete and initValvoroTracker, which reads the
                            // merged tracking settings.
                            playerConfiguration.populateWithRemoteConfig(remoteConfig);
                            Loggi.d(remoteConfig.toString());
                            playerConfiguration.setConfigurationComplete();
                            initValvoroTracker(playerConfiguration.getTracking());
                            initializePlayer();
                        } else {
                           showErrorDialog(ErrorCodeType.API0DE, null);
                        }
                    } else {
                        showErrorDialog(ErrorCodeType.API0DE, null);
                    }
                } else {
                    showErrorDialog(ErrorCodeType.API0NW, null);
                }
            }

            @Override
            public void onFailure(Call<JsonRpcResult<Config<RemoteConfig>>> call, Throwable t) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", t);
                activeCalls.remove(call);
                showErrorDialog(ErrorCodeType.API0NW, null);
            }
        });
    }

    /**
     * Runs from onCreate only when there is saved state, so mRestoring is set before any stream
     * info can arrive.
     */
    private void restoreState(Bundle savedInstanceState) {

        mRestoring = true;

        // Restore playback state
        mPreRollCompleted = savedInstanceState.getBoolean(STATE_PRE_ROLL_COMPLETED);
        mainVideoPlaybackCompleted = savedInstanceState.getBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED);
        // Defaults to true when the key is missing, which matches the field's initial value.
        closeActivityOnRelease = savedInstanceState.getBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, true);

        Loggi.d(TAG, "onCreate :: mRestoring=" + mRestoring);
    }

    public void setCloseActivityOnRelease(boolean closeActivityOnRelease) {
        this.closeActivityOnRelease = closeActivityOnRelease;
    }

    /**
     * A null listener is ignored so the current listener, empty or real, stays in place.
     */
    public void setValvoroTVPlayerListener(ValvoroTVPlayerListener playbackListener) {
        if (playbackListener != null) {
            this.mValvoroTVPlayerListener = playbackListener;
        }
    }

    public void setPlayerViewFillType(int resizeMode) {
        this.resizeMode = resizeMode;

        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setResizeMode(resizeMode);
        }
    }

    /**
     * Waits for the next global layout, then animates the panels to fit the navigation bar. In
     * portrait with a 48px bar this gives bottom margin 48, right padding 0 and bottom padding 48;
     * in landscape it gives 0, 48 and 0. Values from configurePaddings override each one, and the
     * listener removes itself after running once.
     */
    private void configVideoPanel(final View view, int orientation) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SystemUiBarSize uiBarSize = new SystemUiBarSize(activity);
                    // For example, with a root height of 800 the limit is 200, so a reported bar
                    // height of 250 skips the adjustment.
                    if (uiBarSize.getNavigationBarHeight() > (view.getRootView().getHeight() / 4)) {
                        /* Skip when the reported navigation bar height is implausibly large. */
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }

                    int bottomMargin = orientation == Configuration.ORIENTATION_PORTRAIT ? uiBarSize.getNavigationBarHeight() : 0;
                    int rightPadding = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : uiBarSize.getNavigationBarHeight();
                    int bottomPadding = orientation == Configuration.ORIENTATION_PORTRAIT ? uiBarSize.getNavigationBarHeight() : 0;

                    if (bottomMarginSetting != -1) {
                        bottomMargin = bottomMarginSetting;
                    }

                    if (rightPaddingSetting != -1) {
                        rightPadding = rightPaddingSetting;
                    }

                    if (bottomPaddingSetting != -1) {
                        bottomPadding = bottomPaddingSetting;
                    }

                    // The same bottom margin is applied to both the live panel and the ad panel,
                    // while the right padding is applied only to the quality button.
                    FrameLayout.LayoutParams liveStreamPanelLayoutParams = (FrameLayout.LayoutParams) liveStreamVideoPanel.getLayoutParams();
                    animateBottomMargin(liveStreamPanelLayoutParams, bottomMargin, liveStreamVideoPanel);
                    animateRightPadding(rightPadding, liveStreamVideoPanel.findViewById(R.id.qualityButton));

                    FrameLayout.LayoutParams adPanelLayoutParams = (FrameLayout.LayoutParams) adVideoPanel.getLayoutParams();
                    animateBottomMargin(adPanelLayoutParams, bottomMargin, adVideoPanel);

                    animateBottomPadding(bottomPadding, simpleExoPlayerView);
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The bottom value is used for both the panel margin and the player bottom padding. The new
     * values take effect on the next configVideoPanel run, for example after a configuration
     * change.
     */
    public void configurePaddings(int panelBottomPadding, int panelRightPadding) {
        bottomPaddingSetting = panelBottomPadding;
        bottomMarginSetting = panelBottomPadding;
        rightPaddingSetting = panelRightPadding;
    }

    /**
     * Animates from the current bottom margin to the new value over DURATION, calling
     * requestLayout on each frame so the changed params are applied.
     */
    private void animateBottomMargin(final FrameLayout.LayoutParams layoutParams, int newValue, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.bottomMargin, newValue);
        animator.addUpdateListener(animation -> {
            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Changes only the right padding and keeps the other three sides as they are on each frame.
     */
    private void animateRightPadding(int endValue, final View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getPaddingRight(), endValue);
        valueAnimator.addUpdateListener(animation -> {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), (int) animation.getAnimatedValue(), view.getPaddingBottom());
            view.requestLayout();
        });
        valueAnimator.setDuration(DURATION);
        valueAnimator.start();
    }

    private void animateBottomPadding(int endValue, final View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getPaddingBottom(), endValue);
        valueAnimator.addUpdateListener(animation -> {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int) animation.getAnimatedValue());
            view.requestLayout();
        });
        valueAnimator.setDuration(DURATION);
        valueAnimator.start();
    }

    /**
     * Forwards metadata timeline updates from the player to the public listener.
     */
    private void setMetaListeners() {
        mValvoroTVPlayer.setOnMetadataChangeListener(timeline ->
                mValvoroTVPlayerListener.onTimelineChanged(timeline));
    }

    private void setSkipListeners() {
        mValvoroTVPlayer.setOnSkipNextListener(() -> mValvoroTVPlayerListener.onSkipNext());

        mValvoroTVPlayer.setOnSkipPreviousListener(() -> mValvoroTVPlayerListener.onSkipPrevious());
    }

    /**
     * Creates the player first and then starts the orbit request; startPlayer runs later from
     * playlistListener and uses this player instance.
     */
    private void initializePlayer() {
        // Removes an error dialog left from an earlier failed attempt, such as a retry triggered
        // from that dialog.
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);

        mValvoroTVPlayer = createPlayer();

        if (simpleExoPlayerView != null) {
            mValvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }

        currentOrbitInfoProvider = new OrbitInfoProvider(
                retrofit,
                playerConfiguration,
                streamDataReceiver,
                secondaryApiErrorListener
        );
        currentOrbitInfoProvider.setUpCurrentOrbit();

        setSkipListeners();
        setMetaListeners();
    }

    /**
     * The ads SDK type from the merged configuration chooses the implementation; only the modern
     * player also gets the ad container and the TV flag.
     */
    private ValvoroTvPlayerApi createPlayer() {
        ValvoroTvPlayerApi player = null;
        switch (playerConfiguration.getAdsSdkType()) {
            case ADS_LEGACY:
                player = new LegacyValvoroTVPlayer(
                        adVideoPanel,
                        liveStreamVideoPanel,
                        playerConfiguration.getUserAgent(),
                        simpleExoPlayerView,
                        bufferingPlayerListener);
                break;
            case ADS_MODERN:
                player = new ModernValvoroTVPlayer(
                        adVideoPanel,
                        liveStreamVideoPanel,
                        playerConfiguration.getUserAgent(),
                        playerContainer,
                        playerConfiguration.isTvPlayer(),
                        simpleExoPlayerView,
                        bufferingPlayerListener
                );
                break;
        }
        // Every new player gets the stored quality listener, so restarts keep quality reporting.
        player.setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener);
        return player;
    }

    /**
     * Any earlier tracker is released first. The error listener reads valvoroTrackerCallbacks when
     * it is called, so it always forwards to whichever tracker is current.
     */
    private void initValvoroTracker(Tracking trackingConfig) {
        clearTracker();
        initSecondaryApiErrorListener();
        TrackingInfo trackingInfo = TrackingConfigMapper.mapConfigToInfo(trackingConfig);
        valvoroTrackerCallbacks = new ValvoroStatisticTracker(trackingInfo);
    }

    private void initSecondaryApiErrorListener() {
        secondaryApiErrorListener = (message, apiUrl) -> {
            if (valvoroTrackerCallbacks != null) {
                valvoroTrackerCallbacks.apiError(message, apiUrl);
            }
        };
    }

    /**
     * A non-null URL replaces the EPG provider, releasing the old one first; a null URL leaves
     * things as they were.
     */
    private void initEpgProvider(@Nullable String epgUrl) {
        if (epgUrl != null) {
            // EPG API errors go through the secondary error listener, which in turn reports them
            // to the tracker.
            EpgApiListener epgApiListener = (message, apiUrl) -> {
                if (secondaryApiErrorListener != null) {
                    secondaryApiErrorListener.onSecondaryApiError(message, apiUrl);
                }
            };
            if (epgProvider != null) {
                epgProvider.releaseEpgProvider();
            }
            epgProvider = new EpgProvider(epgUrl, epgApiListener);
        }
    }

    /**
     * Builds the PlayerDataSource from the resolver's current stream data and starts the existing
     * player. If the URL queue is empty, it shows an LS dialog without an id and does not start.
     */
    private void startPlayer(boolean fullRestart) {
        initDrmInfo();

        // Cleared here so that only the first start after restore is a non-full start.
        mRestoring = false;

        mValvoroTVPlayer.onVideoResolutionChangedListener((width, height) ->
                mValvoroTVPlayerListener.onVideoResolutionChanged(width, height));

        SourceInfo data = null;
        try {
            data = liveStreamInfoResolver.getActualStreamData();
        } catch (EmptyUrlsQueueException e) {
            showErrorDialog(ErrorCodeType.LS, null);
            return;
        }

        // The pre-roll URLs are dropped below once the pre-roll has completed or failed, so the
        // player gets no pre-roll on later starts.
        List<String> adsUrl = liveStreamInfoResolver.getPreRollUrls();

        PlayerDataSource playerDataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
                liveStreamInfoResolver,
                data,
                drmInfo,
                playerConfiguration,
                fullRestart,
                (mPreRollCompleted ? null : adsUrl),
                geoInfo,
                playerConfiguration.getCacheTimeStream(),
                orbitDependentlyDataSource,
                secondaryApiErrorListener);

        // The player receives the current tracker and EPG provider; both are replaced or released
        // elsewhere, so only the values present at this moment are used.
        mValvoroTVPlayer.start(playerDataSource, completionCallbacks, isHidden, valvoroTrackerCallbacks, epgProvider);
        mValvoroTVPlayerListener.onInitValvoroTVPlayer(mValvoroTVPlayer);
        hideValvoroWelcomeMessage();
    }

    /**
     * Uses the same full-restart rule as the first start: false only while a restored fragment has
     * not started yet.
     */
    private void restartPlayer() {
        restartPlayer(!mRestoring);
    }

    /**
     * Stops the old player and releases the current tracker's session, then creates and attaches a
     * new player. After a retry from the dialog it re-runs the orbit and live stream requests;
     * otherwise it starts at once with the existing resolver.
     */
    private void restartPlayer(boolean fullRestart) {
        Loggi.d(TAG, "restartPlayer");

        if (mValvoroTVPlayer != null) {
            mValvoroTVPlayer.stop();
        }

        valvoroTrackerCallbacks.releaseTracker();

        mValvoroTVPlayer = createPlayer();
        if (simpleExoPlayerView != null) {
            mValvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }

        if (isNeedToGetNewLiveStreamInfo) {
            // The flag is consumed here, so only the first restart after a retry fetches new
            // stream info.
            isNeedToGetNewLiveStreamInfo = false;

            currentOrbitInfoProvider = new OrbitInfoProvider(
                    retrofit,
                    playerConfiguration,
                    streamDataReceiver,
                    secondaryApiErrorListener
            );
            currentOrbitInfoProvider.setUpCurrentOrbit();
        } else {
            startPlayer(fullRestart);
        }

        // Skip listeners are re-attached to the new player; the metadata listener is attached only
        // in initializePlayer.
        setSkipListeners();
    }

    /**
     * The activity is finished only when nothing was played yet (pre-roll not completed and main
     * video not started) or when the main video has finished. For example, leaving during a live
     * stream after the pre-roll keeps the activity open.
     */
    private void releasePlayer(boolean closeActivity) {
        if (mValvoroTVPlayer != null) {
            mValvoroTVPlayer.stop();
        }

        if (closeActivity) {
            if ((!mPreRollCompleted && !mainVideoWasStarted) || mainVideoPlaybackCompleted) {
                finishActivityIfExist();
            }
        }
    }

    private void releaseEpgProvider() {
        if (epgProvider != null) {
            epgProvider.releaseEpgProvider();
        }
    }

    /**
     * Removes CR, LF and tab characters from the click-through URL and trims it. The intent is
     * started only when some activity can handle it.
     */
    private void openBrowser(String url) {
        Loggi.d(TAG, "Open browser with url = " + url);

        String adLinkUrl = url.replaceAll("[\\r\\n\\t]", "").trim();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(adLinkUrl));
        if (getActivity() != null && browserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(browserIntent);
        }
    }

    /**
     * Maps the error type to a listener error code and always notifies the listener, even when
     * detached. With numeric code n, the dialog suffix is " (n)", or " (n #e)" when an error id e
     * is given.
     */
    public void showErrorDialog(ErrorCodeType errorCodeType, @Nullable String errorId) {

        VideoPlayer.ErrorCode errorCode;

        switch (errorCodeType) {
            case API0DE:
            case API0NW:
                errorCode = VideoPlayer.ErrorCode.REMOTE_CONFIG;
                break;
            case API1NW:
            case API1UN:
                errorCode = VideoPlayer.ErrorCode.NETWORK;
                break;
            default:
                errorCode = VideoPlayer.ErrorCode.LIVE_STREAM;
                break;
        }

        mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
                "Live Stream Info ErrorType",
                errorCode,
                true
        );

        if (isAdded()) {

            int errorCodeNumber = errorCodeType.getErrorCode();

            String errorCodeMsg = errorId == null
                    ? " (" + errorCodeNumber + ")"
                    : " (" + errorCodeNumber + " #" + errorId + ")";

            String errorDialogMessage = getResources().getString(R.string.video_live_stream_error_text) + errorCodeMsg;

            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.video_live_stream_error_title))
                    .content(errorDialogMessage)
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            // Setting the target fragment routes the dialog's button callbacks to this fragment's
            // onPositive, onNegative and onCancel.
            simpleDialogFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
            showDialogSafely(simpleDialogFragment, TAG_MESSAGE_DIALOG);
        }
    }

    /**
     * Uses the same tag and request code as the stream error dialog, so retry and exit behave the
     * same for both.
     */
    private void showProxyTypeBlockDialog() {

        if (getActivity() == null) {
            return;
        }

        mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
                "Proxy type BLOCK",
                VideoPlayer.ErrorCode.NETWORK,
                true
        );

        if (isAdded()) {
            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.proxy_type_dialog_title))
                    .content(getResources().getString(R.string.proxy_type_block_message))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            simpleDialogFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
            showDialogSafely(simpleDialogFragment, TAG_MESSAGE_DIALOG);
        }

    }

    /**
     * Retry. With a complete configuration the escalation flags are cleared and a restart
     * re-requests orbit and stream info; with the configuration still in progress the remote
     * config is fetched again.
     */
    @Override
    public void onPositive(SimpleDialogFragment simpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);

        switch (playerConfiguration.getConfigurationState()) {
            case COMPLETE:
                widevineError = false;
                mpegDashError = false;
                isNeedToGetNewLiveStreamInfo = true;
                restartPlayer();
                break;
            case IN_PROGRESS:
                initializePlayerFromRemoteConfig();
                break;
            default:
                break;
        }

        if (dialogButtonListener != null) {
            dialogButtonListener.onPositivePressed();
        }
    }

    /**
     * Exit. The tracker is released, then the activity is finished or only the progress bars are
     * hidden, depending on configuration.
     */
    @Override
    public void onNegative(SimpleDialogFragment simpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        clearTracker();
        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }
        if (dialogButtonListener != null) {
            dialogButtonListener.onNegativePressed();
        }
    }

    @Override
    public void onNeutral(SimpleDialogFragment simpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
    }

    /**
     * Same handling as onNegative; only the callback sent to dialogButtonListener differs.
     */
    @Override
    public void onCancel(SimpleDialogFragment simpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        clearTracker();
        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }
        if (dialogButtonListener != null) {
            dialogButtonListener.onCancelPressed();
        }
    }

    /**
     * The builder takes an ArrayList, so the list passed in must be an ArrayList instance. The
     * current quality and bitrate are read from the live player to preselect the dialog.
     */
    private void showQualitySelectDialog(List<Quality> qualityList) {
        if (getActivity() == null) {
            return;
        }

        SelectQualityDialogFragment dialogFragment = new SelectQualityDialogFragment.Builder()
                .title(getResources().getString(R.string.quality_title))
                .content((ArrayList<Quality>) qualityList)
                .defaultValue(mValvoroTVPlayer.getQuality())
                .currentBitrate(mValvoroTVPlayer.getBitrate())
                .negativeText(getResources().getString(R.string.quality_cancel))
                .positiveText(getResources().getString(R.string.quality_ok))
                .canceledOnTouchOutside(true)
                .build();
        dialogFragment.setTargetFragment(this, QUALITY_REQUEST_CODE);
        showDialogSafely(dialogFragment, TAG_MESSAGE_DIALOG);
    }

    /**
     * Applies the chosen quality to the current player; cancelling or dismissing the dialog
     * changes nothing.
     */
    @Override
    public void onPositive(Quality quality, SelectQualityDialogFragment dialog) {
        mValvoroTVPlayer.setQuality(quality);
    }

    @Override
    public void onNegative(SelectQualityDialogFragment fragment) {

    }

    @Override
    public void onCancel(SelectQualityDialogFragment fragment) {

    }

    /**
     * Escalates one step per call: the first call sets widevineError, the second sets
     * mpegDashError, and the third removes the player and shows the LS dialog. onPositive resets
     * the sequence.
     */
    private void markSteamsAsNotWorked(@Nullable String errorId) {
        if (!widevineError) {
            widevineError = true;
        } else if (!mpegDashError) {
            mpegDashError = true;
        } else {
            removePlayerAndShowError(errorId);
        }
    }

    /**
     * Nulling the player makes the restart guard in onMainVideoPlaybackError skip, so the error
     * dialog stays the final state until the user chooses.
     */
    private void removePlayerAndShowError(@Nullable String errorId) {
        mValvoroTVPlayer.stop();
        mValvoroTVPlayer = null;
        showErrorDialog(ErrorCodeType.LS, errorId);
    }

    /**
     * DRM info is rebuilt on every start when the resolver asks for it, and reset to null
     * otherwise, so a later stream that does not need DRM gets none.
     */
    private void initDrmInfo() {
        boolean needToAddDrm = liveStreamInfoResolver != null && liveStreamInfoResolver.isNeedDrmInfo();
        if (needToAddDrm) {
            generateDrmInfo();
        } else {
            drmInfo = null;
        }
    }

    private void initAdContainer(View view) {
        playerContainer = view.findViewById(R.id.vastContainer);
        playerContainer.setBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    /**
     * Builds Widevine DRM info against the configured secure API URL; when the platform rejects
     * the DRM scheme, drmInfo is left unchanged.
     */
    private void generateDrmInfo() {
        try {
            drmInfo = new DrmInfo(DrmUtils.getDrmUuid("widevine"), playerConfiguration.getApiSecureUrl(), null, false);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
    }

    private void finishActivityIfExist() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Cancels the fragment's own calls and then any pending provider request; the providers are
     * cleared, while the activeCalls list keeps its entries.
     */
    private void cancelActiveCalls() {
        for (Call activeCall : activeCalls) {
            activeCall.cancel();
        }
        cancelActiveLiveStreamInfoProviderCall();
        cancelActiveOrbitInfoProviderCall();
    }

    private void cancelActiveLiveStreamInfoProviderCall() {
        if (currentLiveStreamInfoProvider != null) {
            currentLiveStreamInfoProvider.cancelActiveCall();
            currentLiveStreamInfoProvider = null;
        } else {
            Loggi.d("Current live stream info provider is null. Do nothing.");
        }
    }

    private void cancelActiveOrbitInfoProviderCall() {
        if (currentOrbitInfoProvider != null) {
            currentOrbitInfoProvider.cancelActiveCall();
            currentOrbitInfoProvider = null;
        } else {
            Loggi.d("Current orbits info provider is null. Do nothing.");
        }
    }

    /**
     * Releases the tracker and drops the reference, so trackError and the error listeners do
     * nothing until initValvoroTracker creates a new one.
     */
    private void clearTracker() {
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.releaseTracker();
            valvoroTrackerCallbacks = null;
        }
    }

    private void setDebugVisibleIfNeed() {
        if (debugInfo.getVisibility() != View.VISIBLE) {
            debugInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the formatted timeline in the debug view only when debug info is enabled in the
     * configuration; it shares the view with the ad id text, so the latest one replaces the other.
     */
    private void tryToShowTimeLineInfo(long timeline) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            String dateString = TimeUtils.getFormattedDate(timeline);
            String timeLineInfo = getString(R.string.video_debug_timeline_message, dateString);
            debugInfo.setText(timeLineInfo);
        }
    }

    private void tryToShowAdId(String adId) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            String adIdInfo = getString(R.string.video_debug_ad_id_message, adId);
            debugInfo.setText(adIdInfo);
        }
    }

    /**
     * Does nothing without a tracker, for example before the remote config arrives or after
     * clearTracker.
     */
    private void trackError(@Nullable String errorMsg, @NonNull Throwable error, @Nullable String errorCode, @NonNull ErrorCodeType errorCodeType) {
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.mainContentError(errorMsg, error, errorCode, errorCodeType);
        }
    }

    /**
     * Logo mode: the logo and small progress bar are shown and the large bar is hidden.
     * hideValvoroLogo below inverts this so the large bar becomes the loading indicator.
     */
    private void showValvoroLogo() {
        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.VISIBLE);
        }

        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.VISIBLE);
        }

        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideValvoroLogo() {
        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.GONE);
        }

        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }

        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every startup element once playback starts or a default blackout begins.
     */
    private void hideValvoroWelcomeMessage() {
        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.GONE);
        }

        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }

        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the logo as it is and hides only the loading indicators, as used after an exit choice
     * that keeps the activity open.
     */
    private void hideWelcomeProgressBar() {
        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }

        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles between VISIBLE and INVISIBLE to match the state set up in
     * initDefaultBlackoutMessageView.
     */
    private void showDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.VISIBLE);
        }
    }

    private void hideDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.INVISIBLE);
        }
    }
}
