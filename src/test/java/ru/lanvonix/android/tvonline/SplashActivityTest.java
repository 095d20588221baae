/*
 * Checks the app's entry screen through Robolectric against the local server. The launcher
 * activity shows the first splash ad with its install button and reveals a close button after
 * three seconds. It then hands over to MainActivity in three cases: on close, after the ad link is
 * followed and the user returns, or at once when the ad request fails, errors or returns no items.
 * Each test starts with Device.newProcess, builds a fresh splash and reads the activities it
 * started from its shadow.
 */
package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.lanvonix.android.tvonline.activities.MainActivity;
import ru.lanvonix.android.tvonline.activities.SplashActivity;

/** The launcher screen: the server's first splash ad, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        Device.newProcess();
    }

    /**
     * Finds the activity through the package manager's launch intent for the app's own package and
     * loads its class by name, so the first test also shows that the manifest's launcher is the
     * splash. setup() takes it through create, start and resume before it is returned.
     */
    private static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void showsFirstAdAndItsButtonThenCloseAfterThreeSecondsOpensMainScreen() throws Exception {
        Activity splash = launch();
        Button load = splash.findViewById(R.id.load);
        Button close = splash.findViewById(R.id.close);
        // The load button becomes visible once the ad has arrived, so the screen's texts are read
        // after it. The expected list follows the view tree's order: title, two lines, then the
        // button label.
        Device.await(() -> load.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Radio online", "Music and news all day", "Free, no sign-up", "Install"),
                Device.texts(splash.getWindow().getDecorView()));

        // The paused main looper moves only as far as idleFor asks. At 2900 ms the close timer has
        // not fired; after 100 ms more (3000 ms in all) it has, so the button appears within that
        // last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adButtonOpensItsLinkAndComingBackOpensMainScreen() throws Exception {
        // Kept as a controller so the test can later drive the lifecycle as if the user left for
        // the link and came back.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Button load = splash.findViewById(R.id.load);
        Device.await(() -> load.getVisibility() == View.VISIBLE);

        load.performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees the
        // MainActivity start rather than this link.
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://tvapi.example/radio", link.getDataString());

        // This is leaving for the browser and returning; only on this return does the splash start
        // MainActivity.
        controller.pause().stop().restart().start().resume();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failingRequestGoesStraightToMainScreen() throws Exception {
        // The server drops the connection before answering, so the request fails as it would on a
        // network error.
        server.answer("http://tvapi.example/showtw.php",
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Device.await(splash::isFinishing);
        // The load button never showed, and the splash finished by itself without any click.
        assertEquals(View.GONE, splash.findViewById(R.id.load).getVisibility());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorStatusOrEmptyListGoesStraightToMainScreen() throws Exception {
        // A 500 status and a body whose items list is empty are each served to a new splash, and
        // both must end in MainActivity, like a failed request.
        for (MockResponse answer : Arrays.asList(new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"items\": []}"))) {
            server.answer("http://tvapi.example/showtw.php", answer);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

            Device.await(splash::isFinishing);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
