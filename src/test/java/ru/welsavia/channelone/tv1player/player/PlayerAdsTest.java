package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.welsavia.admodule.tracking.TrackingService;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;

/** Ads through the player fragment, both engines, against the local server (player.example/ads, api.example/ads). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ValvoroTVPlayerApplication.class, instrumentedPackages = "retrofit2")
public class PlayerAdsTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    private final PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.retrofitCallbacksOnMainThread();
    }

    private void start(String configUrl) {
        builder.buildWithRemoteConfig(configUrl);
        activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, builder.getResult()).commitNow();
    }

    /** Runs the TrackingService starts the ad module asked for, as the system would, then looks. */
    private boolean requested(String url) {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
        }
        return server.requests().contains("GET " + url);
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void legacyPreRollPlaysInTheAdPanelWithItsPixelsThenTheStream() throws Exception {
        start("http://player.example/ads/legacy.json");

        SdkTestSupport.waitFor("the ad's skip and close buttons",
                () -> shown(R.id.skipButton) && shown(R.id.closeButton));
        assertTrue(shown(R.id.volumeButton) && shown(R.id.linkButton));
        SdkTestSupport.waitFor("the pixels",
                () -> requested("http://ads.example/px?e=impression") && requested("http://ads.example/px?e=start"));
        SdkTestSupport.waitFor("the stream", () -> requested("http://media.example/live/seg0.ts"));
        assertTrue(requested("http://ads.example/px?e=complete"));
        assertTrue(requested("http://track.example/ad?e=client_creative_start&pos=preroll"));
    }

    @Test
    public void modernPreRollPlaysInTheVastOverlayThenTheStream() throws Exception {
        start("http://player.example/ads/modern.json");

        SdkTestSupport.waitFor("the overlay's skip and close",
                () -> shown(ru.valvoro.ctc_android_adsdk.R.id.skipAdV) && shown(ru.valvoro.ctc_android_adsdk.R.id.closeAdV));
        TextView link = activity.findViewById(ru.valvoro.ctc_android_adsdk.R.id.openAdV);
        assertEquals("Visit", link.getText().toString());
        assertTrue(link.isShown());
        TextView countdown = activity.findViewById(ru.valvoro.ctc_android_adsdk.R.id.countdownTextV);
        assertFalse(countdown.getText().toString().isEmpty());
        assertFalse(requested("http://media.example/live/index.m3u8"));

        activity.findViewById(ru.valvoro.ctc_android_adsdk.R.id.skipAdV).performClick();
        SdkTestSupport.waitFor("the stream", () -> requested("http://media.example/live/seg0.ts"));
        assertTrue(requested("http://ads.example/px?e=m-impression") && requested("http://ads.example/px?e=m-skip"));
        assertTrue(requested("http://track.example/ad?e=client_ad_block_end&pos=preroll"));
    }

    @Test
    public void pauseLongerThanTheDelayGivesAPauseRollOnPlay() throws Exception {
        start("http://player.example/ads/pause.json");
        SdkTestSupport.waitFor("the stream", () -> requested("http://media.example/live/seg0.ts"));

        // the player reads the wall clock: a pause within pauseroll_delay_sec (1) gives no ad
        pauseFor(0);
        assertEquals(0, adRequests());
        pauseFor(1200);
        SdkTestSupport.waitFor("the pause-roll", () -> shown(R.id.skipButton));
        assertEquals(1, adRequests());
    }

    private void pauseFor(long millis) throws InterruptedException {
        activity.findViewById(R.id.pauseButton).performClick();
        Thread.sleep(millis);
        activity.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long adRequests() {
        return server.requests().stream().filter("GET http://api.example/ads/legacy.xml"::equals).count();
    }
}
