package ru.welsavia.channelone.tv1player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the SDK's tests share.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Runs the main looper and moves the clock on (50 ms a step, so delayed tasks of the player's
     * own threads come due too) until the condition holds; fails after 10 s of real time.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 10 s in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // This real sleep gives the player's own threads time to run between clock steps.
            Thread.sleep(10);
        }
    }
}
