package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for Google Mobile Ads' banner view: an empty view for layouts that loads no ad. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Kept but never called, unlike Google Mobile Ads, which reports each load's outcome to it.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** There is no ad service here: no ad loads. */
    public void loadAd(AdRequest adRequest) {
    }
}
