/*
 * Tracks one ad's playback lifecycle with a state pattern: Ad keeps a placement type, a URL,
 * optional info and a current AdState, and forwards every AdTrackingInterface callback to that
 * state. An ad begins in AdNoState. onLoaded moves it to AdLoadedState, start moves it to
 * AdPlayingState, and pause and resume swap between playing and AdPausedState. Error, close, skip,
 * completion or a closing click-through end in AdClosedState. Each state reports events to the
 * shared AdManager and replaces itself through setState, and base AdState ignores every event a
 * subclass does not override.
 */
package ru.welsavia.admodule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.welsavia.admodule.tracking.AdFoxTrackingType;

/**
 * Instances come only from newEmptyAd; info is attached later with setInfo, and mState is replaced
 * as events arrive rather than changed field by field from outside.
 */
@SuppressWarnings("WeakerAccess")
public class Ad implements AdTrackingInterface {
    private static final String TAG = "Ad";
    private static final boolean LOCAL_LOG = false;
    /**
     * Placement codes passed as placementType; toString maps each to a label and any other value
     * to "Undefined type".
     */
    public static final int AD_PLACEMENT_TYPE_PREROLL = 881;
    public static final int AD_PLACEMENT_TYPE_POSTROLL = 882;
    public static final int AD_PLACEMENT_TYPE_PAUSEROLL = 883;
    public static final int AD_PLACEMENT_TYPE_MIDROLL = 884;

    private final int mPlacementType;
    private final String mUrl;
    /**
     * Null until setInfo is called; hasAdInfo checks this before the click-through handling reads
     * it.
     */
    private AdInfo mInfo;
    /**
     * Never null: set to AdNoState in the constructor and afterwards only replaced by a new state
     * object.
     */
    private AdState mState;
    private AdManager mManager;

    /**
     * The position only builds the log tag, for example position 2 gives "Ad-2", and every later
     * state inherits that tag.
     */
    private Ad(int placementType, String url, AdManager manager, int position) {
        mPlacementType = placementType;
        mUrl = url;
        mManager = manager;
        mState = new AdNoState("Ad-" + position);
    }

    static Ad newEmptyAd(int placementType, String url, AdManager manager, int position) {
        return new Ad(placementType, url, manager, position);
    }

    public int getPlacementType() {
        return mPlacementType;
    }

    public String getUrl() {
        return mUrl;
    }

    public AdInfo getInfo() {
        return mInfo;
    }

    /**
     * Returns this so the call can be chained after newEmptyAd.
     */
    Ad setInfo(AdInfo info) {
        mInfo = info;
        return this;
    }

    public boolean hasAdInfo() {
        return mInfo != null;
    }

    @Override
    public String toString() {
        // For example, a pre-roll with URL u yields "Pre-roll: u".
        String prefix;
        switch (mPlacementType) {
            case AD_PLACEMENT_TYPE_PREROLL:
                prefix = "Pre-roll";
                break;
            case AD_PLACEMENT_TYPE_POSTROLL:
                prefix = "Post-roll";
                break;
            case AD_PLACEMENT_TYPE_PAUSEROLL:
                prefix = "Pause-roll";
                break;
            case AD_PLACEMENT_TYPE_MIDROLL:
                prefix = "Middleroll-roll";
                break;
            default:
                prefix = "Undefined type";
        }
        return prefix + ": " + mUrl;
    }

    /**
     * Sends the load and impression events in that order, then enters the loaded state under the
     * same log tag; the current state is not checked, so a second call sends both events again.
     */
    void onLoaded() {
        mManager.track(this, AdFoxTrackingType.ON_VAST_LOAD.toString());
        mManager.track(this, AdFoxTrackingType.IMPRESSION.toString());
        mState = new Ad.AdLoadedState(this, mState.mAdTagForLog);
    }

    public interface AdInfo {
        int TYPE_NO_BANNER = -1;
        int TYPE_LINEAR_VIDEO = 991;

        @Type int getType();

        @Retention(RetentionPolicy.SOURCE)
        @interface Type {
        }
    }

