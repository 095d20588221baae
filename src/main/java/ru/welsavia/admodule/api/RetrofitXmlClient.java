package ru.welsavia.admodule.api;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.CookieJar;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import ru.welsavia.admodule.parse.AdFoxExtensionConverter;
import ru.welsavia.admodule.parse.Vast;

/**
 * Retrofit for the ad and tracking requests: bodies are read by Simple XML with the AdFox
 * extension converter, and every request carries the given user agent.
 */
public final class RetrofitXmlClient {

    /**
     * Required by Retrofit only: every call passes its full URL through @Url.
     */
    private static final String BASE_URL = "http://localhost/";

    /**
     * Cookies shared by the clients that send them, kept for the life of the process.
     */
    private static final CookieJar COOKIE_JAR =
            new JavaNetCookieJar(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

    private RetrofitXmlClient() {
    }

    public static Retrofit getClient(Context context, boolean sendCookies, String userAgent) {
        // Each call builds a new OkHttpClient; header() replaces any User-Agent the request
        // already has.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("User-Agent", userAgent)
                        .build()));
        // Without this, OkHttp's default jar keeps and sends no cookies.
        if (sendCookies) {
            // All clients built with cookies share one jar, so a cookie set by one request reaches
            // the others.
            httpClient.cookieJar(COOKIE_JAR);
        }
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(SimpleXmlConverterFactory.create(
                        Vast.newSerializer(AdFoxExtensionConverter.class)))
                .build();
    }
}
