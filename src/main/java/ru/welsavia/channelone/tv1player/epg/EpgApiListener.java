package ru.welsavia.channelone.tv1player.epg;

public interface EpgApiListener {
    /**
     * Receives the failing action name and an error message when an EPG API call fails.
     */
    void onEpgApiError(String action, String message);
}
