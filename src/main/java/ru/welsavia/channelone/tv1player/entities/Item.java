/*
 * Groups what is needed to play one video: an id, a title, the media source, a poster and four
 * lists of ad URLs for pre-, post-, mid- and pause-rolls. The ad lists are stored as passed in,
 * not copied. Every field can be replaced through its setter. getMediaURL is a shortcut to the
 * video URL held by the media source.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.List;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/**
 * Bean class with information about Video Item.
 */
public class Item {
    private int id;
    private String title;
    private SourceInfo mediaData;
    private String poster;
    private List<String> prerollURL;
    private List<String> postrollURL;
    private List<String> midrollURL;
    private List<String> pauseRollURL;

    /**
     * No argument is checked, so null lists or a null media source are kept as they are.
     */
    public Item(int id, String title, SourceInfo mediaData, String poster, List<String> prerollURL,
                List<String> postrollURL, List<String> midrollURL, List<String> pauseRollURL) {
        this.id = id;
        this.title = title;
        this.mediaData = mediaData;
        this.poster = poster;
        // Only the references are stored, so later changes to these lists by the caller also show
        // up through the getters.
        this.prerollURL = prerollURL;
        this.postrollURL = postrollURL;
        this.midrollURL = midrollURL;
        this.pauseRollURL = pauseRollURL;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SourceInfo getMediaData() {
        return mediaData;
    }

    public void setMediaData(SourceInfo mediaData) {
        this.mediaData = mediaData;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public List<String> getPrerollURL() {
        return prerollURL;
    }

    public void setPrerollURL(List<String> prerollURL) {
        this.prerollURL = prerollURL;
    }

    public List<String> getPostrollURL() {
        return postrollURL;
    }

    public void setPostrollURL(List<String> postrollURL) {
        this.postrollURL = postrollURL;
    }

    public List<String> getMidrollURL() {
        return midrollURL;
    }

    public void setMidrollURL(List<String> midrollURL) {
        this.midrollURL = midrollURL;
    }

    public List<String> getPauseRollURL() {
        return pauseRollURL;
    }

    public void setPauseRollURL(List<String> pauseRollURL) {
        this.pauseRollURL = pauseRollURL;
    }

    /**
     * Reads the URL from the current media source on every call; if mediaData is null this throws
     * NullPointerException.
     */
    public String getMediaURL(){
        return this.mediaData.getVideoUrl();
    }
}
