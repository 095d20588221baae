/*
 * Opens ValvoroActivity with an SDK stream config from the local server and checks ads end to end:
 * which ad, tracking and media requests reach the server, and which controls are shown. Each
 * test's config selects the case: legacy and modern pre-rolls, a pause-roll after a long enough
 * pause, a mid-roll inside a scheduled window, and an EPG programme that forbids ads. requested()
 * drains pending TrackingService starts before it looks, so polling it with waitFor also sends
 * pixels as they are queued.
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import okhttp3.mockwebserver.MockResponse;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanvonix.android.tvonline.Device;
import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.lanvonix.android.tvonline.activities.ValvoroActivity;
import ru.welsavia.admodule.tracking.TrackingService;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.SdkTestSupport;

/** Ads through the app's SDK player screen, both engines, against the local server (player.example/ads, api.example/ads). */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /**
     * Set by start(); every helper reads views and the application through it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
    }

    /** Opens the app's SDK player screen for the config, as a channel with that stream does. */
    private void start(String configUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvoroActivity.class)
                .putExtra("title", "SDK TV").putExtra("stream", configUrl);
        // setup() takes the activity through create, start, resume and visible, so the SDK player
        // begins loading its config at once.
        activity = Robolectric.buildActivity(ValvoroActivity.class, intent).setup().get();
    }

    /** Runs the TrackingService starts the ad module asked for, as the system would, then looks. */
    private boolean requested(String url) {
        Intent intent;
        // Draining first lets the check below see the requests those tracking starts make.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
        }
        // An exact match on the full URL, query included.
        return server.requests().contains("GET " + url);
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        // isShown also requires every ancestor to be visible, so a VISIBLE view inside a hidden
        // panel counts as not shown.
        return view != null && view.isShown();
    }

    @Test
    public void legacyPreRollPlaysInTheAdPanelWithItsPixelsThenTheStream() throws Exception {
        start("http://player.example/ads/legacy.json");

        // The first live segment shows the stream is playing after the pre-roll.
        SdkTestSupport.waitFor("the stream", () -> requested("http://media.example/live/seg0.ts"));
        // the ad panel is gone; its controls stay as the ad's extensions set them (skip and close
        // after 1 s, volume, link)
        for (int id : new int[] {R.id.skipButton, R.id.closeButton, R.id.volumeButton, R.id.linkButton}) {
            // This checks each view's own visibility flag, unlike shown().
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The flag is VISIBLE, yet isShown is false because of the hidden ancestor.
        assertFalse(shown(R.id.skipButton));
        // && short-circuits, so the start pixel is checked only once the impression has been
        // found.
        assertTrue(requested("http://ads.example/px?e=impression") && requested("http://ads.example/px?e=start"));
        // The player's own tracker reports the creative start with the placement position.
        assertTrue(requested("http://track.example/ad?e=client_creative_start&pos=preroll"));
    }

    @Test
    public void modernPreRollPlaysInTheVastOverlayThenTheStream() throws Exception {
        start("http://player.example/ads/modern.json");

        // The overlay views come from the ad SDK's resources, not from the app's R.
        SdkTestSupport.waitFor("the overlay's skip and close",
                () -> shown(ru.valvoro.ctc_android_adsdk.R.id.skipAdV) && shown(ru.valvoro.ctc_android_adsdk.R.id.closeAdV));
        TextView link = activity.findViewById(ru.valvoro.ctc_android_adsdk.R.id.openAdV);
        assertEquals("Visit", link.getText().toString());
        assertTrue(link.isShown());
        TextView countdown = activity.findViewById(ru.valvoro.ctc_android_adsdk.R.id.countdownTextV);
        // The countdown text has been filled in while the overlay is up.
        assertFalse(countdown.getText().toString().isEmpty());
        // While the ad shows, the live playlist has not been fetched yet.
        assertFalse(requested("http://media.example/live/index.m3u8"));

        // Skipping ends the ad; the stream, the m-skip pixel and the block-end event follow.
        activity.findViewById(ru.valvoro.ctc_android_adsdk.R.id.skipAdV).performClick();
        SdkTestSupport.waitFor("the stream", () -> requested("http://media.example/live/seg0.ts"));
        SdkTestSupport.waitFor("the skip pixel and the block end", () -> requested("http://ads.example/px?e=m-skip")
                && requested("http://track.example/ad?e=client_ad_block_end&pos=preroll"));
        assertTrue(requested("http://ads.example/px?e=m-impression"));
    }

    @Test
    public void pauseLongerThanTheDelayGivesAPauseRollOnPlay() throws Exception {
        start("http://player.example/ads/pause.json");
        SdkTestSupport.waitFor("the stream", () -> requested("http://media.example/live/seg0.ts"));

        // the player reads the wall clock: a pause within pauseroll_delay_sec (1) gives no ad
        pauseFor(0);
        // A near-instant pause leaves the count of legacy.xml requests at zero.
        assertEquals(0, adRequests());
        // A real 1200 ms sleep exceeds the 1 s delay, so the play click must request a pause-roll.
        pauseFor(1200);
        SdkTestSupport.waitFor("the pause-roll",
                () -> requested("http://track.example/ad?e=client_creative_start&pos=pauseroll"));
        // Exactly one request: the first, short pause added none.
        assertEquals(1, adRequests());
    }

    @Test
    public void midRollStartsInAScheduledWindowAndIsCutToItsLength() throws Exception {
        // the playlist comes after the schedule
        server.answer("http://api.example/ads/live.m3u8", new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS)
                .setBody(new String(Files.readAllBytes(Paths.get("stubs/server/files/api.example/ads/live.m3u8")))));
        start("http://player.example/ads/midroll.json");

        // the live playlist's time is 10 s into the 30 s window: a 6 s ad (long enough for its quartiles, which
        // its completion needs) fits in the rest, then a 60 s one does not
        SdkTestSupport.waitFor("the mid-roll",
                () -> requested("http://track.example/ad?e=client_creative_start&pos=midroll"));
        List<String> requests = server.requests();
        // The first segment is requested before midroll.xml, so the mid-roll starts only once the
        // stream is playing.
        assertTrue(requests.indexOf("GET http://media.example/live/seg0.ts")
                < requests.indexOf("GET http://api.example/ads/midroll.xml"));
        SdkTestSupport.waitFor("the end of the slot",
                () -> requested("http://track.example/ad?e=client_ad_block_end&pos=midroll"));
        // long.xml is fetched, but its media file is not, so the second ad is dropped after its
        // VAST loads.
        assertTrue(requested("http://api.example/ads/long.xml"));
        assertFalse(requested("http://vast.example/ad.mp4?long=1"));
    }

    @Test
    public void programmeWithoutAdvertisementAllowedStopsPreAndPauseRolls() throws Exception {
        // 13:30 UTC falls in a programme with advertisement_allowed false; the EPG comes before the stream info
        server.answer("http://api.example/epg", new MockResponse().setHeader("Date", "Mon, 30 Nov 2026 13:30:00 GMT")
                .setBody(new String(Files.readAllBytes(Paths.get("stubs/server/files/api.example/epg")))));
        // A 1 s header delay on the stream list lets the EPG answer arrive first.
        server.answer("http://api.example/ads/streams", new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS)
                .setBody(new String(Files.readAllBytes(Paths.get("stubs/server/files/api.example/ads/streams")))));
        start("http://player.example/ads/noads.json");

        SdkTestSupport.waitFor("the stream", () -> requested("http://media.example/live/seg0.ts"));
        // The same 1200 ms pause that brings a pause-roll with pause.json.
        pauseFor(1200);
        // An extra second of looper time lets any delayed ad request come due before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(requested("http://api.example/epg"));
        // No legacy.xml request was made, neither at start nor after the pause.
        assertEquals(0, adRequests());
    }

    private void pauseFor(long millis) throws InterruptedException {
        // The sleep between the clicks is real time, so it is what the player measures as the
        // pause length.
        activity.findViewById(R.id.pauseButton).performClick();
        Thread.sleep(millis);
        activity.findViewById(R.id.playButton).performClick();
        // Runs the main-looper work the play click posted before the caller checks requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long adRequests() {
        // Counts every legacy.xml request, repeats included.
        return server.requests().stream().filter("GET http://api.example/ads/legacy.xml"::equals).count();
    }
}
