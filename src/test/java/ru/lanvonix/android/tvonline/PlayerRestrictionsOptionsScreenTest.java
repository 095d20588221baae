package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanvonix.android.tvonline.activities.ValvoroActivity;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.SdkTestSupport;

/**
 * Restrictions on the app's SDK player screen, against the local server: a window forbidding the
 * viewer's country (api.example/restrictions, RU) while the stream plays, then its end.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRestrictionsOptionsScreenTest {
    /**
     * This is the main stream's request line. A count above one shows the main video was loaded
     * again after the window.
     */
    private static final String STREAM = "GET http://media.example/options/index.m3u8";

    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Before
    public void start() throws Exception {
        Device.newProcess();
    }

    /** Opens the screen for the config and waits for the stream to play; gives the player's view. */
    private View open(String config) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvoroActivity.class)
                .putExtra("title", "SDK TV").putExtra("stream", config);
        View screen = Robolectric.buildActivity(ValvoroActivity.class, intent).setup().get()
                .findViewById(ru.lanvonix.android.tvonline.R.id.container);
        PlayerView playerView = screen.findViewById(R.id.player_view);
        SdkTestSupport.waitFor("the stream to play", () -> isPlaying(playerView.getPlayer()));
        return screen;
    }

    private static boolean isPlaying(Player player) {
        // The player can be null while one player is being swapped for another.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Ends the window on the server. The restrictions are fetched every 10 s (the shortest period
     * the SDK takes) and each tick acts on the fetch before it: one period passes here and the next
     * one in the caller's wait.
     */
    private void endTheWindow() {
        server.answer("http://api.example/restrictions",
                new MockResponse().setBody("{\"current_ts\": 2500, \"restrictions\": []}"));
        // This moves the looper clock by exactly one 10 s period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private long streamRequests() {
        return server.requests().stream().filter(STREAM::equals).count();
    }

    @Test
    public void blacksOutWithTheMessageThenTheMainVideoComesBack() throws Exception {
        View screen = open("http://player.example/options/blackout.json");
        View message = screen.findViewById(R.id.blackout_default_message);
        PlayerView playerView = screen.findViewById(R.id.player_view);
        View surface = playerView.getVideoSurfaceView();

        SdkTestSupport.waitFor("the blackout", () -> message.getVisibility() == View.VISIBLE);
        // During the blackout the video surface is GONE, not just covered.
        assertEquals(View.GONE, surface.getVisibility());

        endTheWindow();
        // More than one stream request is needed, because the first load is already counted.
        SdkTestSupport.waitFor("the main video", () -> streamRequests() > 1 && isPlaying(playerView.getPlayer()));
        assertEquals(View.INVISIBLE, message.getVisibility());
        assertEquals(View.VISIBLE, surface.getVisibility());
    }

    @Test
    public void playsTheReplacementInALoopThenTheMainVideo() throws Exception {
        View screen = open("http://player.example/options/replacement.json");
        PlayerView playerView = screen.findViewById(R.id.player_view);

        // The replacement is detected by its media being requested.
        SdkTestSupport.waitFor("the replacement", () -> server.requests().contains("GET http://vast.example/ad.mp4"));
        Player replacement = playerView.getPlayer();
        // REPEAT_MODE_ALL is what makes the replacement loop.
        assertEquals(Player.REPEAT_MODE_ALL, replacement.getRepeatMode());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.blackout_default_message).getVisibility());

        endTheWindow();
        SdkTestSupport.waitFor("the main video", () -> streamRequests() > 1 && isPlaying(playerView.getPlayer()));
        // The main video plays on a new player, not on the replacement's player.
        assertNotSame(replacement, playerView.getPlayer());
        assertEquals(Player.REPEAT_MODE_OFF, playerView.getPlayer().getRepeatMode());
        // the looping replacement is let go, not left playing under the main video
        assertEquals(Player.STATE_IDLE, replacement.getPlaybackState());
    }
}
