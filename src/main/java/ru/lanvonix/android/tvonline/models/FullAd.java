/*
 * Gson model of one splash ad entry. There is no constructor or setter, so values come only from
 * deserialising JSON, and any key absent there leaves its field null.
 */
package ru.lanvonix.android.tvonline.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One splash ad entry: image, title, two lines of text, the button's label and the link it opens.
 */
public class FullAd {

    @SerializedName("img")
    @Expose
    private String img;

    /**
     * The JSON key is "tittle", and the field and getter use the same spelling; the annotation,
     * not the field name, decides the key.
     */
    @SerializedName("tittle")
    @Expose
    private String tittle;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("text_sub")
    @Expose
    private String text_sub;

    @SerializedName("button")
    @Expose
    private String button;

    @SerializedName("url")
    @Expose
    private String url;

    public String getImg() {
        return img;
    }

    public String getTittle() {
        return tittle;
    }

    public String getText() {
        return text;
    }

    public String getText_sub() {
        return text_sub;
    }

    public String getButton() {
        return button;
    }

    public String getUrl() {
        return url;
    }
}
