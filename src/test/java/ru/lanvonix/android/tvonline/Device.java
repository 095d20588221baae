package ru.lanvonix.android.tvonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the device's part for the app under Robolectric: a new process for each test, the main
 * looper run while the app's network answers come in, the activity an activity starts, what a
 * screen shows.
 */
public final class Device {

    private Device() {
    }

    /**
     * Robolectric makes a new App for each test in the same JVM, whose onCreate skips set-up while
     * an earlier test's App still holds App.instance; this runs it as a new process would.
     */
    public static void newProcess() throws ReflectiveOperationException {
        App app = (App) RuntimeEnvironment.getApplication();
        // This runs only when App.instance belongs to an earlier test's App. For the first test in
        // the JVM it does nothing.
        if (App.getInstance() != app) {
            Field instance = App.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clearing the static field is what lets onCreate run its set-up again.
            instance.set(null, null);
            app.onCreate();
        }
    }

    /** Runs the main looper, giving background answers time to arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is in wall-clock time, because network threads do not follow the looper's
        // clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs the posted main-thread work without moving the clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 15 s");
            }
            // Sleeping 20 ms gives background threads time to deliver before the next check.
            Thread.sleep(20);
        }
    }

    /** Starts the activity that {@code from} asked for last, as Android would, up to resumed. */
    public static ActivityController<? extends Activity> next(Activity from) throws ClassNotFoundException {
        // This takes the intent off the started-activity queue, so a second call sees the next
        // one. If nothing was started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed along so the activity gets its extras.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts a person sees in a view tree: each shown, non-empty TextView's text, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown() also requires every ancestor to be visible. Empty texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
