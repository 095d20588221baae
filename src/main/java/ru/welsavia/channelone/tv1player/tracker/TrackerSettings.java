/*
 * Keeps one persistent tracker user id. The first getUserId call stores a random UUID string in a
 * private preferences file, and later calls read that same value back.
 */
package ru.welsavia.channelone.tv1player.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class TrackerSettings {

    private static final String SHARED_PREFERENCES_NAME = "tracker_sp_name";

    private static final String KEY_USER_ID = "ts_key_user_id";

    private TrackerSettings() {}

    public static String getUserId() {
        SharedPreferences preferences = getSharedPreferences(ValvoroSDK.getInstance());
        if (!preferences.contains(KEY_USER_ID))
            preferences.edit().putString(KEY_USER_ID, getUUID()).apply();
        return preferences.getString(KEY_USER_ID, "");
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
