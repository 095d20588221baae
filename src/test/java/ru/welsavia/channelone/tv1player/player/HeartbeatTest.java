/*
 * Checks HeartbeatTracker's timing against Robolectric's main-looper clock: one heartbeat right
 * after start, none before the 5 s mark, and a second once the clock reaches it. Heartbeats are
 * counted in the local server's request log by exact URL.
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper;

/** Heartbeats go out at once and then every heartbeat_period_sec of the config (5 s). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ValvoroTVPlayerApplication.class)
public class HeartbeatTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /**
     * An exact-match count, so other tracking events from the same config are not counted.
     */
    private long beats() {
        return server.requests().stream()
                .filter(r -> r.equals("GET http://track.example/heartbeat?event=heartbeat")).count();
    }

    @Test
    public void heartbeatFollowsTheConfiguredPeriod() throws Exception {
        PlayerConfiguration configuration = PlayerTestData.loadConfiguration("http://player.example/live.json");
        HeartbeatTracker heartbeats = new HeartbeatTracker(
                new ValvoroStatisticTracker(TrackingConfigMapper.mapConfigToInfo(configuration.getTracking())));

        // Reference point for the schedule, read just before starting so the 4900 ms target is
        // measured from it.
        long start = SystemClock.uptimeMillis();
        heartbeats.startHeartbeat();
        SdkTestSupport.waitFor("the first heartbeat", () -> beats() == 1);
        // waitFor moves the clock while the request is on its way: go on to 100 ms before the second beat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 4900 - SystemClock.uptimeMillis()));
        // A real-time pause, so that an early heartbeat request would have time to reach the
        // server before the count is checked.
        Thread.sleep(300);
        assertEquals(1, beats());
        // This last 100 ms reaches the 5000 ms mark, so the second beat comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SdkTestSupport.waitFor("the second heartbeat", () -> beats() == 2);
        heartbeats.stopHeartbeats();
    }
}
