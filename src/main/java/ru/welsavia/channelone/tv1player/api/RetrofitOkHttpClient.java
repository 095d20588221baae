/*
 * Builds one shared Retrofit instance on top of an OkHttp client, with a disk response cache and
 * Gson parsing. The first getClient call decides the context and timeouts. Later calls return the
 * same object and ignore their arguments. The base URL set here is fixed, and the api interfaces
 * pass full addresses through @Url, which Retrofit uses in its place.
 */
package ru.welsavia.channelone.tv1player.api;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitOkHttpClient {
    /**
     * Gson reads and writes Date fields with this pattern: milliseconds and a numeric zone offset
     * such as +0300.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String STUB_URL = "https://example.com/";
    private static Retrofit retrofit = null;
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes is the most the response cache may hold on disk.
     */
    private static int MAX_CACHE_SIZE = 15 * 1024 * 1024;

    public static Retrofit getClient(Context context,
                                     long connectTimeout,
                                     long readTimeout) {
        if (retrofit == null) {
            OkHttpClient okHttpClient = createOkHttpClient(context, connectTimeout, readTimeout);
            retrofit = new Retrofit.Builder()
                    .baseUrl(STUB_URL)
                    .client(okHttpClient)
                    .addConverterFactory(createConverterFactory())
                    .build();
        }
        return retrofit;
    }

    private static Converter.Factory createConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create());
    }

    private static OkHttpClient createOkHttpClient(Context context,
                                                   long connectTimeout,
                                                   long readTimeout) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Both timeouts are in milliseconds, so 10000 means ten seconds.
        httpClient.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        httpClient.cache(createCache(context));
        // Listing HTTP/1.1 together with HTTP/2 lets OkHttp negotiate HTTP/2 with servers that
        // support it. OkHttp rejects a list like this one that lacks HTTP/1.1.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        protocols.add(Protocol.HTTP_2);
        httpClient.protocols(protocols);
        return httpClient.build();
    }

    private static Cache createCache(Context context) {
        // The cache lives in the app's cache directory, which Android may clear when storage runs
        // low.
        return new Cache(context.getCacheDir(), MAX_CACHE_SIZE);
    }
}
