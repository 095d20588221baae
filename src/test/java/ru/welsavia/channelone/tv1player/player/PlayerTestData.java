/*
 * Builds the inputs that player tests need from the local server. loadConfiguration fetches a
 * remote config through the simple Retrofit client and loads it into a fresh PlayerConfiguration.
 * requestStreamInfo passes that configuration to a LiveStreamInfoProvider and blocks until its
 * listener delivers the result, so loadConfiguration has to run first.
 */
package ru.welsavia.channelone.tv1player.player;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider;
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi;
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;

/** The remote config and the stream info from the local server, taken as the fragment takes them. */
final class PlayerTestData {
    private PlayerTestData() {
    }

    static PlayerConfiguration loadConfiguration(String url) throws IOException {
        PlayerConfiguration configuration = PlayerConfiguration.createConfiguration();
        // Runs synchronously and goes straight through body(); if the server has no such file it
        // answers 404, body() is then null, and the chain throws NullPointerException instead of
        // returning a half-filled configuration.
        configuration.populateWithRemoteConfig(RetrofitSimpleClient.getClient()
                .create(PlayerConfigApi.class).getRemoteConfig(url).execute().body().getResult().getConfig());
        return configuration;
    }

    /** The stream info of the config's own (not an orbit's) URLs, with "cdn.example" as CDN domain. */
    static LiveStreamInfo requestStreamInfo(PlayerConfiguration configuration) throws InterruptedException {
        // The provider reports through the listener, which may run on another thread, so the
        // result is handed over in an AtomicReference and polled below.
        AtomicReference<LiveStreamInfo> result = new AtomicReference<>();
        new LiveStreamInfoProvider(RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(), 0, 0),
                LiveStreamApiDataSourceMapper.mapFromPlayerConfig(configuration), "cdn.example")
                .requestLiveStreamInfo(new LiveStreamInfoProvider.LiveStreamPlaylistListener() {
                    @Override
                    public void onError(ErrorCodeType errorType) {
                        // An error throws before onComplete, so the reference stays empty.
                        throw new AssertionError(errorType);
                    }

                    // These two callbacks are ignored; only onError and onComplete decide the
                    // result.
                    @Override
                    public void onSecondaryApiError(String message, String apiUrl) {
                    }

                    @Override
                    public void onAdsConfigFetchError(String url) {
                    }

                    @Override
                    public void onComplete(LiveStreamInfo liveStreamInfo) {
                        result.set(liveStreamInfo);
                    }
                });
        // Returns only once onComplete has stored a non-null stream info.
        SdkTestSupport.waitFor("the stream info", () -> result.get() != null);
        return result.get();
    }
}
