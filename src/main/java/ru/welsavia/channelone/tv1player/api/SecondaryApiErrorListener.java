/*
 * Callback for reporting a failed secondary API call, with an error message and the URL that
 * failed.
 */
package ru.welsavia.channelone.tv1player.api;

public interface SecondaryApiErrorListener {
    void onSecondaryApiError(String message, String apiUrl);
}
