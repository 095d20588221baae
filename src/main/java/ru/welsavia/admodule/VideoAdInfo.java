/*
 * Holds one linear video ad built from VAST, and merges the parts of a wrapper chain through
 * append. Times of -1 and null or empty ids, texts, URLs and sources count as unset, and are
 * filled from the appended part. The control and clickable flags always take the appended part's
 * value. Trackings accumulate across parts. The wrapped URL advances along the chain until a part
 * without one ends it. AdManager reads trackings by type through getTrackingsByType.
 */
package ru.welsavia.admodule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.admodule.parse.WrappableAdInfo;
import ru.welsavia.admodule.tracking.Tracking;

public class VideoAdInfo extends WrappableAdInfo {

    private String mId;
    private List<AdSource> mAddSources;
    private int mStartTime, mSkipTime, mCloseTime;
    private String mLinkText;
    private String mClickThroughUrl;
    private int mVideoDuration;
    private Set<Tracking> mTrackings;
    private String mWrappedUrl;
    private AdCloseEnum mCloseAct;
    private boolean mAdControlsAllowed;
    private boolean mIsClickable;

    public VideoAdInfo(
            String id,
            List<AdSource> addSources,
            int startTime,
            int skipTime,
            String clickThroughUrl,
            int videoDuration,
            Set<Tracking> trackings,
            String wrappedUrl,
            int closeTime,
            boolean adControlsAllowed,
            String linkText,
            boolean isClickable,
            AdCloseEnum closeAct) {
        mId = id;
        mCloseAct = closeAct;
        mAddSources = addSources;
        mIsClickable = isClickable;
        mSkipTime = skipTime;
        mStartTime = startTime;
        mLinkText = linkText;
        mClickThroughUrl = clickThroughUrl;
        mVideoDuration = videoDuration;
        mTrackings = trackings;
        mWrappedUrl = wrappedUrl;
        mCloseTime = closeTime;
        mAdControlsAllowed = adControlsAllowed;
    }

    /**
     * Merges the next, inner part of a wrapper chain into this one; any other AdInfo type is
     * rejected with IllegalArgumentException.
     */
    @Override
    protected void append(Ad.AdInfo info) throws IllegalArgumentException {
        if (!(info instanceof VideoAdInfo)) {
            throw new IllegalArgumentException("Can't deal with types other than VideoAdInfo!");
        }
        VideoAdInfo infoToAppend = (VideoAdInfo) info;
        if (mId == null || mId.isEmpty()) {
            mId = infoToAppend.getId();
        }
        // Unlike the fields around it, these flags are overwritten, so the innermost part's values
        // win.
        mAdControlsAllowed = infoToAppend.isAdControlsAllowed();
        if (mLinkText == null)
            mLinkText = infoToAppend.getLinkText();

        mIsClickable = infoToAppend.isClickable();

        if (mCloseAct == null)
            mCloseAct = infoToAppend.getCloseAct();

        // -1 marks an unset time, so only the first part that sets a value keeps it.
        if (mStartTime == -1)
            mStartTime = infoToAppend.getStartTime();
        if (mSkipTime == -1)
            mSkipTime = infoToAppend.getSkipTime();
        if (mCloseTime == -1)
            mCloseTime = infoToAppend.getCloseTime();
        if (mVideoDuration == -1)
            mVideoDuration = infoToAppend.getVideoDuration();
        if (mClickThroughUrl == null || mClickThroughUrl.isEmpty())
            mClickThroughUrl = infoToAppend.getClickThroughUrl();

        if (mAddSources == null || mAddSources.isEmpty()) {
            mAddSources = infoToAppend.getAddSources();
        }

        // Trackings from every part are gathered, so outer wrapper trackings fire too. mTrackings
        // must be a non-null, mutable set, and duplicates are dropped as the set's element
        // equality decides.
        mTrackings.addAll(infoToAppend.getTrackings());

        // Example: wrapper A points to B, and appending inline B gives a null wrapped URL, so
        // isWrapper turns false and the chain ends.
        if (isWrapper()) {
            mWrappedUrl = infoToAppend.getWrappedUrl();
        }
    }

    @Override
    protected boolean isWrapper() {
        return mWrappedUrl != null;
    }

    @Override
    protected String getWrappedUrl() {
        return mWrappedUrl;
    }

    @Override
    public int getType() {
        return TYPE_LINEAR_VIDEO;
    }

    public List<AdSource> getAddSources() {
        return mAddSources;
    }

    public AdCloseEnum getCloseAct() {
        return mCloseAct;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getSkipTime() {
        return mSkipTime;
    }

    public String getLinkText() {
        return mLinkText;
    }

    public int getCloseTime() {
        return mCloseTime;
    }

    public String getClickThroughUrl() {
        return mClickThroughUrl;
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    Set<Tracking> getTrackings() {
        return mTrackings;
    }

    public String getId() {
        return mId;
    }

    public boolean isAdControlsAllowed() {
        return mAdControlsAllowed;
    }

    /**
     * Builds a new list on each call, with an exact, case-sensitive match on the type string. It
     * is empty when none match, and its order follows the set's iteration.
     */
    public List<Tracking> getTrackingsByType(String trackingType) {
        List<Tracking> trackings = new ArrayList<>();
        for (Tracking tracking : mTrackings) {
            if (tracking.getType().equals(trackingType)) {
                trackings.add(tracking);
            }
        }
        return trackings;
    }

    @Override
    public String toString() {
        return "VideoAdInfo {" +
                "\n" + "mVideoUrl='" + mAddSources + '\'' +
                ", \nmStartTime=" + mStartTime +
                ", \nmSkipTime=" + mSkipTime +
                ", \nmCloseTime=" + mCloseTime +
                ", \nmLinkText=" + mLinkText +
                ", \nmClickThroughUrl='" + mClickThroughUrl + '\'' +
                ", \nmVideoDuration=" + mVideoDuration +
                ", \nmTrackings=" + mTrackings +
                ", \nmWrappedUrl='" + mWrappedUrl +
                ", \nmAdControlsAllowed'" + mAdControlsAllowed +
                ", \nisClickable'" + isClickable() +
                "\n}";
    }
}
