/*
 * Plays one channel in a WebView. It reads the title and stream intent extras and shows the title.
 * A banner ad is loaded and shown only once it loads, and the stream URL opens in a
 * JavaScript-enabled WebView that stays hidden until a page finishes without a main-frame error.
 * Every onResume logs a Channel analytics event with the title. Back loads an interstitial and
 * then finishes the activity at once.
 */
package ru.lanvonix.android.tvonline.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ru.lanvonix.android.tvonline.App;
import ru.lanvonix.android.tvonline.R;
import ru.lanvonix.android.tvonline.utils.CustomWebClientChrome;

public class TVActivity extends BaseActivity {
    private WebView player;
    private TextView txtTitle;
    private ImageButton btnBack;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private String title;
    private String stream;
    /**
     * Shared by the WebView callbacks: onPageStarted sets it, a main-frame error clears it, and
     * onPageFinished reads it to decide whether to show the player.
     */
    private boolean isSuccessLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        title = getIntent().getStringExtra("title");
        stream = getIntent().getStringExtra("stream");
        mAdView = findViewById(R.id.adView);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitle = findViewById(R.id.title);
        // A missing title leaves the view's text as set in the layout.
        if (title != null) {
            txtTitle.setText(title);
        }
        initAd();
        initWebView();
    }

    private void initAd() {
        mAdView.loadAd(new AdRequest.Builder().build());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                // Only onAdLoaded has an effect; every other callback is empty, so the banner
                // stays as the layout sets it until an ad loads.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initWebView() {
        player = findViewById(R.id.player);
        // Hidden until onPageFinished reports a page that loaded without a main-frame error.
        player.setVisibility(View.GONE);
        player.setWebViewClient(getWebViewClient());
        player.setWebChromeClient(new CustomWebClientChrome(this));
        WebSettings webSettings = player.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        player.loadUrl(stream);
    }

    private WebViewClient getWebViewClient() {
        // Reset when the client is made and when a page starts; an error of the page itself keeps
        // the player hidden until the next page.
        isSuccessLoad = true;
        return new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors from subresources such as images or scripts are ignored; only a failure
                // of the page itself hides the player.
                if (!request.isForMainFrame()) {
                    return;
                }
                Toast.makeText(getBaseContext(), "Ошибка при загрузке", Toast.LENGTH_SHORT).show();
                player.setVisibility(View.GONE);
                isSuccessLoad = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each navigated URL in this same WebView and returns true, so links and
                // redirects stay in the player. The two overloads cover the String and
                // WebResourceRequest callback forms.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also runs after a failed load. Trace: an error sets the flag to
                // false and hides the player, this finish then skips showing it, and the next
                // onPageStarted sets the flag to true again.
                if (isSuccessLoad){
                    player.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isSuccessLoad = true;
            }
        };
    }

    private void sentAnalytics() {
        Bundle bundle = new Bundle();
        // String.valueOf turns a missing title into the text "null" instead of failing.
        bundle.putString("name_channel", String.valueOf(title));
        App.getInstance().getAnalytics().logEvent("Channel", bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from background, so one viewing can log
        // several events.
        sentAnalytics();
    }

    @Override
    public void onBackPressed() {
        // The interstitial is loaded on the application context, and super.onBackPressed finishes
        // the activity right away, so onAdLoaded shows the ad over the screen left behind.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // A new interstitial is created on every back press.
        mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                // Shown as soon as it loads.
                mInterstitialAd.show();
            }
        });
        super.onBackPressed();
    }
}
