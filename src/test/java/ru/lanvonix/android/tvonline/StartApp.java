package ru.lanvonix.android.tvonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README: mvn -B -q test -Dtest=StartApp; surefire runs it only when named): the
 * app as a device runs it, against the local server. It launches the manifest's launcher activity,
 * runs the main looper through the splash (pressing its close button, as a person would, once it
 * shows) and the main grid (scrolled to its end), opens the first fixed channel (ТВЦ) in the SDK
 * player until it plays and on past the 90 s and 180 s timers, printing what each screen shows, the app's
 * analytics and review log, and the server's request log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /** The local server's per-request lines would bury the screens. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    static {
        SERVER_LOG.setLevel(Level.WARNING);
    }

    /** The app's clock at launch (Robolectric's clock moves only when the looper is run on). */
    private long start;

    @Test
    public void run() throws Exception {
        Device.newProcess();
        // Taken after newProcess, so elapsed() counts from the launch.
        start = SystemClock.uptimeMillis();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        View load = splash.get().findViewById(R.id.load);
        // The splash either shows its ad's button or finishes at once when there is no ad.
        Device.await(() -> load.isShown() || splash.get().isFinishing());
        print(splash.get(), Device.texts(splash.get().getWindow().getDecorView()));
        // 3 s is when the splash's close button appears.
        runFor(3000);
        print(splash.get(), Device.texts(splash.get().getWindow().getDecorView()));

        View close = splash.get().findViewById(R.id.close);
        // Not shown when the splash already went on without an ad.
        if (close.isShown()) {
            System.out.println("   (a person presses " + Device.texts(close) + ")");
            close.performClick();
        }
        ActivityController<? extends Activity> main = Device.next(splash.get());
        splash.pause().stop().destroy();
        RecyclerView grid = main.get().findViewById(R.id.listTV);
        Device.await(() -> grid.getAdapter() != null);
        runFor(1000);
        // The LinkedHashSet keeps names in first-seen order and drops cards seen on two
        // consecutive pages.
        Set<String> names = new LinkedHashSet<>(Device.texts(grid));
        while (grid.canScrollVertically(1)) {
            // One screen height per step until the grid cannot scroll further down.
            grid.scrollBy(0, grid.getHeight());
            names.addAll(Device.texts(grid));
        }
        print(main.get(), names + " (scrolled through)");

        // the first fixed channel opens in the SDK player, which plays its stream for a while
        System.out.println("   (a person scrolls back and taps ТВЦ)");
        grid.scrollToPosition(0);
        // scrollToPosition takes effect only on the next layout pass, which this looper run
        // performs.
        runFor(100);
        // The loop does not stop at the first match; every visible card showing ТВЦ is tapped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Device.texts(grid.getChildAt(i)).contains("ТВЦ")) {
                grid.getChildAt(i).findViewById(R.id.tv_card).performClick();
            }
        }
        ActivityController<? extends Activity> player = Device.next(main.get());
        View pause = player.get().findViewById(ru.welsavia.channelone.tv1player.R.id.pauseButton);
        // Capped at 15 s of real time. The app's clock moves 100 ms per step, and the sleep gives
        // network threads time to answer.
        for (long end = System.currentTimeMillis() + 15000; !pause.isShown() && System.currentTimeMillis() < end; ) {
            runFor(100);
            Thread.sleep(20);
        }
        print(player.get(), Device.texts(player.get().getWindow().getDecorView()));
        System.out.println("   (a person goes back)");
        player.pause().stop().destroy();

        // Runs on to 90 s after launch. If more than 90 s have already passed, the argument is
        // negative and runFor returns at once.
        runFor(90000 - elapsed());
        Device.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(main.get(), "dialog " + Device.texts(dialog.getWindow().getDecorView()));
        // Lands one second past the 180 s mark, e.g. at 95 s elapsed it runs 86 s more.
        runFor(180000 - elapsed() + 1000);
        print(main.get(), "past the rate prompt's timer (its review flow is in the app log)");

        System.out.println("== app log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FirebaseAnalytics") || item.tag.equals("ReviewManager")) {
                System.out.println("   " + item.tag + ": " + item.msg);
            }
        }
        System.out.println("== server requests");
        for (String request : server.requests()) {
            System.out.println("   " + request);
        }
    }

    /** Runs the main looper on for {@code ms} of the app's time, 100 ms a step, letting answers arrive. */
    private void runFor(long ms) throws InterruptedException {
        // Steps are whole 100 ms, so the run can overshoot: runFor(250) runs the clock 300 ms.
        for (long end = elapsed() + ms; elapsed() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for responses from the server threads to be posted to the looper.
            Thread.sleep(5);
        }
    }

    private long elapsed() {
        return SystemClock.uptimeMillis() - start;
    }

    private void print(Activity screen, Object shows) {
        // Milliseconds shown as seconds to one place, e.g. 93456 ms prints "93.5 s".
        System.out.printf("== %.1f s %s: %s%n", elapsed() / 1000.0, screen.getClass().getSimpleName(), shows);
    }
}
