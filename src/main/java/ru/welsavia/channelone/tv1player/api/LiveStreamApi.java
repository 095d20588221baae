/*
 * Retrofit interface with three GET calls: the stream list, a live-stream session and the
 * advertising for live streaming. Each call takes its full address through @Url rather than a
 * fixed path.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.model.AdvertStream;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession;

public interface LiveStreamApi {
    @GET
    Call<LiveStreamList> getStreamList(@Url String url);

    @GET
    Call<LiveStreamSession> getLiveStreamSession(@Url String url);

    @GET
    Call<AdvertStream> getAdvertisingForLiveStreaming(@Url String url);
}
