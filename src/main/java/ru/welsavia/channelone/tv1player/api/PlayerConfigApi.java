/*
 * Retrofit interface that GETs the remote player config from an address given by the caller,
 * parsing the JSON body as a JSON-RPC result that wraps a Config of RemoteConfig.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;

public interface PlayerConfigApi {
    @GET
    Call<JsonRpcResult<Config<RemoteConfig>>> getRemoteConfig(@Url String url);
}
