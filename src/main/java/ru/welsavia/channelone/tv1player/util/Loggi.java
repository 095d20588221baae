/*
 * Static wrapper over android.util.Log that drops every message unless logging has been switched
 * on with setIsEnabled; the flag starts false. Each level has overloads with and without a
 * sub-tag, and w and e also take a Throwable. Without a sub-tag, messages go under the shared tag.
 * With one, the tag becomes the shared tag, a slash and the sub-tag, so after setTag("Player") a
 * call d("Net", "x") logs under "Player/Net".
 */
package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

public class Loggi {
    /**
     * volatile so a change made on one thread is seen by log calls on other threads.
     */
    private volatile static boolean sIsEnabled;
    private volatile static String sTag = "Loggi";

    private Loggi() {}

    public static boolean isEnabled() {
        return sIsEnabled;
    }

    public static void setIsEnabled(boolean isEnabled) {
        Loggi.sIsEnabled = isEnabled;
    }

    public static void setTag(String tag) {
        Loggi.sTag = tag;
    }

    private static String getTag() {
        return sTag;
    }

    private static String getTag(String tag) {
        return sTag + "/" + tag;
    }


    public static void v(String message) {
        if (isEnabled()) {
            Log.v(getTag(), message);
        }
    }

    public static void v(String tag, String message) {
        if (isEnabled()) {
            Log.v(getTag(tag), message);
        }
    }


    public static void d(String message) {
        if (isEnabled()) {
            Log.d(getTag(), message);
        }
    }

    public static void d(String tag, String message) {
        if (isEnabled()) {
            Log.d(getTag(tag), message);
        }
    }


    public static void i(String message) {
        if (isEnabled()) {
            Log.i(getTag(), message);
        }
    }

    public static void i(String tag, String message) {
        if (isEnabled()) {
            Log.i(getTag(tag), message);
        }
    }


    public static void w(String message) {
        if (isEnabled()) {
            Log.w(getTag(), message);
        }
    }

    public static void w(String tag, String message) {
        if (isEnabled()) {
            Log.w(getTag(tag), message);
        }
    }

    /**
     * Java picks this over w(String, String) when the second argument is a Throwable, so
     * w("GET_MAC_ERROR", e) logs "GET_MAC_ERROR" as the message under the shared tag.
     */
    public static void w(String msg, Throwable tr) {
        if (isEnabled()) {
            Log.w(getTag(), msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            Log.w(getTag(tag), msg, tr);
        }
    }


    public static void e(String message) {
        if (isEnabled()) {
            Log.e(getTag(), message);
        }
    }

    public static void e(String tag, String message) {
        if (isEnabled()) {
            Log.e(getTag(tag), message);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (isEnabled()) {
            Log.e(getTag(), msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            Log.e(getTag(tag), msg, tr);
        }
    }
}
