package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' listener of an ad's life; no ad is ever loaded, so none is called. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
