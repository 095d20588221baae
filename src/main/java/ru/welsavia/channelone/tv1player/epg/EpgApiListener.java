package ru.welsavia.channelone.tv1player.epg;

public interface EpgApiListener {
    /**
     * Receives an error message and the EPG URL when an EPG API call fails.
     */
    void onEpgApiError(String message, String apiUrl);
}
