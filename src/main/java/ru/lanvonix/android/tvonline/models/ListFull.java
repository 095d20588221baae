/*
 * Gson model for the second endpoint that maps the items array to FullAd entries; it has only a
 * getter.
 */
package ru.lanvonix.android.tvonline.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListFull {

    @SerializedName("items")
    @Expose
    private List<FullAd> list;

    public List<FullAd> getList() {
        return list;
    }
}
