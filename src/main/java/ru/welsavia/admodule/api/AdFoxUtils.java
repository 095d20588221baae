package ru.welsavia.admodule.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Random;

/**
 * The AdFox "lpdid" user id: its storage across runs and the URLs that fetch and carry it.
 */
public final class AdFoxUtils {

    private static final String PREFERENCES_NAME = "adfox";
    private static final String KEY_LPDID = "lpdid";
    private static final String PARAM_LPDID = "lpdid";
    /**
     * Random value that keeps the id request from being answered by a cache.
     */
    private static final String PARAM_RANDOM = "pr";

    /**
     * One shared instance; java.util.Random is thread-safe.
     */
    private static final Random RANDOM = new Random();

    private AdFoxUtils() {
    }

    /**
     * Null until an id has been stored.
     */
    public static String getLpdidFromStorage(Context context) {
        // Stored in the private preferences file "adfox".
        return preferences(context).getString(KEY_LPDID, null);
    }

    public static void putLpdidToStorage(Context context, String lpdid) {
        // apply writes to disk in the background, but a read right after in this process already
        // sees the value.
        preferences(context).edit().putString(KEY_LPDID, lpdid).apply();
    }

    /**
     * Adds the id as a query parameter, after any the URL already has.
     */
    public static String addLpdidToUrl(String url, String lpdid) {
        return addQueryParameter(url, PARAM_LPDID, lpdid);
    }

    public static String buildLpdidRequestUrl(String adfoxGetIdUrl) {
        // nextInt(MAX_VALUE) gives 0 to 2147483646, never negative, so the value never carries a
        // minus sign.
        return addQueryParameter(adfoxGetIdUrl, PARAM_RANDOM,
                Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE)));
    }

    private static String addQueryParameter(String url, String name, String value) {
        // The value is encoded and appended, so an existing parameter of that name stays; e.g.
        // ?a=1 becomes ?a=1&lpdid=x.
        return Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