    /**
     * Each callback here only forwards to the current state, which decides whether to track,
     * change state or ignore the event.
     */
    @Override
    public void adStarted() {
        mState.adStarted();
    }

    @Override
    public void adPaused() {
        mState.adPaused();
    }

    @Override
    public void adResumed() {
        mState.adResumed();
    }

    @Override
    public void adMuted() {
        mState.adMuted();
    }

    @Override
    public void adUnmuted() {
        mState.adUnmuted();
    }

    @Override
    public void adClosed() {
        mState.adClosed();
    }

    @Override
    public void adSkipped() {
        mState.adSkipped();
    }

    @Override
    public void adClickedThrough(boolean byUser) {
        mState.adClickedThrough(byUser);
    }

    @Override
    public void adPlayError() {
        mState.adPlayError();
    }

    @Override
    public void adFirstQuartilePlayed() {
        mState.adFirstQuartilePlayed();
    }

    @Override
    public void adMidpointPlayed() {
        mState.adMidpointPlayed();
    }

    @Override
    public void adThirdQuartilePlayed() {
        mState.adThirdQuartilePlayed();
    }

    @Override
    public void adCompleted() {
        mState.adCompleted();
    }

    /**
     * Called by states to replace themselves; the new state must be built before this call because
     * its constructor copies progress and volume from the outgoing mState.
     */
    void setState(AdState state) {
        mState = state;
    }

    private AdManager getManager() {
        return mManager;
    }

    /**
     * Initial state: it has no Ad, so only the base no-op handlers apply and it carries no
     * progress or volume forward.
     */
    private static class AdNoState extends AdState {
        AdNoState(String adTagForLog) {
            super(null,  adTagForLog);
        }
    }

    /**
     * Each event defaults to a no-op log call; subclasses override just the events valid in their
     * phase, and the on* helpers hold transitions shared by several states.
     */
    private abstract static class AdState implements AdTrackingInterface {
        private static final boolean LOCAL_LOG = false;

        /**
         * Null in AdNoState and AdClosedState; the on* helpers dereference it, and only states
         * built with an Ad call them.
         */
        final Ad mAd;
        final String mAdTagForLog;
        /**
         * Progress through the quartile chain; it advances one step at a time in AdPlayingState
         * and is copied into each new state.
         */
        PlayedPart mPlayedPart = PlayedPart.NONE;
        Volume mVolume = Volume.UNMUTED;

        AdState(Ad ad, String adTagForLog) {
            mAd = ad;
            mAdTagForLog = adTagForLog;
            // Playback progress and volume are copied from the outgoing state so that a pause and
            // resume cycle does not reset the quartile chain or the mute state and send the same
            // events again. Null-Ad states carry nothing over.
            if(ad != null  && ad.mState.mPlayedPart != PlayedPart.NONE) {
                mPlayedPart = ad.mState.mPlayedPart; //to prevent double fire quartile events
            }
            if (ad != null) {
                mVolume = ad.mState.mVolume;
            }
        }

        @Override
        public void adStarted() {
            logUnsupportedActionCall("start");
        }

        @Override
        public void adPaused() {
            logUnsupportedActionCall("pause");
        }

        @Override
        public void adResumed() {
            logUnsupportedActionCall("resume");
        }

        @Override
        public void adMuted() {
            logUnsupportedActionCall("mute");
        }

        @Override
        public void adUnmuted() {
            logUnsupportedActionCall("unmute");
        }

        @Override
        public void adClosed() {
            logUnsupportedActionCall("close");
        }

        @Override
        public void adSkipped() {
            logUnsupportedActionCall("skip");
        }

        @Override
        public void adClickedThrough(boolean byUser) {
            logUnsupportedActionCall("click through");
        }

        @Override
        public void adPlayError() {
            logUnsupportedActionCall("report error of");
        }

        @Override
        public void adFirstQuartilePlayed() {
            logUnsupportedActionCall("report first quartile of");
        }

        @Override
        public void adMidpointPlayed() {
            logUnsupportedActionCall("report midpoint of");
        }

