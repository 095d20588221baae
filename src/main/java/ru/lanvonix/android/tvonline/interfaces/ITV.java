/*
 * Retrofit GET endpoints resolved against the base URL; each Call runs only when the caller
 * executes or enqueues it.
 */
package ru.lanvonix.android.tvonline.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.lanvonix.android.tvonline.models.ItemsTV;
import ru.lanvonix.android.tvonline.models.ListFull;

public interface ITV {
    @GET("channelsandroid.php")
    Call<ItemsTV> getAll();

    @GET("showtw.php")
    Call<ListFull> getFull();
}
