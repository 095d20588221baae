/*
 * Drives PlayerLiveFragmentBuilder end to end under Robolectric. Each test sets builder options,
 * then start builds the fragment from a config URL on the local server and adds it to a fresh
 * activity. The test then checks the error dialog's arguments, found by the tag "message_dialog",
 * and the server's log of "METHOD url" lines. Builder settings must come before start, since start
 * calls buildWithRemoteConfig.
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;

/** The player fragment from its remote config to ExoPlayer, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ValvoroTVPlayerApplication.class)
public class ValvoroTVPlayerFragmentTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    private final PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        builder.setCloseFragmentWhenExitPressed(false);
    }

    private void start(String configUrl) {
        // The builder is built before the activity exists. commitNow then attaches the fragment
        // synchronously, so its lifecycle, and with it the config request, has begun by the time
        // start returns.
        builder.buildWithRemoteConfig(configUrl);
        activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment fragment = builder.getResult();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    /** Waits for the error dialog and gives its arguments' text (title or content). */
    private String dialogText(String key) throws InterruptedException {
        // The dialog appears only after asynchronous network calls, so the lookup polls until the
        // tag is present.
        SdkTestSupport.waitFor("the dialog", () ->
                activity.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("message_dialog")
                .getArguments().getString(key);
    }

    private List<String> requestsTo(String host) {
        return server.requests().stream().filter(r -> r.startsWith("GET http://" + host + "/"))
                .collect(Collectors.toList());
    }

    @Test
    public void playsEachSourceInSrcOrderWithItsTriesThenShowsStreamError() throws Exception {
        builder.setCdnDomain("cdn.example");
        start("http://player.example/live.json");

        // whoami passes, the first streams URL fails and the next one answers; the session goes
        // into the URLs and the CDN domain replaces the placeholder; each source plays twice
        // (one_url_play_tries) and fails, then the queue is empty
        assertTrue(dialogText("content").contains(" (6000 #"));
        assertTrue(server.requests().contains("GET http://api.example/whoami"));
        assertTrue(server.requests().contains("GET http://api.example/streams/missing"));
        // the tracker fills the placeholders it knows and drops the others
        assertTrue(server.requests().contains("GET http://track.example/init?event=init_end&os=Android&other="));
        String hls = "GET http://cdn.example/live/one.m3u8?s=abc";
        String mpd = "GET http://cdn.example/live/one.mpd?q=1&s=abc";
        // Comparing the exact list fixes both order and count. Both HLS tries come before both MPD
        // tries, four requests in all, and none comes after the queue empties.
        assertEquals(List.of(hls, hls, mpd, mpd), requestsTo("cdn.example"));
    }

    @Test
    public void eighteenthPlaybackErrorInARowShowsTheStreamErrorWithNoPlayerBehindIt() throws Exception {
        builder.setCdnDomain("cdn.example");
        start("http://player.example/errors.json");

        // every sixth error escalates, and the third escalation removes the player; the queue
        // (12 tries of each source) still holds sources then
        assertTrue(dialogText("content").endsWith(" (6000)"));
        // Advances main-looper time by two seconds, then sleeps in real time so background
        // requests can finish, then runs anything they posted. Without this, later tries could
        // still be pending when the count is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Escalation happens every sixth error, so the third escalation lands at 3 × 6 = 18
        // requests. Exactly 18 shows that no source is tried after the player is removed.
        assertEquals(18, requestsTo("cdn.example").size());
    }

    @Test
    public void configOfAnotherApiVersionShowsApi0de() throws Exception {
        start("http://player.example/version2.json");

        assertTrue(dialogText("content").endsWith(" (1100)"));
        // The config itself is the only request, so nothing else is fetched once its version is
        // rejected.
        assertEquals(List.of("GET http://player.example/version2.json"), server.requests());
    }

    @Test
    public void orbitIsChosenByTheTimezoneApi() throws Exception {
        start("http://player.example/orbits.json");

        SdkTestSupport.waitFor("the streams request", () -> !requestsTo("api.example/streams").isEmpty());
        // Exactly one streams request, to the far_east orbit, is made once the timezone API has
        // answered.
        assertEquals(List.of("GET http://api.example/streams/far_east"), requestsTo("api.example/streams"));
        assertTrue(server.requests().contains("GET http://api.example/timezone"));
    }

    @Test
    public void orbitIsChosenByTheBuildersTimezoneWithoutTheApi() throws Exception {
        // A timezone set on the builder picks the orbit directly, so the streams request goes to
        // moscow and the timezone API is never called.
        builder.setTimezone("Europe/Moscow");
        start("http://player.example/orbits.json");

        SdkTestSupport.waitFor("the streams request", () -> !requestsTo("api.example/streams").isEmpty());
        assertEquals(List.of("GET http://api.example/streams/moscow"), requestsTo("api.example/streams"));
        assertFalse(server.requests().contains("GET http://api.example/timezone"));
    }

    @Test
    public void blockedUserGetsTheProxyDialogAndNoStreams() throws Exception {
        start("http://player.example/blocked.json");

        // The title is compared with the app's own string resource, so the check follows that
        // text.
        assertEquals(activity.getString(R.string.proxy_type_dialog_title), dialogText("title"));
        // A blocked user never reaches the streams API.
        assertTrue(requestsTo("api.example/streams").isEmpty());
    }
}
