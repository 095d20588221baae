/*
 * Opens the main screen against the local server and checks the channel grid. The fixed channels
 * come first and the server's list follows them; a dropped connection or an error status leaves
 * only the fixed ones plus a toast. Taps are checked through the intents the screen starts. One
 * fixed channel is carried on into its player screen until its stream plays. Each test simulates a
 * new process first and builds its own screen through openGrid.
 */
package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.lanvonix.android.tvonline.activities.MainActivity;
import ru.lanvonix.android.tvonline.activities.TVActivity;
import ru.lanvonix.android.tvonline.activities.ValvoroActivity;
import ru.welsavia.channelone.tv1player.SdkTestSupport;

/** The main screen: the channel grid, opening a channel, a fixed channel playing, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fixed channel titles in grid order. Both failure tests expect exactly this list, and the
     * full grid is this list followed by the two server channels.
     */
    private static final List<String> FIXED = Arrays.asList("ТВЦ", "5 канал", "Че", "Домашний", "Известия",
            "Мир", "Муз ТВ", "РЕН ТВ", "Спас", "Культура", "Россия 1", "Россия 24", "СТС", "СТС love");

    @Rule
    public final LocalServerRule server = new LocalServerRule();

    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void start() throws Exception {
        Device.newProcess();
    }

    /** Opens the main screen, waits for its list and lays the whole grid out on a tall screen. */
    private void openGrid() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.listTV);
        // The adapter arrives after the network list request, so the looper is run until it is
        // set.
        Device.await(() -> grid.getAdapter() != null);
        // A RecyclerView creates children only for the area it lays out. A height of 20000 px puts
        // every card on screen at once, so the texts and card helpers see all of them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 20000);
    }

    /**
     * Looks among the laid-out children for the one showing that name and returns its clickable
     * card view. A name that is not laid out fails the test.
     */
    private View card(String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            if (Device.texts(card).contains(name)) {
                return card.findViewById(R.id.tv_card);
            }
        }
        throw new AssertionError(name + " is not in the grid");
    }

    @Test
    public void gridShowsFixedChannelsThenServersInTwoColumns() throws Exception {
        openGrid();
        List<String> names = new ArrayList<>(FIXED);
        names.addAll(Arrays.asList("Web TV", "SDK TV"));
        assertEquals(names, Device.texts(grid));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(server.requests().contains("GET http://tvapi.example/channelsandroid.php"));
        ImageView logo = card("ТВЦ").findViewById(R.id.preview_tv);
        // The logo loads asynchronously, so the test waits for its drawable instead of checking
        // once.
        Device.await(() -> logo.getDrawable() != null);
    }

    @Test
    public void failingRequestShowsToastAndFixedChannels() throws Exception {
        // DISCONNECT_AT_START drops the connection before any response, which gives the failure
        // path rather than the error-status one tested next.
        server.answer("http://tvapi.example/channelsandroid.php",
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        openGrid();
        assertEquals(FIXED, Device.texts(grid));
        assertEquals("Не удалось получить список каналов", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorStatusShowsToastAndFixedChannels() throws Exception {
        server.answer("http://tvapi.example/channelsandroid.php", new MockResponse().setResponseCode(500));
        openGrid();
        assertEquals(FIXED, Device.texts(grid));
        assertEquals("Не удалось получить список каналов", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensPlayerScreenByChannelFlagWithTitleAndStream() throws Exception {
        openGrid();
        card("Web TV").performClick();
        // The click only records an intent here; the target class and extras are read from it.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(TVActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Web TV", web.getStringExtra("title"));
        assertEquals("http://tvapi.example/web/tv.html", web.getStringExtra("stream"));

        card("SDK TV").performClick();
        assertEquals(ValvoroActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fixedChannelTappedPlaysFromItsConfig() throws Exception {
        openGrid();
        card("ТВЦ").performClick();
        // Unlike the tap test, this intent is actually started, so the player screen runs against
        // the local server.
        ValvoroActivity player = (ValvoroActivity) Device.next(main).get();
        assertEquals("ТВЦ", ((TextView) player.findViewById(R.id.title)).getText().toString());
        View pause = player.findViewById(ru.welsavia.channelone.tv1player.R.id.pauseButton);
        // In the live panel, pause is visible only in the play state, so a shown pause button
        // means playback started.
        SdkTestSupport.waitFor("the stream to play", pause::isShown);
        // The config, streams list and first segment requests show that the whole path ran through
        // the local server.
        assertTrue(server.requests().containsAll(Arrays.asList(
                "GET " + new TVRepository().getListTVOnline().get(0).getStream(),
                "GET http://api.example/channels/streams", "GET http://media.example/live/seg0.ts")));
    }

    @Test
    public void backLeavesMainScreen() throws Exception {
        openGrid();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
