/*
 * Drives AdManager under Robolectric against a local server that records each request as a "GET
 * url" string, so the tests compare request order and request contents. start() queues pre-roll
 * URLs, and a listener appends each load outcome to results. awaitResult polls that list while
 * idling the main looper, because callbacks arrive on other threads. No tracking pixel is sent
 * until runTrackingServices drains the service starts the manager queued with the shadow
 * application and runs each TrackingService by hand. Holding some starts back lets a test decide
 * when the impression gate before the next ad opens.
 */
package ru.welsavia.admodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.welsavia.admodule.api.AdFoxUtils;
import ru.welsavia.admodule.tracking.TrackingService;

/**
 * AdManager against the local server: lpdid, wrapper chain, conversion, tracking pixels sent by
 * TrackingService and the impression gate before the next ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {

    private static final String ADS = "http://ads.example/";
    private static final String GET = "GET " + ADS;
    private static final String PIXEL = ADS + "px?e=";

    /**
     * A fresh local server for each test; every ordering check and pixel check reads its
     * requests() list.
     */
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /**
     * The Robolectric application serves both as AdManager's context and as the storage AdFoxUtils
     * reads the lpdid from and writes it to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Each load result in order: the Ad, or the error. */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Test
    public void preRollFollowsWrapperAndTracksPlayback() {
        start(ADS + "vast/wrapper.xml", ADS + "vast/empty.xml");
        // Blocks until the first load outcome arrives. The cast to Ad makes an error outcome fail
        // the test with a ClassCastException.
        Ad ad = (Ad) awaitResult(0);

        // the id is fetched and stored before the first ad request, which carries it
        assertTrue(server.requests().get(0).startsWith(GET + "getid.xml?pr="));
        // With no lpdid stored, the manager fetched one from getid.xml and persisted it, and the
        // next request appends that value.
        assertEquals("lp42", AdFoxUtils.getLpdidFromStorage(app));
        assertEquals(GET + "vast/wrapper.xml?lpdid=lp42", server.requests().get(1));
        // The wrapper's follow-up URL is requested as written, with no lpdid appended.
        assertEquals(GET + "vast/inline.xml", server.requests().get(2));

        // outer extensions win, the inline fills what the wrapper lacks, trackings add up
        VideoAdInfo info = (VideoAdInfo) ad.getInfo();
        assertEquals(5000, info.getSkipTime());
        assertEquals(10000, info.getCloseTime());
        assertEquals(20500, info.getVideoDuration());
        assertEquals("Visit", info.getLinkText());
        assertEquals(AdCloseEnum.NO, info.getCloseAct());
        assertFalse(info.isClickable());
        assertEquals("http://shop.example/", info.getClickThroughUrl());
        assertEquals(1, info.getAddSources().size());
        assertEquals(ADS + "ad.mp4", info.getAddSources().get(0).getUrl());
        assertEquals(800, info.getAddSources().get(0).getBitrate());
        assertEquals(2, info.getTrackingsByType("impression").size());
        // The lookup for an absent tracking type yields an empty list, not null, or isEmpty would
        // throw.
        assertTrue(info.getTrackingsByType("rewind").isEmpty());

        // Playback events are reported in player order. Their pixels are checked only after
        // runTrackingServices has run the pending service starts.
        ad.adStarted();
        // the mute state outlives a pause and resume
        ad.adMuted();
        ad.adPaused();
        ad.adResumed();
        ad.adUnmuted();
        ad.adFirstQuartilePlayed();
        ad.adMidpointPlayed();
        ad.adThirdQuartilePlayed();
        ad.adSkipped();
        // null holds nothing back, so every queued start runs, including the impression that lets
        // the second ad load.
        runTrackingServices(null);
        // Each event is awaited in turn. The order of this list is not checked, because each wait
        // scans every recorded request.
        awaitPixels("onVastLoad", "impression", "wrapperImpression", "creativeView", "start", "mute", "unmute",
                "firstQuartile", "midpoint", "thirdQuartile", "skipAd");

        // skipping moves on to the next ad, whose VAST has no version
        assertTrue(((Ad) awaitResult(1)).getInfo() instanceof NoBanner);
    }

    @Test
    public void clickWaitsForImpressionThenNextAdFails() {
        // Because an lpdid is already stored, no getid.xml request is made: request 0 is the ad
        // itself, with &lpdid=kept added after the existing x=1 query.
        AdFoxUtils.putLpdidToStorage(app, "kept");
        start(ADS + "vast/inline.xml?x=1", ADS + "vast/missing.xml");
        Ad ad = (Ad) awaitResult(0);
        assertEquals(GET + "vast/inline.xml?x=1&lpdid=kept", server.requests().get(0));
        assertEquals(-1, ((VideoAdInfo) ad.getInfo()).getCloseTime());

        ad.adStarted();
        // A click-through while the impression is still unsent; its clickTracking and addClick
        // pixels go out straight away.
        ad.adClickedThrough(true);
        // Impression starts are held back so that the gate before the next ad stays shut.
        List<Intent> impressions = runTrackingServices("impression");
        awaitPixels("clickTracking", "addClick");
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the main looper is idled, the second ad has not been requested, so the click
        // alone does not release the next load.
        assertFalse(server.requests().contains(GET + "vast/missing.xml?lpdid=kept"));

        // the impression broadcast releases the waiting loadNextAd()
        for (Intent intent : impressions) {
            runTrackingService(intent);
        }
        awaitPixels("impression");
        // missing.xml does not load, so the second outcome is the Throwable passed to onAdError.
        assertTrue(awaitResult(1) instanceof Throwable);
    }

    @Test
    public void eachAdsFailedImpressionsReleaseTheNextAd() {
        AdFoxUtils.putLpdidToStorage(app, "kept");
        // Three slots: two lost.xml ads, then missing.xml. Each ad's tracking starts all run with
        // nothing held back; if they did not release the next load, awaitResult for the following
        // index would time out.
        start(ADS + "vast/lost.xml", ADS + "vast/lost.xml", ADS + "vast/missing.xml");
        for (int i = 0; i < 2; i++) {
            Ad ad = (Ad) awaitResult(i);
            ad.adStarted();
            ad.adClickedThrough(true);
            runTrackingServices(null);
        }
        assertTrue(awaitResult(2) instanceof Throwable);
    }

    private void start(String... urls) {
        // A new AdManager on each call, with the getid URL on the local server and a fixed user
        // agent. Each URL becomes one empty pre-roll slot, and both callbacks append to results,
        // so indexes follow the order of outcomes.
        AdManager manager = new AdManager(app, false, ADS + "getid.xml", "test-agent");
        for (String url : urls) {
            manager.addNewEmptyAd(Ad.AD_PLACEMENT_TYPE_PREROLL, url);
        }
        manager.start(new AdManagerListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                results.add(ad);
            }

            @Override
            public void onAdError(Ad ad, Throwable throwable) {
                results.add(throwable);
            }
        }, null);
    }

    /**
     * Runs the TrackingService starts the manager asked for, as the system would, and returns
     * those of the held-back type unrun.
     */
    private List<Intent> runTrackingServices(String heldBackType) {
        List<Intent> heldBack = new ArrayList<>();
        Intent intent;
        // Pops queued starts until none remain. equals is called on the extra, so every queued
        // intent must carry a tracking type.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getStringExtra(TrackingService.EXTRA_TRACKING_TYPE).equals(heldBackType)) {
                heldBack.add(intent);
            } else {
                runTrackingService(intent);
            }
        }
        return heldBack;
    }

    private static void runTrackingService(Intent intent) {
        // create() followed by startCommand mirrors the lifecycle the system gives one started
        // service, here with flags 0 and startId 1.
        Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * index is an absolute position in results, so callers wait for outcomes in load order.
     */
    private Object awaitResult(int index) {
        await(() -> results.size() > index);
        return results.get(index);
    }

    private void awaitPixels(String... events) {
        for (String event : events) {
            // An exact match: the recorded URL must end right after the event name.
            await(() -> server.requests().contains("GET " + PIXEL + event));
        }
    }

    /** Calls come back on OkHttp threads, broadcasts on the main looper. */
    private static void await(BooleanSupplier condition) {
        // The timeout counts ten seconds of real time, not Robolectric clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
