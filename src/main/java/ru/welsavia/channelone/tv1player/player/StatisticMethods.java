/*
 * Declares the playback metrics an implementer reports, such as video id, bitrate, bandwidth,
 * stream URL and the current CDN. It also declares three calls that clear the stored CDN error,
 * CDN switch and buffering data.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Cdn;

public interface StatisticMethods {

    int getVideoId();

    int getTimeFromStartWatching();

    int getBitrate();

    void clearCdnErrors();

    void clearCdnSwitches();

    void clearBuffering();

    int getSummaryWatchTime();

    String getSteamUrl();

    long getCurrentBandwidth();

    Cdn getCurrentCdn();

    List<Cdn> getCdnList();

    String getPlayingVideoFormat();
}
