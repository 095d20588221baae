/*
 * Answers device form questions from the SDK's context: tablet from the is_tablet boolean
 * resource, and TV when the device reports no touchscreen feature.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.pm.PackageManager;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class DeviceChecker {

    public static boolean isTablet() {
        return ValvoroSDK.getInstance().getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isTv() {
        return !ValvoroSDK.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

}