        @Override
        public void adThirdQuartilePlayed() {
            logUnsupportedActionCall("report third quartile of");
        }

        @Override
        public void adCompleted() {
            logUnsupportedActionCall("report complete of");
        }

        /**
         * Reports the error to the manager, then closes; no tracking event is sent.
         */
        void onAdPlayError() {
            logAction("Ad play error");
            mAd.getManager().onAdError(mAd);
            mAd.setState(new AdClosedState(mAdTagForLog));
        }

        /**
         * Only an actual change sends tracking, so repeated mute calls produce a single MUTE
         * event.
         */
        void onAdMuted() {
            if (mVolume == Volume.UNMUTED) {
                mVolume = Volume.MUTED;
                logAction("Ad muted");
                mAd.getManager().track(mAd, AdFoxTrackingType.MUTE.toString());
            }
        }

        void onAdUnmuted() {
            if (mVolume == Volume.MUTED) {
                mVolume = Volume.UNMUTED;
                logAction("Ad unmuted");
                mAd.getManager().track(mAd, AdFoxTrackingType.UNMUTE.toString());
            }
        }

        /**
         * Unlike close in the loaded state, this tracks CLOSE and asks the manager to load the
         * next ad.
         */
        void onAdClosed() {
            logAction("Ad closed");
            mAd.getManager().trackCloseAndLoadNextAd(mAd, AdFoxTrackingType.CLOSE.toString());
            mAd.setState(new AdClosedState(mAdTagForLog));
        }

        /**
         * Click tracking always happens, but the ad closes only when its info is a VideoAdInfo
         * whose close act is YES; with any other close act or without video info the current state
         * stays.
         */
        void onAdClickedThrough(boolean byUser) {
            logAction("Ad clicked through");
            mAd.getManager().trackAdClickAndTryLoadNextAd(byUser);
            if (mAd.hasAdInfo() && mAd.getInfo() instanceof VideoAdInfo &&
                    ((VideoAdInfo) mAd.getInfo()).getCloseAct().equals(AdCloseEnum.YES)) {
                mAd.setState(new AdClosedState(mAdTagForLog));
            }
        }

        void onAdSkipped() {
            logAction("Ad skipped");
            mAd.getManager().trackCloseAndLoadNextAd(mAd, AdFoxTrackingType.SKIP_ADD.toString());
            mAd.setState(new AdClosedState(mAdTagForLog));
        }

        // Logging is disabled in this build.
        private void logUnsupportedActionCall(String action) {
        }

        // Logging is disabled in this build.
        void logAction(String message) {
        }

        /**
         * Order matters: each quartile handler advances only from the value directly before its
         * own.
         */
        enum PlayedPart {
            NONE,
            FIRST_QUARTILE,
            MIDDLE,
            THIRD_QUARTILE,
            ALL
        }

        enum Volume {
            UNMUTED,
            MUTED
        }
    }

    /**
     * Reached only through onLoaded; start, error and close are handled here and every other event
     * is ignored.
     */
    private static class AdLoadedState extends AdState {
        AdLoadedState(Ad ad, String adTagForLog) {
            super(ad, adTagForLog);
            logAction("Ad loaded");
        }

        /**
         * CREATIVE_VIEW is tracked before START, then playback begins with progress and volume
         * taken from this state.
         */
        @Override
        public void adStarted() {
            logAction("Ad started");
            mAd.getManager().track(mAd, AdFoxTrackingType.CREATIVE_VIEW.toString());
            mAd.getManager().track(mAd, AdFoxTrackingType.START.toString());
            mAd.setState(new AdPlayingState(mAd, mAdTagForLog));
        }

        @Override
        public void adPlayError() {
            onAdPlayError();
        }

        /**
         * Closes without any tracking or next-ad request, unlike close while playing or paused.
         */
        @Override
        public void adClosed() {
            mAd.setState(new AdClosedState(mAdTagForLog));
        }
    }

    /**
     * Handles every event except resume.
     */
    private static class AdPlayingState extends AdState {
        AdPlayingState(Ad ad, String adTagForLog) {
            super(ad, adTagForLog);
        }

