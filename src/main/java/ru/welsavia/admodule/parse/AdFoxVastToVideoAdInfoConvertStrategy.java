/*
 * Converts a parsed VAST ad into a VideoAdInfo for playback. convert first resets the per-ad
 * fields with initialize. It then runs one shared routine over the inLine element and afterwards
 * over the wrapper element; each run adds tracking URLs, applies AdFox extensions and reads the
 * first creative's linear part. Because the wrapper runs last, its scalar values overwrite the
 * inline ones, while trackings and sources from both runs accumulate. Results live in instance
 * fields until convert packs them into the VideoAdInfo, so one instance holds one ad's state at a
 * time.
 */
package ru.welsavia.admodule.parse;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;

public class AdFoxVastToVideoAdInfoConvertStrategy implements VastAdConverter.ConvertStrategy<VideoAdInfo> {

    private static final String TAG = "ConvertStrategy";

    private static final String VIDEO_MP4 = "video/mp4";
    /**
     * Marks a time that is absent or could not be parsed; it is the default for start, skip, close
     * and duration, and convertPeriodToMillis returns it on failure.
     */
    public static final int EMPTY_TIME_STATE = -1;

    private List<AdSource> mAddSources;
    private int mVideoDuration;
    private AdCloseEnum mCloseAct;
    private String mLinkText;
    private boolean mIsClickable;
    private int mSkipTime;
    private int mStartTime;
    private String mClickThroughUrl;
    /**
     * Collects impression, error, click and allowed event trackings from both the inline and
     * wrapper passes.
     */
    private Set<Tracking> mTrackings;
    private String mAdId;
    private int mCloseTime;
    private boolean advertControlsAllowed;

    private String mWrappedUri;

    /**
     * Resets every field except mAdId.
     */
    private void initialize() {
        mAddSources = new ArrayList<>();
        mCloseAct = AdCloseEnum.PAUSE;
        mLinkText = "";
        mIsClickable = true;
        mSkipTime = EMPTY_TIME_STATE;
        mStartTime = EMPTY_TIME_STATE;
        mClickThroughUrl = null;
        mVideoDuration = EMPTY_TIME_STATE;
        mCloseTime = EMPTY_TIME_STATE;
        mTrackings = new HashSet<>();
        mWrappedUri = null;
        advertControlsAllowed = true;
    }

    @Override
    public VideoAdInfo convert(Vast.Ad ad) {
        // Resetting first keeps an earlier call's sources, trackings and times out of this result.
        initialize();
        if (ad != null) {
            mAdId = ad.id;
            if (ad.inLine != null) {
                processCommonPartForInlineAndWrapper(ad.inLine);
            }

            if (ad.wrapper != null) {
                processCommonPartForInlineAndWrapper(ad.wrapper);
                // Only the wrapper pass sets mWrappedUri, so an inline-only ad returns null here.
                mWrappedUri = ad.wrapper.VASTAdTagUri;
            }
        }

        // When ad is null, the result carries the defaults from initialize and whatever id an
        // earlier call left in mAdId.
        return new VideoAdInfo(mAdId, mAddSources, mStartTime, mSkipTime,
                mClickThroughUrl, mVideoDuration, mTrackings,
                mWrappedUri, mCloseTime, advertControlsAllowed,
                mLinkText, mIsClickable, mCloseAct);
    }

    /**
     * Shared by the inline and wrapper passes; it only adds to the collections but overwrites
     * scalar fields, so a wrapper with a linear creative and no parseable duration resets
     * mVideoDuration to EMPTY_TIME_STATE.
     */
    private void processCommonPartForInlineAndWrapper(Vast.Ad.BaseAdElement baseAdElement) {
        insertImpressionsToTrackings(baseAdElement.impressions);

        insertErrorToTrackings(baseAdElement.error);

        //parse Extension
        processExtensions(baseAdElement.extensions);

        //parse creatives
        if (baseAdElement.creatives != null && !baseAdElement.creatives.isEmpty()) {
            // Only the first creative is read; any later creatives in the list are ignored.
            Vast.Ad.Creative creative = baseAdElement.creatives.get(0);

            if (creative != null && creative.linear != null) {
                Vast.Ad.Creative.Linear linear = creative.linear;
                mVideoDuration = convertPeriodToMillis(linear.duration);
                insertTrackingEventsToTrackings(linear.trackingEvents);
                processVideoClicks(linear.videoClicks);
                processMediaFiles(linear.mediaFiles);
            }
        }
    }

