package ru.welsavia.channelone.tv1player;

import androidx.multidex.MultiDexApplication;

/**
 * Application entry point that starts the SDK as soon as the process creates it.
 */
public class ValvoroTVPlayerApplication extends MultiDexApplication {


    private static ValvoroTVPlayerApplication INSTANCE;

    public static ValvoroTVPlayerApplication getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before ValvoroSDK.init so getInstance already returns this object during
        // initialisation.
        INSTANCE = this;
        ValvoroSDK.init(this);
    }
}
