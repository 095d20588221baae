package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' full-screen ad: it loads and shows nothing. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** There is no ad service here: no ad loads. */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Does nothing, unlike Google Mobile Ads, which displays a loaded ad.
     */
    public void show() {
    }
}
