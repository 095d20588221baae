/*
 * Holds one playback source URL together with per-source counters for buffering, quality switches
 * and errors, a bandwidth value and an active flag. Callers bump the counters with the increment
 * methods and reset each one on its own with the matching clear method. The CDN name is read
 * lazily from the URL's "cdn" query parameter the first time getCdn is called. It is then cached
 * until setUrl replaces the URL.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.HashMap;
import java.util.Map;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

public class Cdn {
    private String url;
    private String cdn;
    private boolean isActive;
    private int bufferingCount;
    private int switchCount;
    private long bandwidth;
    private int errorCounter;

    public Cdn(){
        this.url="";
        this.cdn="";
        this.isActive=false;
        this.bufferingCount=0;
        this.switchCount=0;
        this.bandwidth=0;
        this.errorCounter=0;
    }

    public Cdn(String url) {
        this.url = url;
        this.cdn="";
        this.isActive=false;
        this.bufferingCount=0;
        this.switchCount=0;
        this.bandwidth=0;
        this.errorCounter=0;
    }

    /**
     * The source's video URL is copied once here, so later changes to the SourceInfo are not seen;
     * a null mediaSource throws NullPointerException.
     */
    public Cdn(SourceInfo mediaSource) {
        this.url = mediaSource.getVideoUrl();
        this.cdn="";
        this.isActive=false;
        this.bufferingCount=0;
        this.switchCount=0;
        this.bandwidth=0;
        this.errorCounter=0;
    }

    public void setUrl(String url) {
        this.url = url;
        // Clearing the cached name makes the next getCdn call parse the new URL instead of
        // returning the old source's CDN.
        this.cdn = "";
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    public String getUrl() {
        return url;
    }

    public int getBufferingCount() {
        return bufferingCount;
    }

    public int getSwitchCount() {
        return switchCount;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public int getErrorCounter() {
        return errorCounter;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void incrementSwitch(){
        this.switchCount++;
    }

    public void incrementError(){
        this.errorCounter++;
    }

    public void incrementBuffering(){
        this.bufferingCount++;
    }

    public String getCdn(){
        // An empty string means "not parsed yet", so a URL with no cdn parameter, or with an empty
        // one, is parsed again on every call.
        if (cdn.isEmpty()) cdn = parseCdnFromUrl(this.url);

        return cdn;
    }

    private String parseCdnFromUrl(String url){
        String cdn = "";

        if (url==null || url.isEmpty()) return cdn;

        String[] split = url.split("\\?");

        if(split.length>1) {
            String[] split2 = split[1].split("&");

            Map<String, String> map = new HashMap<>();

            for (String string : split2) {
                // A value that itself contains "=" keeps only the part before its next "=", and a
                // repeated key keeps its last value.
                String[] pair = string.split("=");
                // query parameters without a value are skipped
                if (pair.length < 2) continue;
                map.put(pair[0], pair[1].replace("http://", "").replace("https://", ""));
            }

            if(map.containsKey("cdn"))  cdn =  map.get("cdn");
        }

        return cdn;
    }

    public void clearBuffering(){
        this.bufferingCount = 0;
    }

    public void clearError(){
        this.errorCounter = 0;
    }

    public void clearSwitcher(){
        this.switchCount = 0;
    }
}
