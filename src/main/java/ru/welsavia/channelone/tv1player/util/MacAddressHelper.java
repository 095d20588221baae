/*
 * Holds a MAC address string in a lazily created, double-checked singleton, starting from a fixed
 * default value. GetMacTask looks in the background for the network interface named wlan0 and
 * formats its hardware address as lowercase hex with no separators. Its result replaces the stored
 * value on the main thread.
 */
package ru.welsavia.channelone.tv1player.util;

import android.os.AsyncTask;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacAddressHelper {

    private final static String CONSTANT_MAC_DEF = "020000000000";

    private static volatile MacAddressHelper instance;

    private String mac = CONSTANT_MAC_DEF;

    public static MacAddressHelper getInstance() {
        if (instance == null) {
            synchronized (MacAddressHelper.class) {
                if (instance == null) {
                    instance = new MacAddressHelper();
                }
            }
        }
        return instance;
    }

    public String getMacAddress() {
        return mac;
    }

    public void setupMacAddressString() {
        if (mac == null) {
            GetMacTask getMacTask = new GetMacTask();
            getMacTask.execute();
        }
    }

    private class GetMacTask extends AsyncTask<String, Integer, String> {

        GetMacTask() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {

                    if (!intf.getName().equalsIgnoreCase("wlan0"))
                        continue;
                    byte[] macBytes = intf.getHardwareAddress();
                    if (macBytes == null) {
                        // An interface without a hardware address yields an empty string, not the
                        // default.
                        return "";
                    }
                    StringBuilder macHex = new StringBuilder();
                    for (byte b : macBytes) {
                        // b & 0xFF turns the signed byte into 0..255, so -1 becomes "ff" rather
                        // than "ffffffff".
                        String hexString = Integer.toHexString(b & 0xFF);

                        // Pads each byte to two digits, so bytes 0x0A and 0xFF give "0a" and "ff".
                        macHex.append(hexString.length() > 1 ? hexString : "0" + hexString);
                    }
                    return macHex.toString();
                }
            } catch (Exception e) {
                Loggi.w("GET_MAC_ERROR", e);
            }
            // Reached when no interface is named wlan0 or the lookup throws.
            return CONSTANT_MAC_DEF;
        }

        @Override
        protected void onPostExecute(String mac) {
            MacAddressHelper.this.mac = mac;
        }
    }
}
