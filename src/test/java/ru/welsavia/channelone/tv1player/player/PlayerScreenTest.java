/*
 * Runs the SDK player fragment inside ValvoroActivity, or inside a bare FragmentActivity for the
 * exit case, and checks what reaches the local server, the views and the host listener. listenTo
 * installs a dynamic-proxy listener that records each callback name in events and keeps the
 * ValvoroTvPlayerApi handed to onInitValvoroTVPlayer. The listener has to be set before the
 * fragment starts, so start() builds the activity in stages. Tests poll with
 * SdkTestSupport.waitFor on player state, dialogs or request counts, and drive the screen by
 * clicking views and dialog buttons.
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.lanvonix.android.tvonline.Device;
import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.lanvonix.android.tvonline.activities.ValvoroActivity;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * The SDK player screen as the app runs it, against the local server: start-up and playback,
 * errors with Retry and Exit, the live controls and the quality dialog, and the tracking events
 * (data under player.example/playback, api.example/playback and media.example/playback).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Config for the ordinary live case that most tests use.
     */
    private static final String LIVE = "http://player.example/playback/live.json";
    /**
     * Prefix of every tracking event request; tests append the event name and, through count(),
     * any more of the query.
     */
    private static final String TRACK = "GET http://track.example/playback?event=";

    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /**
     * Either ValvoroActivity or a bare FragmentActivity, depending on which start method ran.
     */
    private FragmentActivity activity;
    /**
     * Set only by start(); the recreate test needs it.
     */
    private ActivityController<ValvoroActivity> controller;
    /** The host listener's calls by method name. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Null until onInitValvoroTVPlayer arrives, and replaced on each later call, so after a source
     * switch it holds the latest API.
     */
    private ValvoroTvPlayerApi player;

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
    }

    /** Opens the config URL as the app opens a channel's stream: ValvoroActivity with the SDK fragment. */
    private void start(String configUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvoroActivity.class)
                .putExtra("title", "Playback").putExtra("stream", configUrl);
        // Only create() runs here; the remaining lifecycle steps wait until the listener is in
        // place.
        controller = Robolectric.buildActivity(ValvoroActivity.class, intent).create();
        activity = controller.get();
        // the fragment the activity put in, before it starts (and asks for its config)
        activity.getSupportFragmentManager().executePendingTransactions();
        listenTo((ValvoroTVPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(ru.lanvonix.android.tvonline.R.id.container));
        // The remaining lifecycle steps, in Robolectric's usual order.
        controller.start().postCreate(null).resume().visible();
    }

    /** A host of its own that lets Exit close it (the app keeps its activity open). */
    private void startClosingOnExit(String configUrl) {
        PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
        // Remote config plus close-on-exit; the fragment gets its listener before it is added.
        builder.buildWithRemoteConfig(configUrl);
        builder.setCloseFragmentWhenExitPressed(true);
        ValvoroTVPlayerFragment fragment = builder.getResult();
        listenTo(fragment);
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow adds the fragment synchronously under the content root.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    /** The host's listener records each call and keeps the player API it is handed. */
    private void listenTo(ValvoroTVPlayerFragment fragment) {
        // One Proxy answers every listener method: each call is logged by name and returns null.
        fragment.setValvoroTVPlayerListener((ValvoroTVPlayerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ValvoroTVPlayerListener.class}, (proxy, method, args) -> {
                    // Appends to the synchronized list, so calls from any thread are recorded.
                    events.add(method.getName());
                    if (method.getName().equals("onInitValvoroTVPlayer")) {
                        player = (ValvoroTvPlayerApi) args[0];
                    }
                    return null;
                }));
    }

    private void startPlaying(String configUrl) throws InterruptedException {
        start(configUrl);
        // player != null guards the early polls, made before the init callback has arrived.
        SdkTestSupport.waitFor("playing", () -> player != null && player.getState() == VideoPlayer.State.STARTED);
    }

    private DialogFragment dialog() throws InterruptedException {
        // Both the quality dialog and the error dialogs are found under the message_dialog tag.
        SdkTestSupport.waitFor("the dialog", () ->
                activity.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
    }

    private void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Runs the work the click posted, such as dismissing the dialog, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long count(String request) {
        // A prefix match, so requests that carry more query parameters still count.
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    private int calls(String name) {
        // How many times that listener method ran; 0 if it never did.
        return Collections.frequency(events, name);
    }

    @Test
    public void startsFromTheConfigAndPlaysTheFirstSourceWithItsTracking() throws Exception {
        startPlaying(LIVE);

        assertEquals(1, calls("onInitValvoroTVPlayer"));
        // Tracking requests run alongside the chain, so they are filtered out before the first six
        // are taken.
        List<String> chain = server.requests().stream().filter(r -> !r.contains("track.example"))
                .limit(6).collect(Collectors.toList());
        // config, then EPG, whoami, session and streams (some at once), then the first source
        assertEquals("GET " + LIVE, chain.get(0));
        // Compared as a set, because these four requests are made together and their order varies.
        assertEquals(Set.of("GET http://api.example/epg", "GET http://api.example/whoami", "GET http://api.example/session",
                "GET http://api.example/playback/streams"), new HashSet<>(chain.subList(1, 5)));
        // The first source carries the session parameter s=abc.
        assertEquals("GET http://media.example/playback/master.m3u8?s=abc", chain.get(5));
        SdkTestSupport.waitFor("a segment", () -> count("GET http://media.example/live/seg0.ts") > 0);
        assertTrue(server.requests().contains(TRACK + "init_end"));
        // first_play_or_ad must fire exactly once, with format=HLS for the m3u8 source.
        SdkTestSupport.waitFor("first play and a heartbeat", () -> count(TRACK + "first_play_or_ad&format=HLS") == 1
                && count(TRACK + "heartbeat") > 0);
    }

    @Test
    public void sourceFailingInPlaybackMovesToTheNext() throws Exception {
        startPlaying("http://player.example/playback/next_source.json");

        // ExoPlayer itself retries the manifest before it reports the error
        int mpd = server.requests().lastIndexOf("GET http://media.example/playback/missing.mpd?s=abc");
        // lastIndexOf finds the final manifest attempt, and the HLS master must come after even
        // that one.
        assertTrue(mpd >= 0 && server.requests().indexOf("GET http://media.example/playback/master.m3u8?s=abc") > mpd);
        // Each source gets its own init callback, so the switch to the second source gives a
        // second call.
        assertEquals(2, calls("onInitValvoroTVPlayer"));
    }

    @Test
    public void controlsReachThePlayerAndTheHostOnceEachAndThePanelHidesAfterThreeSeconds() throws Exception {
        startPlaying(LIVE);
        View panel = activity.findViewById(R.id.live_stream_controls);
        View controls = panel.findViewById(R.id.controls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // 3000 ms of looper time is enough to hide the controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.INVISIBLE, controls.getVisibility());

        panel.findViewById(R.id.pauseButton).performClick();
        // The state changes synchronously on the click, with no looper work needed.
        assertEquals(VideoPlayer.State.PAUSED, player.getState());
        // Pausing the live stream sends content_end exactly once.
        SdkTestSupport.waitFor("content end", () -> count(TRACK + "content_end") == 1);
        panel.findViewById(R.id.playButton).performClick();
        SdkTestSupport.waitFor("playing again", () -> player.getState() == VideoPlayer.State.STARTED);
        panel.findViewById(R.id.stopButton).performClick();
        assertEquals(VideoPlayer.State.STOPPED, player.getState());
        // Each button reached the host listener exactly once.
        assertEquals(List.of(1, 1, 1), List.of(calls("onPauseClick"), calls("onPlayClick"), calls("onStopClick")));
    }

    @Test
    public void qualityDialogOffersTheStreamsBitratesAndOkAppliesTheChoice() throws Exception {
        startPlaying(LIVE);

        activity.findViewById(R.id.qualityButton).performClick();
        DialogFragment quality = dialog();
        View view = quality.getDialog().findViewById(R.id.checkQualityAuto).getRootView();
        // Only the qualities this stream offers are enabled: low and high, not medium.
        assertEquals(List.of(true, false, true), List.of(view.findViewById(R.id.checkQualityLow).isEnabled(),
                view.findViewById(R.id.checkQualityMedium).isEnabled(),
                view.findViewById(R.id.checkQualityHigh).isEnabled()));
        view.findViewById(R.id.checkQualityHigh).performClick();
        // The choice applies on the positive action, after which getQuality returns the High
        // variant.
        view.findViewById(R.id.positive_action).performClick();
        assertTrue(player.getQuality() instanceof Quality.High);
        assertEquals(1, calls("onQualityClick"));
    }

    @Test
    public void screenShowingTheQualityDialogCanBeRecreated() throws Exception {
        startPlaying(LIVE);
        activity.findViewById(R.id.qualityButton).performClick();
        dialog();
        // Destroys and rebuilds the activity while the dialog is open; the check is that the
        // player fragment comes back.
        controller.recreate();
        assertTrue(controller.get().getSupportFragmentManager()
                .findFragmentById(ru.lanvonix.android.tvonline.R.id.container) instanceof ValvoroTVPlayerFragment);
    }

    @Test
    public void failingConfigShowsApi0nwRetryAsksForItAgainExitClosesOnlyTheDialog() throws Exception {
        // The config answers 500, and the dialog text ends with code 1000.
        server.answer(LIVE, new MockResponse().setResponseCode(500));
        start(LIVE);

        assertTrue(dialog().getArguments().getString("content").endsWith(" (1000)"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Retry fetches the config again, so it appears twice; it fails again, which brings the
        // dialog back.
        SdkTestSupport.waitFor("the config again", () -> count("GET " + LIVE) == 2);
        // In the app's own host, Exit only dismisses the dialog, and the activity stays open.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("message_dialog"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failingStreamListsShowApi1nwTrackTheErrorAndRetryRerunsTheStreamChain() throws Exception {
        String config = "http://player.example/playback/no_streams.json";
        // Its own host with close-on-exit, so Exit can be checked to finish the activity.
        startClosingOnExit(config);

        String content = dialog().getArguments().getString("content");
        // The text ends with the code and an error id, for example " (2000 #abc)".
        assertTrue(content, content.matches(".* \\(2000 #\\w+\\)"));
        // Pulls out the id after #; the error event carries it between the encoded brackets %5B
        // and %5D.
        String errorId = content.replaceAll(".*#(\\w+)\\)", "$1");
        SdkTestSupport.waitFor("the error event", () -> count(TRACK + "error&code=2000&adv=%5B" + errorId + "%5D") == 1);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Retry asks for the stream list again, so it appears twice.
        SdkTestSupport.waitFor("the streams again", () -> count("GET http://api.example/playback/missing") == 2);
        // The config is not fetched again but whoami is, so Retry restarts at the stream chain
        // rather than at the config.
        assertEquals(1, count("GET " + config));
        assertEquals(2, count("GET http://api.example/whoami"));

        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // With close-on-exit set, Exit finishes the host activity.
        assertTrue(activity.isFinishing());
    }
}
