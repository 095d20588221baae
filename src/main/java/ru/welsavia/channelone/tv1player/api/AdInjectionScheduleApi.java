/*
 * Retrofit interface that fetches the ad-injection schedule with a GET; @Url takes the full
 * address at call time in place of the client's base URL.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.model.AdInjectSchedule;

public interface AdInjectionScheduleApi {
    @GET
    Call<AdInjectSchedule> getAdInjectionSchedule(@Url String url);
}
