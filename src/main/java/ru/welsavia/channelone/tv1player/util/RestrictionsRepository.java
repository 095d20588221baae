/*
 * Fetches the restrictions schedule from a list of fallback URLs, with one blocking request per
 * call to the URL at actualIndex. A usable answer is returned as is. A null body, a null model
 * list or any exception is reported to the error listener, advances the index for the next call
 * and makes this call return null. A null or empty URL list also gives null, with no request.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.RestrictionsScheduleApi;
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener;
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult;

public class RestrictionsRepository {

    private RestrictionsScheduleApi restrictionsScheduleApi;
    private final List<String> mRestrictionsUrls;
    private SecondaryApiErrorListener secondaryApiErrorListener;
    private int actualIndex = 0;

    private RestrictionsRepository(Retrofit retrofit, List<String> restrictionsUrls, SecondaryApiErrorListener secondaryApiErrorListener) {
        restrictionsScheduleApi = retrofit.create(RestrictionsScheduleApi.class);
        mRestrictionsUrls = restrictionsUrls;
        this.secondaryApiErrorListener = secondaryApiErrorListener;
    }

    public static RestrictionsRepository createInstance(Retrofit retrofit, List<String> restrictionsUrls, SecondaryApiErrorListener secondaryApiErrorListener) {
        return new RestrictionsRepository(retrofit, restrictionsUrls, secondaryApiErrorListener);
    }

    public RestrictionsResult getRestrictionsResult() {
        if (mRestrictionsUrls != null && !mRestrictionsUrls.isEmpty()) {
            String url = mRestrictionsUrls.get(actualIndex);
            try {
                Response<RestrictionsResult> scheduleResponse = restrictionsScheduleApi.getRestrictionsSchedule(url).execute();
                RestrictionsResult result = scheduleResponse.body();
                // Only null is rejected here: a result with an empty model list still counts as
                // success, unlike the ad injection schedule, where empty triggers a switch.
                if (result != null
                        && result.getRestrictionApiModels() != null) {
                    return result;
                } else {
                    Loggi.d("RESTRICTION response is not correct. Switch to next");
                    secondaryApiErrorListener.onSecondaryApiError("RESTRICTION response is not correct. Switch to next", url);
                    switchActualIndex();
                }
            } catch (Exception e) {
                Loggi.e("RESTRICTIONS_API_ERROR: cant get restrictionApiModels schedule");
                secondaryApiErrorListener.onSecondaryApiError("RESTRICTIONS_API_ERROR: cant get restrictionApiModels schedule", url);
                switchActualIndex();
            }
        }
        return null;
    }

    private void switchActualIndex() {
        // Wraps around: with 2 URLs, index 0 goes to 1 and index 1 back to 0.
        boolean hasNextUrl = actualIndex < mRestrictionsUrls.size() - 1;
        if (hasNextUrl) {
            actualIndex++;
        } else actualIndex = 0;
    }
}
