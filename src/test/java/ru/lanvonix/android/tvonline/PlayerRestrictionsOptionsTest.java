/*
 * Hosts the SDK's player fragment in a plain AppCompatActivity, with the SDK's own application
 * class declared, against the local server rule. Each test configures a fresh builder. start
 * builds the fragment from a remote config, hooks a proxy listener that keeps the player API it is
 * handed, and adds the fragment at once; waitForPlaying then polls that API until the state is
 * STARTED. One test checks that the SDK instance is the application itself. The other checks that
 * caller options show up on the loading and playing screen.
 */
package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;

/**
 * The player fragment in a calling app (a plain AppCompatActivity that builds it), against the
 * local server: the SDK started by the declared application and the builder options the app itself
 * does not set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ValvoroTVPlayerApplication.class)
public class PlayerRestrictionsOptionsTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /**
     * JUnit makes a new instance for each test, so options set on this builder never carry over to
     * another test.
     */
    private final PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
    private AppCompatActivity activity;
    private ValvoroTvPlayerApi player;

    @Before
    public void setUp() throws Exception {
        builder.setCdnDomain("media.example");
    }

    /** Builds the fragment and puts it into the activity; gives the fragment's view. */
    private View start(String configUrl) {
        builder.buildWithRemoteConfig(configUrl);
        ValvoroTVPlayerFragment fragment = builder.getResult();
        // the host listener: only the player API it is handed counts here
        fragment.setValvoroTVPlayerListener((ValvoroTVPlayerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ValvoroTVPlayerListener.class}, (proxy, method, args) -> {
                    // Every listener method returns null, which suits void methods. Only the init
                    // callback is acted on: it stores the API that waitForPlaying polls.
                    if (method.getName().equals("onInitValvoroTVPlayer")) {
                        player = (ValvoroTvPlayerApi) args[0];
                    }
                    return null;
                }));
        // The listener is set before the fragment is added, so an init call made while the
        // fragment is created reaches the proxy.
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        // commitNow runs the transaction synchronously, so getView below already returns the
        // inflated view.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private void waitForPlaying() throws InterruptedException {
        // player stays null until the init callback arrives; the null check keeps the poll from
        // failing before then.
        SdkTestSupport.waitFor("the stream to play",
                () -> player != null && player.getState() == VideoPlayer.State.STARTED);
    }

    private View startAndPlay(String configUrl) throws InterruptedException {
        View screen = start(configUrl);
        waitForPlaying();
        return screen;
    }

    @Test
    public void declaredApplicationStartsTheSdkWithoutTheHostsInit() {
        // this class's host declares ValvoroTVPlayerApplication and never calls ValvoroSDK.init
        assertSame(RuntimeEnvironment.getApplication(), ValvoroSDK.getInstance());
    }

    @Test
    public void callersOptionsShapeThePlayingScreen() throws Exception {
        builder.setBackgroundColor(Color.BLUE);
        builder.isValvoroLogoVisible(false);
        builder.setIsTvPlayer(true);
        // the caller's own layouts: here the live controls under the ad controls
        builder.addCustomAdControlsResource(R.layout.layout_live_stream_controls);
        builder.addCustomControlsResource(R.layout.layout_ad_controls);
        View screen = start("http://player.example/options/live.json");
        // while it loads, the large progress in place of the logo
        assertEquals(View.GONE, screen.findViewById(R.id.logo_valvoro).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.large_progress_bar).getVisibility());
        waitForPlaying();

        assertTrue(server.requests().contains("GET http://media.example/options/index.m3u8"));
        ViewGroup root = (ViewGroup) screen;
        // The ids show where each layout went. The one passed as ad controls is second to last,
        // and the one passed as controls is last.
        assertEquals(R.id.live_stream_controls, root.getChildAt(root.getChildCount() - 2).getId());
        assertEquals(R.id.ad_video_controls, root.getChildAt(root.getChildCount() - 1).getId());
        // setIsTvPlayer(true) shows up as FOCUS_AFTER_DESCENDANTS, the value the controls base
        // sets for TV players.
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS,
                ((ViewGroup) screen.findViewById(R.id.live_stream_controls)).getDescendantFocusability());
        // The colour reaches both the ad container and the player view as a plain ColorDrawable;
        // the cast fails if any other drawable was set.
        assertEquals(Color.BLUE, ((ColorDrawable) screen.findViewById(R.id.vastContainer).getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) ((PlayerView) screen.findViewById(R.id.player_view))
                .getBackground()).getColor());
    }
}
