/*
 * Drives the main screen under Robolectric with the local server rule, moving the main looper's
 * clock forward to see what the app's timers do. Before each test a new process is simulated. The
 * clock is then run to just before each deadline and to exactly that deadline: 90 s for the
 * message request and its dialog, and 180 s for the rate prompt. The rate prompt is checked
 * through its log entry and a stored preference flag.
 */
package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.lanvonix.android.tvonline.activities.MainActivity;
import ru.lanvonix.android.tvonline.activities.TVActivity;

/** What every screen shows on the app's timers: the info message at 90 s, the rate prompt at 180 s. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The request as the server rule records it ("METHOD url"), so it is compared as one whole
     * string.
     */
    private static final String MESSAGE_URL =
            "GET https://messages.example/api/getMessage?id_app=8&token=YOUR_API_TOKEN&lang=ru";

    @Rule
    public final LocalServerRule server = new LocalServerRule();

    private MainActivity main;

    @Before
    public void start() throws Exception {
        Device.newProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog infoDialogAt90s() throws InterruptedException {
        // Stopping one second short shows the message is not requested early; the next second
        // reaches the 90 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertFalse(server.requests().contains(MESSAGE_URL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The answer comes in on a background thread, so the looper is run until the dialog
        // exists.
        Device.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Texts come in layout order from the dialog's root: title, body, then the two buttons.
        assertEquals(Arrays.asList("News", "A new version is out.", "Later", "Open"),
                Device.texts(dialog.findViewById(R.id.title).getRootView()));
        return dialog;
    }

    @Test
    public void infoMessageYesOpensItsUrl() throws Exception {
        Dialog dialog = infoDialogAt90s();
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        // The Open button dismisses the dialog and leaves a view intent behind for the link
        // checked below.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://tvapi.example/", link.getDataString());
    }

    @Test
    public void infoMessageNoClosesIt() throws Exception {
        Dialog dialog = infoDialogAt90s();
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void ratePromptRunsOnceAt180sAndIsNotAskedAgain() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowLog.getLogsForTag("ReviewManager").size());
        // With false as the default, a missing flag fails this check just as an unset one would.
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean(main.getString(R.string.rate_status), false));

        // A second screen given its own full 180 s must leave the count at one, so the flag set
        // above has to hold across screens.
        Robolectric.buildActivity(TVActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(1, ShadowLog.getLogsForTag("ReviewManager").size());
    }
}
