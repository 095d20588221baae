/*
 * Handles a web page's full-screen video as a WebChromeClient. onShowCustomView keeps the view and
 * callback and lays the view over the decor view at full size. onHideCustomView takes it off again
 * and notifies the callback. The decor view is cast to FrameLayout.
 */
package ru.lanvonix.android.tvonline.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows a page's full-screen video view over the whole activity and takes it down again when the
 * page leaves full screen.
 */
public class CustomWebClientChrome extends WebChromeClient {
    private final Activity activity;
    /**
     * Non-null only between a show and the matching hide.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    public CustomWebClientChrome(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown returns here, before the callback, which would then be null.
        if (customView == null) {
            return;
        }
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        // The view is removed first, then the WebView is told it is hidden, and then the callback
        // is dropped.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
