package ru.welsavia.admodule.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.admodule.parse.Lpdid;
import ru.welsavia.admodule.parse.Vast;

/**
 * Ad requests; every call takes a full URL.
 */
public interface AdApi {

    @GET
    Call<Lpdid> getLpdid(@Url String url);

    @GET
    Call<Vast> getVast(@Url String url);
}
