/*
 * Gson model of the channel response. The JSON array under items maps to the list, which stays
 * null when that key is absent.
 */
package ru.lanvonix.android.tvonline.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemsTV {

    @SerializedName("items")
    @Expose
    private List<TVModel> list;

    public List<TVModel> getList() {
        return list;
    }

    public void setList(List<TVModel> list) {
        this.list = list;
    }
}
