package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.net.ConnectivityManager;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class ConnectionCheckUtils {

    /**
     * Wi-Fi takes priority over mobile and is looked up first. If the network lookup throws, for
     * example when a network type is missing and getNetworkInfo returns null, the result so far is
     * kept, so a device without a mobile radio still reports its Wi-Fi.
     */
    public static String checkConnection() {
        boolean mobileConnect = false;
        boolean wifiConnect = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) ValvoroSDK.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                wifiConnect = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
                mobileConnect = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            } catch (Exception e) {
                Loggi.e("Check connection error: ", e);
            }
        }

        if (wifiConnect)
            return Connections.WIFI.toString();
        else if (mobileConnect)
            return Connections.CELL.toString();
        else
            return Connections.UNKNOWN.toString();
    }

    /**
     * toString gives the lower-case label that is reported, not the enum constant name.
     */
    public enum Connections {
        WIFI("wifi"),
        CELL("cell"),
        UNKNOWN("unknown");

        private final String name;

        Connections(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
