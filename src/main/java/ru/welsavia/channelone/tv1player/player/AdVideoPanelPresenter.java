/*
 * Plays a single video ad through the base video panel presenter and reports the ad's tracking
 * events to the Ad object. start picks a source that fits the player's bitrate and hands it to the
 * base start. AdVideoPlayerListener then turns player events into started, quartile, completion,
 * error and mute reports, and uses progress to show the skip, close and link controls. The panel's
 * actions report skip, close, click-through and volume to the ad and pass them on to the
 * AdCallbacksListener. The tracking flags are shared by the listener, the panel actions and stop,
 * and they decide whether stop reports the ad as closed. The presenter is single-use: it is
 * started once and cannot be started again after stop.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import java.util.List;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class AdVideoPanelPresenter extends VideoPanelPresenter {
    private static final String TAG = "AdVideoPanelPresenter";
    /**
     * Used only to load the fallback link button text when the ad supplies none.
     */
    private Context context;

    private AdVideoPanel mAdVideoPanel;
    private Ad mAd;

    private VideoAdInfo mVideoInfo;

    //flags to track only one event(reaching quartiles, started, skipped, completed etc.)
    private boolean mFirstQuartileIsTracked = false;
    private boolean mMidPointIsTracked = false;
    private boolean mThirdQuartileIsTracked = false;
    private boolean mStartIsTracked = false;
    private boolean mCompleteIsTracked = false;
    private boolean mSkipIsTracked = false;
    private boolean mPlayErrorIsTracked = false;
    private boolean mClickThroughIsTracked = false;

    // ad playback progress thresholds
    private static final float FIRST_QUARTILE = 0.25f;
    private static final float MID_POINT = 0.5f;
    private static final float THIRD_QUARTILE = 0.75f;

    /**
     * Together with mDestroyed, this makes the presenter single-use: start throws once either flag
     * is set, and stop sets mDestroyed, so a stopped presenter cannot be started again.
     */
    private boolean mStarted = false;
    private boolean mDestroyed = false;


    AdVideoPanelPresenter(Context context, final AdVideoPanel adVideoPanel, VideoPlayer player) {
        super(adVideoPanel, player);
        this.context = context;
        mAdVideoPanel = adVideoPanel;

        // Set actions listener
        AdVideoPanel.AdvertActions advertActionsListener = new AdVideoPanel.AdvertActions() {
            @Override
            public void onSkipClick() {
                mAd.adSkipped();
                // Set before stop so that stop does not also report the ad as closed.
                mSkipIsTracked = true;
                AdVideoPanelPresenter.this.stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onClickThrough(boolean isManual) {
                mAd.adClickedThrough(isManual);
                // Marks the ad as finished by click-through so that a later stop reports no close.
                mClickThroughIsTracked = true;
                String url = mVideoInfo.getClickThroughUrl();
                // The URL is forwarded only if it contains an http or https scheme anywhere in it;
                // otherwise the click is still reported to the ad, but nothing is opened.
                if (url != null && (url.contains("http://") || url.contains("https://"))) {
                    ((AdCallbacksListener) getCompletionListener()).onClickThrough(url, mVideoInfo.getCloseAct());
                }
            }

            @Override
            public void onVolumeClick(boolean isMuted) {
                if (isMuted)
                    mAd.adMuted();
                else
                    mAd.adUnmuted();
                getCompletionListener().updateMuteState(isMuted);
            }

            @Override
            public void onCloseClick() {
                mAd.adClosed();
                // adClosed has already been reported here; setting the skip flag keeps stop from
                // reporting it a second time.
                mSkipIsTracked = true;
                AdVideoPanelPresenter.this.stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }
        };

        adVideoPanel.setAdvertActionsListener(advertActionsListener);
    }

    public void start(Context context, Ad ad, DrmInfo drmInfo, AdCallbacksListener adCallbacksListener)
            throws IllegalStateException {
        if (mDestroyed)
            throw new IllegalStateException(TAG + " is destroyed ");

        if (mStarted)
            throw new IllegalStateException(TAG + " already is started ");

        // The info is cast to VideoAdInfo, so only ads carrying video info can be played here.
        mVideoInfo = (VideoAdInfo) ad.getInfo();
        mAd = ad;

        // The ad plays from the start with autoplay on, keeps the player, and uses the default
        // buffering.
        super.start(context,
                SourceInfo.createDifferentVideoSourceData(selectAdvertUrlBasedOnQuality(mVideoInfo.getAddSources())),
                PlaybackPosition.getEmptyPlaybackPosition(),
                true,
                adCallbacksListener,
                drmInfo,
                false,
                DefaultValues.DEFAULT_STREAM_CACHE_MARK
        );

        // Set only after the base start returns, so mStarted stays false if the base start throws.
        mStarted = true;
    }

    /**
     * Picks the source with the highest bitrate that is not above the player's current bitrate; on
     * a tie the earlier source is kept because the comparison is strict. If no source qualifies,
     * the first source is used, and an empty list yields an empty URL. For example, sources of
     * 500, 1500 and 3000 with a player bitrate of 2000 select the 1500 one.
     */
    private String selectAdvertUrlBasedOnQuality(List<AdSource> sources) {
        int qualityItemToPlayIndex = 0;
        long maxBitrate = 0;

        for (AdSource source : sources) {
            if (source.getBitrate() <= mVideoPlayer.getBitrate() && source.getBitrate() > maxBitrate) {
                maxBitrate = source.getBitrate();
                qualityItemToPlayIndex = sources.indexOf(source);
            }
        }
        return sources.size() > 0 ? sources.get(qualityItemToPlayIndex).getUrl() : "";
    }

    @Override
    public void start(Context context, SourceInfo sourceInfo, PlaybackPosition initialPlaybackPosition, boolean isAutoPlay, VideoPanelPresenter.Callbacks inputCallbacks, DrmInfo drmInfo, boolean isRecreatePlayerRequired, int maxBuffering)
            throws IllegalStateException {
        // Every start must go through the ad-specific start, which supplies the ad source and sets
        // up the tracking state; this overload always throws.
        throw new IllegalStateException(TAG);
    }

    @Override
    public void stop() {
        super.stop();

        // mDestroyed guards the close report, so repeated stop calls report it at most once.
        if (!mDestroyed) {
            //also, if video ad is destroyed before finishing of playing - this is "close"
            if (mStartIsTracked && !mCompleteIsTracked && !mSkipIsTracked && !mPlayErrorIsTracked && !mClickThroughIsTracked) {
                mAd.adClosed();
            }
            mDestroyed = true;
        }
    }

    @Override
    public void pause() {
        super.pause();

        // Pause is reported only while the ad is playing and has reached no terminal event; a
        // click-through does not block it.
        if (mStartIsTracked && !mCompleteIsTracked && !mSkipIsTracked && !mPlayErrorIsTracked) {
            mAd.adPaused();
        }
    }

    @Override
    protected VideoPanelPresenter.VideoPlayerListener getVideoPlayerListener() {
        return new AdVideoPlayerListener();
    }

    @Override
    protected VideoPanel.Actions getVideoActionsListener() {
        return super.getVideoActionsListener();
    }

    /**
     * Reports player events to the ad as tracking events and drives the skip, close and link
     * controls from playback progress.
     */
    private class AdVideoPlayerListener extends VideoPlayerListener {

        @Override
        public void onStarted() {
            super.onStarted();

            mAd.adStarted();

            if (mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showVolumeButton();
            }

            // A skip or close time of zero shows its button from the very start instead of waiting
            // for progress.
            if (mVideoInfo.getSkipTime() == 0) {
                mAdVideoPanel.showSkipButton();
            }

            if (mVideoInfo.getCloseTime() == 0) {
                mAdVideoPanel.showCloseButton();
            }

            mStartIsTracked = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            mAd.adResumed();
        }

        @Override
        public void onPlaybackComplete() {
            // The flag is set before handing over to the base listener, so any stop reached from
            // there sees the ad as completed and reports no close.
            mAd.adCompleted();
            mCompleteIsTracked = true;

            super.onPlaybackComplete();
        }

        @Override
        public void onError(Exception e) {
            // Also set before the base handling, so a following stop reports no close.
            mAd.adPlayError();
            mPlayErrorIsTracked = true;

            super.onError(e);
        }

        @Override
        public void onMute(boolean isMute) {
            super.onMute(isMute);
            if (isMute) mAd.adMuted();
            else mAd.adUnmuted();
        }

        @Override
        public void updateTimeInfo(int duration, int progress) {
            super.updateTimeInfo(duration, progress);

            // Track quartiles
            if (!mFirstQuartileIsTracked) {
                if (getProgressPlaying(duration, progress) >= FIRST_QUARTILE) {
                    mFirstQuartileIsTracked = true;
                    mAd.adFirstQuartilePlayed();
                }
                // Track midpoint
            } else if (!mMidPointIsTracked) {
                if (getProgressPlaying(duration, progress) >= MID_POINT) {
                    mMidPointIsTracked = true;

                    mAd.adMidpointPlayed();
                }
                // Track third quartile
            } else if (!mThirdQuartileIsTracked) {
                if (getProgressPlaying(duration, progress) >= THIRD_QUARTILE) {
                    mThirdQuartileIsTracked = true;

                    mAd.adThirdQuartilePlayed();
                }
            }

            // Both link controls are re-evaluated on every progress update, so they follow both
            // progress and the ad's clickable flag.
            configureLinkButton(duration, progress);
            configureLinkFrame(mVideoInfo.isClickable());

            //show skip text
            if (mVideoInfo.getSkipTime() > 0
                    && duration > mVideoInfo.getSkipTime()
                    && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipText();
                mAdVideoPanel.setSkipTimeInfo(mVideoInfo.getSkipTime(), progress);
            }
            //show skip button
            if (mVideoInfo.getSkipTime() >= 0
                    && progress > mVideoInfo.getSkipTime()
                    && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipButton();
                mAdVideoPanel.hideSkipText();
            }
            //show close button
            if (mVideoInfo.getCloseTime() >= 0
                    && progress > mVideoInfo.getCloseTime()
                    && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showCloseButton();
            }
        }
    }

    /**
     * Shows the link button once the ad is clickable, has a non-empty click-through URL, and both
     * duration and progress exceed the start time; otherwise it hides the button. getLinkText is
     * called without a null check, so it must return non-null text; empty text falls back to the
     * string resource.
     */
    private void configureLinkButton(int duration, int progress) {
        // Check if it's needed to display link button
        boolean isLinkButtonRequested = mVideoInfo.isClickable() &&
                mVideoInfo.getClickThroughUrl() != null &&
                !mVideoInfo.getClickThroughUrl().isEmpty() &&
                duration > mVideoInfo.getStartTime() &&
                progress > mVideoInfo.getStartTime();

        // Show or hide link button
        if (isLinkButtonRequested) {
            String linkText = mVideoInfo.getLinkText().isEmpty() ? context.getString(R.string.video_click_through_button) : mVideoInfo.getLinkText();
            mAdVideoPanel.showAdvertLinkButton(linkText, mVideoInfo.isClickable());
        } else {
            mAdVideoPanel.hideAdvertLinkButton();
        }
    }

    private void configureLinkFrame(boolean isClickable) {
        if (isClickable) mAdVideoPanel.showAdvertLinkFrame();
        else mAdVideoPanel.hideAdvertLinkFrame();
    }

    /**
     * Returns the fraction of the ad played; for example, progress 15 of duration 60 gives 0.25.
     * With a zero duration, float division gives NaN for zero progress, which passes no threshold,
     * and Infinity otherwise, which passes every threshold.
     */
    private float getProgressPlaying(int duration, int progress) {
        return ((float) progress) / duration;
    }

    /**
     * These callbacks are required by the ad start. Skip and close both arrive as onSkipClicked,
     * and a click-through passes the URL together with the ad's close action.
     */
    public interface AdCallbacksListener extends VideoPanelPresenter.Callbacks {
        void onSkipClicked();

        void onClickThrough(String url, AdCloseEnum closeAction);
    }

    /**
     * Reports pause or resume to the ad only when the player is actually started or paused, and
     * does so before the base handling runs.
     */
    private class VideoPanelActionsListenerForAd extends VideoPanelPresenter.VideoPanelActionsListener {
        @Override
        public void onPauseClick() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mAd.adPaused();
            }
            super.onPauseClick();
        }

        @Override
        public void onPlayClick() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                mAd.adResumed();
            }
            super.onPlayClick();
        }
    }
}
