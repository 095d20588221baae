/*
 * Receiver for the chosen live-stream data source and timezone, as OrbitInfoProvider reports them.
 */
package ru.welsavia.channelone.tv1player.api

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource

interface StreamDataCallback {
    fun collectStreamDataSource(liveStreamApiDataSource: LiveStreamApiDataSource)
    fun sendSelectedTimezone(timezone: String)
}