    private void processVideoClicks(Vast.Ad.Creative.Linear.VideoClicks videoClicks) {
        if (videoClicks != null) {
            // An empty click-through leaves any URL set by an earlier pass in place.
            if (!TextUtils.isEmpty(videoClicks.clickThrough)) {
                mClickThroughUrl = videoClicks.clickThrough;
            }

            List<Vast.Ad.Creative.Linear.ClickTracking> clickTrackings = videoClicks.clickTrackings;
            if (clickTrackings != null && !clickTrackings.isEmpty()) {
                insertAdClicksToTracking(clickTrackings);
            }
        }
    }

    /**
     * Keeps only files whose type equals "video/mp4" exactly and whose trimmed URL is non-empty;
     * the bitrate string goes to AdSource for parsing.
     */
    private void processMediaFiles(List<Vast.Ad.Creative.Linear.MediaFile> mediaFiles) {
        if (mediaFiles != null) {
            for (Vast.Ad.Creative.Linear.MediaFile mediaFile : mediaFiles) {
                String url = mediaFile.url.trim();
                if (mediaFile.type.equals(VIDEO_MP4) && !TextUtils.isEmpty(url)) {
                    mAddSources.add(new AdSource(url, mediaFile.bitrate));
                } else {
                    Log.w(TAG, "Media url is not of the " + VIDEO_MP4 + " type ( " +
                            mediaFile.type + "). Looking for another one");
                }
            }
        }
        Log.w(TAG, "No media file for playback.");
    }

    private void insertTrackingEventsToTrackings(List<Vast.Ad.Tracking> inlineTrackings) {
        boolean trackingsAvailable = inlineTrackings != null;

        if (trackingsAvailable) {

            for (Vast.Ad.Tracking tracking : inlineTrackings) {
                // Unlike impressions and click trackings, linear tracking events are kept only
                // when AdFoxTrackingType.isAllowed accepts the event name and the URL is
                // non-empty.
                if (tracking != null
                        && AdFoxTrackingType.isAllowed(tracking.event)
                        && !TextUtils.isEmpty(tracking.url)) {
                    mTrackings.add(new Tracking(tracking.event, tracking.url));
                }
            }
        }
    }

    /**
     * Each extension is tested against every instanceof branch in turn; when one kind repeats, the
     * last one in the list wins for scalar fields, while tracking extensions each add entries.
     */
    private void processExtensions(List<Vast.Ad.Extension> extensions) {
        if (extensions != null) {
            for (Vast.Ad.Extension extension : extensions) {
                if (extension instanceof AdFoxCloseActExtension) {
                    mCloseAct = ((AdFoxCloseActExtension) extension).closeAct;
                }

                if (extension instanceof AdFoxLinkTextExtension) {
                    mLinkText = ((AdFoxLinkTextExtension) extension).linkTxt;
                }

                if (extension instanceof AdFoxLinkClickableExtension) {
                    mIsClickable = convertToBoolean(((AdFoxLinkClickableExtension) extension)
                            .isClickable);
                }

                if (extension instanceof AdFoxStartTimeExtension) {
                    mStartTime = convertPeriodToMillis(((AdFoxStartTimeExtension) extension)
                            .startTime);
                }

                if (extension instanceof AdFoxSkipTimeExtension) {
                    mSkipTime = convertPeriodToMillis(((AdFoxSkipTimeExtension) extension)
                            .skipTime);
                }

                if (extension instanceof AdFoxCloseTimeExtension) {
                    mCloseTime = convertPeriodToMillis(((AdFoxCloseTimeExtension) extension)
                            .closeTime);
                }

                if (extension instanceof AdFoxControlsVisibilityExtension) {
                    // Any value other than VISIBLE, such as INVISIBLE or 2, disables the advert
                    // controls.
                    advertControlsAllowed = (((AdFoxControlsVisibilityExtension) extension)
                            .controlsVisibility == AdFoxControlsVisibilityExtension.VISIBLE);
                }

                if (extension instanceof AdFoxCustomTrackingExtension) {
                    insertExtensionCustomTrackingsToTrackings((AdFoxCustomTrackingExtension)
                            extension);
                }

                if (extension instanceof AdFoxSkipAdEventExtension) {
                    // Wraps the skip URL as a tracking with event "skipAd", so it passes through
                    // the same isAllowed and empty-URL filter as custom trackings.
                    Vast.Ad.Tracking tracking = new Vast.Ad.Tracking(
                            AdFoxExtensionConverter.EXTENSION_TYPE_SKIP_ADD_TRACKING,
                            ((AdFoxSkipAdEventExtension) extension).skipAd);

                    List<Vast.Ad.Tracking> skipEvent = new ArrayList<>(1);
                    skipEvent.add(tracking);
                    insertExtensionCustomTrackingsToTrackings(
                            new AdFoxCustomTrackingExtension(skipEvent));
                }

                if (extension instanceof AdFoxAdClickEventExtension) {
                    // Same as the skip case, with the event name "addClick".
                    Vast.Ad.Tracking tracking = new Vast.Ad.Tracking(
                            AdFoxExtensionConverter.EXTENSION_TYPE_CLICK_ADD_TRACKING,
                            ((AdFoxAdClickEventExtension) extension).addClick);

                    List<Vast.Ad.Tracking> clickEvent = new ArrayList<>(1);
                    clickEvent.add(tracking);
                    insertExtensionCustomTrackingsToTrackings(
                            new AdFoxCustomTrackingExtension(clickEvent));
                }
            }
        }
    }

