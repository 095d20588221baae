package ru.welsavia.channelone.tv1player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the SDK's tests share. Test classes that use it run in their own Robolectric sandbox
 * (@Config(instrumentedPackages = "retrofit2")), so Retrofit's platform is chosen here and not by
 * another test class first.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Retrofit hands callbacks to Android's main thread only on a Dalvik VM, as the SDK expects;
     * on the test JVM it would call them on OkHttp's threads.
     */
    public static void retrofitCallbacksOnMainThread() throws Exception {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, SdkTestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        java.lang.reflect.Method get = Class.forName("retrofit2.Platform").getDeclaredMethod("get");
        get.setAccessible(true);
        assertTrue("Retrofit platform", get.invoke(null).getClass().getName().endsWith("Android"));
    }

    /**
     * Runs the main looper and moves the clock on (50 ms a step, so delayed tasks of the player's
     * own threads come due too) until the condition holds; fails after 10 s of real time.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
