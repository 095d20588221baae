/*
 * Keeps the Application the player runs in and, on init, sets up logging, the advertising string
 * and the MAC address string. init stores the application first, so getInstance returns it from
 * then on. Before init, getInstance falls back to ValvoroTVPlayerApplication's static instance,
 * which is null until that application's onCreate has run.
 */
package ru.welsavia.channelone.tv1player;

import android.app.Application;

import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.MacAddressHelper;

public class ValvoroSDK {
    private static Application instance;

    public static Application getInstance() {
        return instance != null ? instance : ValvoroTVPlayerApplication.getInstance();
    }

    public static void init(Application application) {
        instance = application;
        initLoggi(application);
        setUpAdvValue(application);
        setUpMacValue();
    }

    private static void initLoggi(Application application) {
        Loggi.setTag(application.getString(R.string.app_name));
        // Logging follows BuildConfig.DEBUG, which is Boolean.parseBoolean(null) and therefore
        // false, so it is switched off.
        Loggi.setIsEnabled(BuildConfig.DEBUG);
    }

    private static void setUpAdvValue(Application application) {
        AdvertisingIdHelper.getInstance().setupAdvertisingString(application.getApplicationContext());
    }

    private static void setUpMacValue() {
        MacAddressHelper.getInstance().setupMacAddressString();
    }
}
