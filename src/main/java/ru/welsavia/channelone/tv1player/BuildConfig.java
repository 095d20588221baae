package ru.welsavia.channelone.tv1player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    @Deprecated
    public static final String APPLICATION_ID = "ru.welsavia.channelone.tv1player";
    public static final String LIBRARY_PACKAGE_NAME = "ru.welsavia.channelone.tv1player";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 37;
    public static final String VERSION_NAME = "4.2.1";
    public static final String SDK_VERSION = "4.2.1";
    public static final String CHANNEL_ONE_TRACKER_NAME = "tv1mobile/android";
    public static final String API_URL_HLS_SESSION = "http://stream.example/";
}