    /**
     * Applies the same filter as linear tracking events: the entry must be non-null, have an
     * allowed event name and have a non-empty URL.
     */
    private void insertExtensionCustomTrackingsToTrackings(AdFoxCustomTrackingExtension
                                                                   extension) {
        for (Vast.Ad.Tracking tracking : extension.customTrackings) {
            if (tracking != null && AdFoxTrackingType.isAllowed(tracking.event)
                    && !TextUtils.isEmpty(tracking.url)) {
                mTrackings.add(new Tracking(tracking.event, tracking.url));
            }
        }
    }

    /**
     * Only the exact string "1" counts as clickable; "true", " 1" or null give false, overriding
     * the true default.
     */
    private boolean convertToBoolean(String isClickable) {
        return isClickable != null && isClickable.equals("1");
    }

    /**
     * Parses "hh:mm:ss", "mm:ss" or "ss" from the right into milliseconds. Example: "01:02:03"
     * gives (3 + 2*60 + 1*3600)*1000 = 3723000. Only the last three fields count; fractional
     * seconds such as "03.500" give their milliseconds.
     */
    private int convertPeriodToMillis(String period) {
        if (period == null) {
            return EMPTY_TIME_STATE;
        }

        try {
            period = period.trim();
            String[] split = period.split(":");
            // 1000 turns seconds into milliseconds; each field further left multiplies by another
            // 60.
            int coeficient = 1000;//in millis
            int result = 0;
            int startIndex = split.length - 1;
            // At most three fields are read from the right, so "1:00:00:05" counts only "00:00:05"
            // and gives 5000.
            for (int i = startIndex; i > startIndex - 3 && i >= 0; i--) {
                // Example: "4:05.5" gives 5.5*1*1000 = 5500 plus 4*60*1000 = 240000, for a total
                // of 245500.
                result += (int) Math.round(Double.parseDouble(split[i]) * Math.pow(60, startIndex - i) * coeficient);
            }
            return result;
        } catch (Exception e) {
            return EMPTY_TIME_STATE;
        }
    }

    /**
     * The error URL is stored under the ERROR type without the isAllowed filter.
     */
    private void insertErrorToTrackings(String fullUrl) {
        if (!TextUtils.isEmpty(fullUrl)) {
            mTrackings.add(new Tracking(AdFoxTrackingType.ERROR.toString(), fullUrl));
        }
    }

    private void insertImpressionsToTrackings(List<Vast.Ad.Impression> impressions) {
        if (impressions != null) {
            for (Vast.Ad.Impression impression : impressions) {
                if (impression != null && !TextUtils.isEmpty(impression.url)) {
                    mTrackings.add(new Tracking(AdFoxTrackingType.IMPRESSION.toString(), impression.url));
                }
            }
        }
    }

    /**
     * The caller passes only a non-null, non-empty list; each non-empty URL is stored as
     * CLICK_TRACKING.
     */
    private void insertAdClicksToTracking(List<Vast.Ad.Creative.Linear.ClickTracking> adClicks) {

        for (Vast.Ad.Creative.Linear.ClickTracking click : adClicks) {
            if (click != null && !TextUtils.isEmpty(click.url)) {
                mTrackings.add(new Tracking(AdFoxTrackingType.CLICK_TRACKING.toString(), click.url));
            }
        }
    }
}