        @Override
        public void adPaused() {
            logAction("Ad paused");
            mAd.getManager().track(mAd, AdFoxTrackingType.PAUSE.toString());
            mAd.setState(new AdPausedState(mAd, mAdTagForLog));
        }

        @Override
        public void adPlayError() {
            onAdPlayError();
        }

        @Override
        public void adMuted() {
            onAdMuted();
        }

        @Override
        public void adUnmuted() {
            onAdUnmuted();
        }

        @Override
        public void adClosed() {
            onAdClosed();
        }

        @Override
        public void adSkipped() {
            onAdSkipped();
        }

        @Override
        public void adClickedThrough(boolean byUser) {
            onAdClickedThrough(byUser);
        }

        /**
         * Example: first quartile, midpoint, then first quartile again sends FIRST_QUARTILE and
         * MIDPOINT once each, because the repeat finds mPlayedPart at MIDDLE.
         */
        @Override
        public void adFirstQuartilePlayed() {
            if (mPlayedPart == PlayedPart.NONE) {
                mPlayedPart = PlayedPart.FIRST_QUARTILE;
                logAction("Ad first quartile played");
                mAd.getManager().track(mAd, AdFoxTrackingType.FIRST_QUARTILE.toString());
            }
        }

        /**
         * A midpoint arriving before the first quartile is dropped and not replayed later, which
         * also blocks the third quartile and completion.
         */
        @Override
        public void adMidpointPlayed() {
            if (mPlayedPart == PlayedPart.FIRST_QUARTILE) {
                mPlayedPart = PlayedPart.MIDDLE;
                logAction("Ad midpoint played");
                mAd.getManager().track(mAd, AdFoxTrackingType.MIDPOINT.toString());
            }
        }

        @Override
        public void adThirdQuartilePlayed() {
            if (mPlayedPart == PlayedPart.MIDDLE) {
                mPlayedPart = PlayedPart.THIRD_QUARTILE;
                logAction("Ad third quartile played");
                mAd.getManager().track(mAd, AdFoxTrackingType.THIRD_QUARTILE.toString());
            }
        }

        /**
         * Completion counts only after the third quartile; it then tracks COMPLETE with a next-ad
         * load and closes, while a complete event from any earlier step is ignored.
         */
        @Override
        public void adCompleted() {
            if (mPlayedPart == PlayedPart.THIRD_QUARTILE) {
                mPlayedPart = PlayedPart.ALL;
                logAction("Ad completed");
                mAd.getManager().trackCloseAndLoadNextAd(mAd, AdFoxTrackingType.COMPLETE.toString());
                mAd.setState(new AdClosedState(mAdTagForLog));
            }        }
    }

    /**
     * Terminal state: built without an Ad, so every event falls to the no-op defaults; it is
     * package-visible, unlike the other states.
     */
    static class AdClosedState extends AdState {
        AdClosedState(String adTagForLog) {
            super(null, adTagForLog);
        }
    }

    /**
     * Quartile and completion events are ignored while paused, so progress can only advance after
     * a resume.
     */
    private static class AdPausedState extends AdState {
        AdPausedState(Ad ad, String adTagForLog) {
           super(ad, adTagForLog);
        }

        /**
         * RESUME is tracked, then a new playing state takes over progress and volume from this
         * one.
         */
        @Override
        public void adResumed() {
            logAction("Ad resumed");
            mAd.getManager().track(mAd, AdFoxTrackingType.RESUME.toString());
            mAd.setState(new AdPlayingState(mAd, mAdTagForLog));
        }


        @Override
        public void adMuted() {
            onAdMuted();
        }

        @Override
        public void adUnmuted() {
            onAdUnmuted();
        }

        @Override
        public void adClosed() {
            onAdClosed();
        }

        @Override
        public void adSkipped() {
            onAdSkipped();
        }

        @Override
        public void adClickedThrough(boolean byUser) {
            onAdClickedThrough(byUser);
        }
    }
}
