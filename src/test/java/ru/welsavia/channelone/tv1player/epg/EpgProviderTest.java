/*
 * Serves the EPG fixture from disk with a fixed Date header and checks that EpgProvider picks the
 * programme covering that server time, along with its ad flag and ids. The provider loads in the
 * background, so the test polls with SdkTestSupport.waitFor until a programme with a non-empty id
 * appears.
 */
package ru.welsavia.channelone.tv1player.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;
import ru.welsavia.channelone.tv1player.epg.model.Program;

/** The current programme is the one around the EPG server's time, with its ad permission. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ValvoroTVPlayerApplication.class)
public class EpgProviderTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Test
    public void programmeAroundTheServersTimeForbidsAds() throws Exception {
        // 13:30 UTC falls in the second programme (13:00-14:00), which allows no ads
        server.answer("http://api.example/epg", new MockResponse()
                .setHeader("Date", "Mon, 30 Nov 2026 13:30:00 GMT")
                .setBody(new String(Files.readAllBytes(Paths.get("stubs/server/files/api.example/epg")))));
        // The error callback throws with the message, so a reported EPG error is not passed over
        // silently.
        EpgProvider provider = new EpgProvider("http://api.example/epg", (message, url) -> {
            throw new AssertionError(message);
        });

        // Before loading, getCurrentProgram returns a programme whose id is empty; the wait relies
        // on that.
        SdkTestSupport.waitFor("the EPG", () -> !provider.getCurrentProgram().getProgramId().isEmpty());
        Program program = provider.getCurrentProgram();
        assertEquals("12", program.getProgramId());
        assertEquals("6", program.getProjectId());
        assertFalse(program.isAdvertsAllowed());
        provider.releaseEpgProvider();
    }
}
