/*
 * Plays one channel in a full window, with a banner ad, a title and buttons for back and full
 * screen. onCreate hides the system bars. initGUI then binds the views and listeners, and only
 * after that does initParameters load the banner, show the title and, for a non-empty stream, put
 * a player fragment into the container. Those two steps share the view fields, so their order
 * matters. The full-screen button switches the content area between a stored height and the whole
 * screen. Each resume logs an analytics event with the title, and back requests an interstitial ad
 * before closing.
 */
package ru.lanvonix.android.tvonline.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.lanvonix.android.tvonline.App;
import ru.lanvonix.android.tvonline.R;

public class ValvoroActivity extends BaseActivity {
    private TextView txtTitle;
    private AdView mAdView;
    /**
     * Toggled by onFullScreen; it starts false, so the first tap enters full screen.
     */
    private boolean isFullScreen = false;
    /**
     * Height of the content area outside full screen, saved so that leaving full screen can
     * restore it.
     */
    private int fullScreenExitHeight;
    private FrameLayout contentValvoro;
    private ImageButton btnFullScreen;
    private ImageButton btnBack;
    private String title;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode hides the navigation bar; a swipe shows it briefly and it then
        // hides again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_valvoro);
        // initGUI must come first because initParameters writes to txtTitle and mAdView, which
        // stay null until they are found here.
        initGUI();
        initParameters();
    }

    private void onFullScreen() {
        isFullScreen = !isFullScreen;
        ViewGroup.LayoutParams layoutParams = contentValvoro.getLayoutParams();
        // The height is not saved while it is MATCH_PARENT, so the full-screen value never
        // overwrites the stored one. Example: at 600 px the first tap saves 600 and sets
        // MATCH_PARENT, and the second tap saves nothing and restores 600.
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
            fullScreenExitHeight = layoutParams.height;
        layoutParams.height = isFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : fullScreenExitHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Setting the params back is what makes the view lay out again at its new size.
        contentValvoro.setLayoutParams(layoutParams);
        // The banner is hidden in full screen and shown again on exit.
        mAdView.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        btnFullScreen.setImageDrawable(
                isFullScreen ?
                        getResources().getDrawable(R.drawable.ic_full_screen_exit) :
                        getResources().getDrawable(R.drawable.ic_fullscreen)
        );
    }

    private void initGUI() {
        contentValvoro = findViewById(R.id.content_valvoro);
        mAdView = findViewById(R.id.adView);
        btnBack = findViewById(R.id.btn_back);
        btnFullScreen = findViewById(R.id.btn_full_screen);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullScreen();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitle = findViewById(R.id.title);
    }

    private void initParameters() {
        initAd();

        // Both extras come from the intent built by the channel list, under the keys title and
        // stream.
        title = getIntent().getStringExtra("title");
        String stream = getIntent().getStringExtra("stream");

        if (title != null)
            txtTitle.setText(title);

        // A null or empty stream leaves the container without a player.
        if (stream != null && !stream.isEmpty())
            createTvFragmentWithPlayer(stream);
    }


    /**
     * Attaches the banner's listener and loads the banner.
     */
    private void initAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
        mAdView.loadAd(adRequest);
    }

    private void createTvFragmentWithPlayer(String stream) {
        PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
        builder.buildWithRemoteConfig(stream);
        builder.setCloseFragmentWhenExitPressed(false);
        ValvoroTVPlayerFragment playerFragment = builder.getResult();

        playerFragment.setCloseActivityOnRelease(false);
        playerFragment.configurePaddings(0,0);

        // replace removes any fragment already in R.id.container, and commit schedules the change
        // rather than applying it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, playerFragment)
                .commit();
    }

    /**
     * Отправка статистики
     */
    private void sentAnalytics(){
        Bundle bundle = new Bundle();
        // String.valueOf turns a null title into the text "null" instead of failing.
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
        // Runs on every resume, so each return to this activity logs the channel again.
        sentAnalytics();
    }

    @Override
    public void onBackPressed() {
        // Each back press builds a new interstitial, using the application context and the ad unit
        // id from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }
        });
        mInterstitialAd.loadAd(adRequest);
        // The activity finishes right away; the listener above shows the ad once it loads.
        super.onBackPressed();
    }
}
