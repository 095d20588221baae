/*
 * Describes one playlist entry: an id, a title, plain, download, MPEG-DASH and DRM-protected
 * MPEG-DASH video URLs, and four ad-roll URL lists. It also holds a table name, a web URL, a saved
 * playback position, a duration and a poster. It is Serializable so it can be passed or stored as
 * a whole. Of the URLs, only the plain, DASH and DRM DASH ones can be changed after construction.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.io.Serializable;
import java.util.List;

import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * Default serialization writes every field, so it works only if the stored PlaybackPosition object
 * and list objects are serializable themselves.
 */
public class PlayListItem implements Serializable {

    private int mVideoId;
    private String title;
    private String mVideoUrl;
    private String mVideoDownloadUrl;
    private String mVideoMpegDashUrl;
    private String mVideoMpegDashDrmUrl;
    private List<String> mPreRollUrl;
    private List<String> mPostRollUrl;
    private List<String> mPauseRollUrl;
    private List<String> mMidRollUrl;
    private String mTableName;
    private String mWebUrl;
    private PlaybackPosition playbackPosition;
    private int duration;
    private String poster;

    /**
     * Leaves duration at 0 and poster at null; the download URL is the sixth argument, after the
     * two DASH URLs, so swapping string arguments by position is easy to miss.
     */
    public PlayListItem(int videoId, String title, String url, String urlMpegDash, String urlMpegDashDrm, String downloadUrl,
                        List<String> preRollUrls, List<String> postRollUrls, List<String> pauseRollUrl, List<String> midRollUrl, String tableName,
                        String webUrl, PlaybackPosition playbackPosition) {
        mVideoId = videoId;
        this.title = title;
        mVideoUrl = url;
        mVideoDownloadUrl = downloadUrl;
        mVideoMpegDashUrl = urlMpegDash;
        mVideoMpegDashDrmUrl = urlMpegDashDrm;
        mPreRollUrl = preRollUrls;
        mPostRollUrl = postRollUrls;
        mPauseRollUrl = pauseRollUrl;
        mMidRollUrl = midRollUrl;
        mTableName = tableName;
        mWebUrl = webUrl;
        this.playbackPosition = playbackPosition;
    }

    /**
     * Same argument order as the shorter constructor, plus a duration and a poster at the end.
     */
    public PlayListItem(int videoId, String title, String url, String urlMpegDash, String urlMpegDashDrm, String downloadUrl,
                        List<String> preRollUrls, List<String> postRollUrls, List<String> pauseRollUrl, List<String> midRollUrl, String tableName,
                        String webUrl, PlaybackPosition playbackPosition, int duration, String poster) {
        mVideoId = videoId;
        this.title = title;
        mVideoUrl = url;
        mVideoDownloadUrl = downloadUrl;
        mVideoMpegDashUrl = urlMpegDash;
        mVideoMpegDashDrmUrl = urlMpegDashDrm;
        mPreRollUrl = preRollUrls;
        mPostRollUrl = postRollUrls;
        mPauseRollUrl = pauseRollUrl;
        mMidRollUrl = midRollUrl;
        mTableName = tableName;
        mWebUrl = webUrl;
        this.playbackPosition = playbackPosition;
        // Duration is a plain int with no unit conversion or range check here.
        this.duration = duration;
        this.poster = poster;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    @Override
    public String toString() {
        // The download URL, pause- and mid-roll lists, duration and poster are not included in
        // this text.
        return "PlaylistItem={\nvideoId=" + mVideoId + ",\ntitle=" + title +
                ",\nurl=" + mVideoUrl + ",\nmpegDashUrl=" + mVideoMpegDashUrl + ",\nmpegDashDrmUrl=" + mVideoMpegDashDrmUrl  +
                ",\npreroll=" + mPreRollUrl + ",\npostroll=" + mPostRollUrl +
                ",\ntableName=" + mTableName + ",\nmWebUrl=" + mWebUrl + ",\nplaybackPosition=" + playbackPosition + "}";
    }

    // Getters

    public PlaybackPosition getPlaybackPosition() {
        // Returns the stored object itself, so changes made through it change this item's saved
        // position.
        return playbackPosition;
    }

    public int getmVideoId() {
        return mVideoId;
    }

    public String getTitle() {
        return title;
    }

    public String getmTableName() {
        return mTableName;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public String getmVideoDownloadUrl() {
        return mVideoDownloadUrl;
    }

    /**
     * The ad getters return the lists given to the constructor, not copies.
     */
    public List<String> getmPreRollUrl() {
        return mPreRollUrl;
    }

    public List<String> getmPostRollUrl() {
        return mPostRollUrl;
    }

    public List<String> getmPauseRollUrl() {
        return mPauseRollUrl;
    }

    public List<String> getmMidRollUrl() {
        return mMidRollUrl;
    }

    /**
     * Changing a URL here does not touch the other URL fields; each format keeps its own value.
     */
    public void setmVideoUrl(String url) {
        this.mVideoUrl = url;
    }

    public void setmVideoMpegDashUrl(String url) {
        this.mVideoMpegDashUrl = url;
    }

    public String getmWebUrl() {
        return mWebUrl;
    }

    public String getmVideoMpegDashUrl() {
        return mVideoMpegDashUrl;
    }

    public String getmVideoMpegDashDrmUrl() {
        return mVideoMpegDashDrmUrl;
    }

    public void setmVideoMpegDashDrmUrl(String mVideoMpegDashDrmUrl) {
        this.mVideoMpegDashDrmUrl = mVideoMpegDashDrmUrl;
    }
}
