/*
 * Holds the player's settings in one mutable object that starts empty and is filled mostly by
 * populateWithRemoteConfig from a RemoteConfig. Package-private setters adjust the values that
 * population never touches, such as controls resources, TV mode, background colour, CDN domain and
 * logo visibility. populateWithRemoteConfig overwrites the remote-backed fields on each call, so a
 * setter value for one of those fields lasts only if it is set afterwards. The state flag starts
 * IN_PROGRESS and moves to COMPLETE only through setConfigurationComplete, which population does
 * not call. Getters return the stored lists themselves, so callers share them with this object.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.welsavia.channelone.tv1player.api.model.AdsSdkType;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.Orbit;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

public class PlayerConfiguration {

    /**
     * No default: it stays null until populateWithRemoteConfig or setSrcOrder supplies a list, and
     * it becomes null if the remote config has none.
     */
    private List<VideoType> srcOrder;
    /**
     * Stored exactly as the remote config gives it, with no fallback, so it may be null after
     * population.
     */
    private List<String> proxyTypeIpList;

    /**
     * Filled only when ad injections are enabled; otherwise it keeps its previous value, which is
     * null on a fresh object.
     */
    private List<String> adInjectionScheduleUrls;
    /**
     * apiUrls, apiAdUrls and hlsSessionUrls are replaced by an empty ArrayList when the remote
     * config has no list, so they are never null after population.
     */
    private List<String> apiUrls;
    private List<String> apiAdUrls;
    private List<String> hlsSessionUrls;

    private List<Orbit> orbits;

    private String restrictionsApiUrl;
    /**
     * Unlike the other URL lists, this one is copied without an empty-list fallback, so it can be
     * null after population.
     */
    private List<String> restrictionsApiUrls;
    private String restrictionsReplacementUrl;
    private long restrictionsRefreshPeriod;

    private String clientSelectedTimezone;
    private String defaultTimezone;
    private String apiUrl;
    private String epgUrl;
    private ApiFormat apiFormat;
    private String apiAdUrl;
    private String apiSecureUrl;
    private String hlsSessionUrl;
    private String adInjectionScheduleUrl;
    /**
     * Set only inside the ad-injection branch of population, so it stays 0 when injections are
     * off.
     */
    private int scheduleRefreshPeriod;
    private int connectTimeout;
    private int readTimeout;
    /**
     * Starts IN_PROGRESS and can only move forward to COMPLETE; no method resets it.
     */
    private ConfigurationState configurationState = ConfigurationState.IN_PROGRESS;
    private boolean isTvPlayer;

    private Tracking tracking;

    private AdsSdkType adsSdkType;

    private int pauseRollDelay;
    private int resLiveStreamControls;
    private int resAdControls;

    private String timezoneApiUrl;

    enum ConfigurationState {
        IN_PROGRESS, COMPLETE
    }

    private String userAgent;
    private String adfoxGetIdUrl;
    private String videoTitle;
    private int oneUrlMaxTries;
    private boolean autoPlaybackAfterResume;
    private boolean adSendCookies;
    private boolean usingAdInjections;
    private boolean isShowDebugInfo;
    private int backgroundColor;
    private String cdnDomain;
    /**
     * Milliseconds, converted from the remote config's seconds value.
     */
    private long midrollOnStartTimeout;

    /**
     * Defaults to true; populateWithRemoteConfig touches neither this nor
     * isCloseActivityWhenNegative, so only their setters change them.
     */
    private boolean isLogoVisible = true;

    private boolean isEnableTnsHeartbeatDuringAds;

    private boolean isCloseActivityWhenNegative = true;

    private int cacheTimeStream;

    /**
     * The only way to get an instance, since the constructor is private; the new object has every
     * remote-backed field unset.
     */
    static PlayerConfiguration createConfiguration() {
        return new PlayerConfiguration();
    }

    private PlayerConfiguration() { }

    ConfigurationState getConfigurationState() {
        return configurationState;
    }

    String getUserAgent() {
        return userAgent;
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    int getResLiveStreamControls() {
        return resLiveStreamControls;
    }

    void setResLiveStreamControls(int resId) {
        resLiveStreamControls = resId;
    }

    int getCacheTimeStream() {
        return cacheTimeStream;
    }

    int getResAdControls() {
        return resAdControls;
    }

    void setResAdControls(int resId) {
        resAdControls = resId;
    }

    String getVideoTitle() {
        return videoTitle;
    }

    void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    boolean isAutoPlaybackAfterResume() {
        return autoPlaybackAfterResume;
    }

    void setAutoPlaybackAfterResume(boolean autoPlaybackAfterResume) {
        this.autoPlaybackAfterResume = autoPlaybackAfterResume;
    }

    int getPauseRollDelay() {
        return pauseRollDelay;
    }

    void setPauseRollDelay(int pauseRollDelay) {
        this.pauseRollDelay = pauseRollDelay;
    }

    ApiFormat getApiFormat() {
        return apiFormat;
    }

    void setApiFormat(ApiFormat apiFormat) {
        this.apiFormat = apiFormat;
    }

    String getApiUrl() {
        return apiUrl;
    }

    void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    AdsSdkType getAdsSdkType() {
        return adsSdkType;
    }

    void setAdsSdkType(AdsSdkType adsSdkType) {
        this.adsSdkType = adsSdkType;
    }

    String getApiAdUrl() {
        return apiAdUrl;
    }

    public String getClientSelectedTimezone() {
        return clientSelectedTimezone;
    }

    void setClientSelectedTimezone(String timezone) {
        clientSelectedTimezone = timezone;
    }

    public String getDefaultTimezone() {
        return defaultTimezone;
    }

    public List<String> getApiUrls() {
        return apiUrls;
    }

    public List<String> getApiAdUrls() {
        return apiAdUrls;
    }

    public List<String> getHlsSessionUrls() {
        return hlsSessionUrls;
    }

    public List<String> getAdInjectionScheduleUrls() {
        return adInjectionScheduleUrls;
    }

    public List<String> getRestrictionsApiUrls() {
        return restrictionsApiUrls;
    }

    void setApiAdUrl(String apiAdUrl) {
        this.apiAdUrl = apiAdUrl;
    }

    String getApiSecureUrl() {
        return apiSecureUrl;
    }

    void setApiSecureUrl(String apiSecureUrl) {
        this.apiSecureUrl = apiSecureUrl;
    }

    String getHlsSessionUrl() {
        return hlsSessionUrl;
    }

    void setHlsSessionUrl(String hlsSessionUrl) {
        this.hlsSessionUrl = hlsSessionUrl;
    }

    boolean isUsingAdInjections() {
        return usingAdInjections;
    }

    void setUsingAdInjections(boolean usingAdInjections) {
        this.usingAdInjections = usingAdInjections;
    }

    String getAdInjectionScheduleUrl() {
        return adInjectionScheduleUrl;
    }

    void setAdInjectionScheduleUrl(String adInjectionScheduleUrl) {
        this.adInjectionScheduleUrl = adInjectionScheduleUrl;
    }

    int getScheduleRefreshPeriod() {
        return scheduleRefreshPeriod;
    }

    void setScheduleRefreshPeriod(int scheduleRefreshPeriod) {
        this.scheduleRefreshPeriod = scheduleRefreshPeriod;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }

    void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    boolean isAdSendCookies() {
        return adSendCookies;
    }

    void setAdSendCookies(boolean adSendCookies) {
        this.adSendCookies = adSendCookies;
    }

    String getAdfoxGetIdUrl() {
        return adfoxGetIdUrl;
    }

    void setAdfoxGetIdUrl(String adfoxGetIdUrl) {
        this.adfoxGetIdUrl = adfoxGetIdUrl;
    }

    boolean isShowDebugInfo() {
        return isShowDebugInfo;
    }

    Tracking getTracking() {
        return tracking;
    }

    List<VideoType> getSrcOrder() {
        return srcOrder;
    }

    int getOneUrlMaxTries() {
        return oneUrlMaxTries;
    }

    List<String> getProxyTypeIpList() {
        return proxyTypeIpList;
    }

    public String getRestrictionsApiUrl() {
        return restrictionsApiUrl;
    }

    public String getRestrictionsReplacementUrl() {
        return restrictionsReplacementUrl;
    }

    public long getRestrictionsRefreshPeriod() {
        return restrictionsRefreshPeriod;
    }

    void setSrcOrder(List<VideoType> srcOrder) {
        this.srcOrder = srcOrder;
    }

    void setOneUrlMaxTries(int oneUrlMaxTries) {
        this.oneUrlMaxTries = oneUrlMaxTries;
    }

    boolean isEnableTnsHeartbeatDuringAds() {
        return isEnableTnsHeartbeatDuringAds;
    }

    boolean isCloseActivityWhenNegative() {
        return isCloseActivityWhenNegative;
    }

    void setCloseActivityWhenNegative(boolean closeActivityWhenNegative) {
        isCloseActivityWhenNegative = closeActivityWhenNegative;
    }

    public String getTimezoneApiUrl() {
        return timezoneApiUrl;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public List<Orbit> getOrbits() {
        return orbits;
    }

    boolean isTvPlayer() {
        return isTvPlayer;
    }

    /**
     * Setter for isTvPlayer, despite its name.
     */
    void isTv(boolean isTv) {
        isTvPlayer = isTv;
    }

    /**
     * One-way transition; nothing in this class calls it, so population alone leaves the state
     * IN_PROGRESS.
     */
    void setConfigurationComplete() {
        configurationState = ConfigurationState.COMPLETE;
    }

    void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    void setMidrollOnStartTimeout(long midrollOnStartTimeout) {
        this.midrollOnStartTimeout = midrollOnStartTimeout;
    }

    long getMidrollOnStartTimeout() {
        return midrollOnStartTimeout;
    }

    void setCdnDomain(String cdnDomain) {
        this.cdnDomain = cdnDomain;
    }

    void setLogoVisible(boolean isVisible) {
        isLogoVisible = isVisible;
    }

    boolean isLogoVisible() {
        return isLogoVisible;
    }

    String getCdnDomain() {
        return cdnDomain;
    }

    /**
     * Copies values from remoteConfig into this object and applies the fallbacks shown: an empty
     * string for a null user agent or secure URL, an empty list for missing URL lists, defaults
     * for zero timeouts and a zero schedule period, and a default for a null cache time. A null
     * remoteConfig throws NullPointerException on the first line, before any field changes. Fields
     * such as videoTitle and apiUrl are overwritten even when the remote value is null.
     */
    void populateWithRemoteConfig(RemoteConfig remoteConfig) {
        userAgent = remoteConfig.getUserAgent() != null ? remoteConfig.getUserAgent() : "";

        adSendCookies = remoteConfig.isAdSendCookies();
        adfoxGetIdUrl = remoteConfig.getAdfoxGetIdUrl();

        orbits = remoteConfig.getOrbits();

        videoTitle = remoteConfig.getTitle();

        apiUrl = remoteConfig.getApiUrl();
        apiUrls = remoteConfig.getApiUrls() != null ? remoteConfig.getApiUrls() : new ArrayList<>();
        apiAdUrl = remoteConfig.getApiAdUrl();
        apiAdUrls = remoteConfig.getApiAdUrls() != null ? remoteConfig.getApiAdUrls() : new ArrayList<>();
        hlsSessionUrl = remoteConfig.getHlsSessionUrl();
        hlsSessionUrls = remoteConfig.getHlsSessionUrls() != null ? remoteConfig.getHlsSessionUrls() : new ArrayList<>();
        apiFormat = remoteConfig.getApiFormat();
        apiSecureUrl = remoteConfig.getApiSecureUrl() != null ? remoteConfig.getApiSecureUrl() : "";
        pauseRollDelay = remoteConfig.getPauseRollDelay();

        usingAdInjections = remoteConfig.isUsingAdInjections();
        // TimeUnit converts seconds to milliseconds, so a remote value of 30 is stored as 30000.
        midrollOnStartTimeout = TimeUnit.SECONDS.toMillis(remoteConfig.getMidrollOnStartTimeoutSec());

        // When ad injections are off, these three fields keep whatever they held before, so a
        // second call with the flag off keeps the earlier call's schedule URLs and period.
        if (usingAdInjections) {
            adInjectionScheduleUrl = remoteConfig.getAdInjectionScheduleUrl();
            adInjectionScheduleUrls =
                    remoteConfig.getAdInjectionScheduleUrls() != null ? remoteConfig.getAdInjectionScheduleUrls() : new ArrayList<>();

            // Zero counts as unset: a remote value of 0 gives DEFAULT_AD_SCHEDULE_REFRESH_PERIOD,
            // while any other value, including a negative one, is used as is.
            scheduleRefreshPeriod = remoteConfig.getScheduleRefreshPeriod() != 0 ? remoteConfig.getScheduleRefreshPeriod() :
                    DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD;
        }

        autoPlaybackAfterResume = remoteConfig.isAutoPlaybackAfterResume();

        // Both timeouts follow the same zero-means-unset rule: a remote 0 yields the default,
        // while 5000 is kept as 5000.
        connectTimeout = remoteConfig.getConnectTimeout() != 0 ? remoteConfig.getConnectTimeout() :
                DefaultValues.DEFAULT_CONNECT_TIMEOUT;
        readTimeout = remoteConfig.getReadTimeout() != 0 ? remoteConfig.getReadTimeout() :
                DefaultValues.DEFAULT_READ_TIMEOUT;

        isShowDebugInfo = remoteConfig.isShowDebugInfo();

        tracking = remoteConfig.getTracking();

        srcOrder = remoteConfig.getSrcOrder();

        // No fallback here: a remote 0 is stored as 0.
        oneUrlMaxTries = remoteConfig.getMaxTriesForOneUrl();

        restrictionsApiUrl = remoteConfig.getRestrictionsApiUrl();
        restrictionsApiUrls = remoteConfig.getRestrictionsApiUrls();
        restrictionsReplacementUrl = remoteConfig.getRestrictionsReplacementUrl();
        restrictionsRefreshPeriod = remoteConfig.getRestrictionsRefreshPeriod();

        proxyTypeIpList = remoteConfig.getProxyTypeIpList();

        // The getter returns a boxed value, so it is checked for null before unboxing; null gives
        // DEFAULT_STREAM_CACHE_MARK, while a remote 0 is kept.
        cacheTimeStream = remoteConfig.getCacheTimeStream() != null ? remoteConfig.getCacheTimeStream() :
                DefaultValues.DEFAULT_STREAM_CACHE_MARK;

        adsSdkType = remoteConfig.getAdsEngine();

        isEnableTnsHeartbeatDuringAds = remoteConfig.isEnableTnsHeartbeatDuringAds();

        timezoneApiUrl = remoteConfig.getTimeZoneApiUrl();
        defaultTimezone = remoteConfig.getDefaultTimezone();

        epgUrl = remoteConfig.getEpgUrl();
    }

}
