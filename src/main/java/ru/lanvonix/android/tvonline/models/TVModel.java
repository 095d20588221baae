package ru.lanvonix.android.tvonline.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One channel: name, logo URL, stream URL and whether the stream is a player SDK config (opened in
 * ValvoroActivity) or a page (opened in TVActivity).
 */
public class TVModel {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("stream")
    @Expose
    private String stream;

    /**
     * If the key is absent, Gson leaves this false, so such a channel opens in TVActivity.
     */
    @SerializedName("vetrina")
    @Expose
    private boolean vetrina;

    /**
     * A fixed channel; its stream is a player SDK config, so it plays in ValvoroActivity.
     */
    public TVModel(String name, String icon, String stream) {
        this.name = name;
        this.icon = icon;
        this.stream = stream;
        // Fixed channels built through this constructor are always vetrina.
        this.vetrina = true;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getStream() {
        return stream;
    }

    public boolean isVetrina() {
        return vetrina;
    }
}
