/*
 * Fetches the ad injection schedule from a list of fallback URLs, one URL per call. getSchedule
 * makes a blocking request to the current URL and returns its injections. On an error or an empty
 * answer it reports to the error listener, moves to the next URL for the following call and
 * returns an empty list. The URL index is the only state kept between calls.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi;
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener;
import ru.welsavia.channelone.tv1player.api.model.AdInjectSchedule;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;

public class AdvertInjectionsRepository {
    private AdInjectionScheduleApi adInjectionScheduleApi;
    private final List<String> mScheduleUrls;
    private SecondaryApiErrorListener secondaryApiErrorListener;
    /**
     * Index into mScheduleUrls of the URL the next getSchedule call uses; only switchActualIndex
     * changes it, after a failure.
     */
    private int actualIndex = 0;

    private AdvertInjectionsRepository(Retrofit retrofit, List<String> scheduleUrls, SecondaryApiErrorListener secondaryApiErrorListener) {
        adInjectionScheduleApi = retrofit.create(AdInjectionScheduleApi.class);
        this.mScheduleUrls = scheduleUrls;
        this.secondaryApiErrorListener = secondaryApiErrorListener;
    }

    public static AdvertInjectionsRepository createInstance(Retrofit retrofit, List<String> scheduleUrls, SecondaryApiErrorListener secondaryApiErrorListener) {
        return new AdvertInjectionsRepository(retrofit, scheduleUrls, secondaryApiErrorListener);
    }

    public List<AdInjection> getSchedule() {
        if (mScheduleUrls == null || mScheduleUrls.isEmpty()) {
            return new ArrayList<>(0);
        } else {
            String url = mScheduleUrls.get(actualIndex);
            try {
                // execute runs the request synchronously, so the caller's thread blocks until the
                // response arrives or the call throws.
                Response<AdInjectSchedule> result = adInjectionScheduleApi.getAdInjectionSchedule(url).execute();
                AdInjectSchedule schedule = result.body();

                // A null body, a null list and an empty list all count as failure, so an empty
                // schedule makes the next call try another URL.
                if (schedule != null
                        && schedule.getAdInjections() != null
                        && !schedule.getAdInjections().isEmpty())
                    return schedule.getAdInjections();
                else {
                    secondaryApiErrorListener.onSecondaryApiError("AD_INJECTION_SCHEDULE response is not correct. Switch to next", url);
                    Loggi.d("AD_INJECTION_SCHEDULE response is not correct. Switch to next");
                    switchActualIndex();
                }
            } catch (Exception e) {
                Loggi.w("Cant get ad inject schedule");
                secondaryApiErrorListener.onSecondaryApiError("Cant get ad inject schedule", url);
                switchActualIndex();
            }
            // Reached only after a failure. With URLs [a, b] and a failing, the index moves to 1
            // and this call still returns empty, while the next call asks b.
            return new ArrayList<>(0);
        }
    }

    /**
     * Moves round-robin through the URLs: with 3 URLs the index goes 0, 1, 2, 0.
     */
    private void switchActualIndex() {
        boolean hasNextUrl = actualIndex < mScheduleUrls.size() - 1;
        if (hasNextUrl) {
            actualIndex++;
        } else actualIndex = 0;
    }
}
