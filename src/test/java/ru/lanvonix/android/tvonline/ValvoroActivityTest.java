/*
 * Opens ValvoroActivity with a title and a stream config URL. It checks that the title is shown
 * and that a ValvoroTVPlayerFragment sits in the container, holding that URL as its remote config
 * argument. It then checks that the full-screen button switches the content area between its
 * layout height and full height, hiding and restoring the banner and swapping the button's icon.
 */
package ru.lanvonix.android.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanvonix.android.tvonline.activities.ValvoroActivity;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;

/** The SDK player screen: title, the player fragment for the stream's config, the full-screen toggle. */
@RunWith(RobolectricTestRunner.class)
public class ValvoroActivityTest {
    /**
     * Passed as the "stream" extra and expected back unchanged as the fragment's
     * arg_remote_config_url argument.
     */
    private static final String STREAM = "http://tvapi.example/sdk/sdk.json";

    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Before
    public void start() throws Exception {
        Device.newProcess();
    }

    @Test
    public void showsPlayerFragmentForStreamAndTogglesFullScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvoroActivity.class)
                .putExtra("title", "SDK TV").putExtra("stream", STREAM);
        ValvoroActivity valvoro = Robolectric.buildActivity(ValvoroActivity.class, intent).setup().get();
        assertEquals("SDK TV", ((TextView) valvoro.findViewById(R.id.title)).getText().toString());
        Fragment player = valvoro.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(player instanceof ValvoroTVPlayerFragment);
        assertEquals(STREAM, player.getArguments().getString("arg_remote_config_url"));

        View content = valvoro.findViewById(R.id.content_valvoro);
        View banner = valvoro.findViewById(R.id.adView);
        ImageButton fullScreen = valvoro.findViewById(R.id.btn_full_screen);
        // The content area's own height from the layout, kept so the test can check that leaving
        // full screen restores exactly this value.
        int height = content.getLayoutParams().height;
        assertTrue(height > 0);

        // The first press gives full screen, removes the banner and shows the exit icon;
        // getCreatedFromResId tells which drawable resource the button now shows.
        fullScreen.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(R.drawable.ic_full_screen_exit, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());

        // The second press undoes every change made by the first.
        fullScreen.performClick();
        assertEquals(height, content.getLayoutParams().height);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(R.drawable.ic_fullscreen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
    }
}
