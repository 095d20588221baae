/*
 * Builds a LiveStreamInfoResolver from the ctc.json config's stream info, source order and per-URL
 * try limit, then takes sources until none remain. Each getActualStreamData call yields the next
 * source. The assertions fix the order and show that every URL gains the s=abc session parameter,
 * while a query already present is kept (backup.mpd keeps r=2).
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/** The "ctc" stream list's flat URL lists become the source queue the player takes from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ValvoroTVPlayerApplication.class)
public class LiveStreamInfoResolverTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Test
    public void ctcListsGetSessionAndCdnAndComeInSrcOrderUntilTheQueueRunsOut() throws Exception {
        PlayerConfiguration configuration = PlayerTestData.loadConfiguration("http://player.example/ctc.json");
        LiveStreamInfoResolver resolver = new LiveStreamInfoResolver(
                PlayerTestData.requestStreamInfo(configuration),
                configuration.getSrcOrder(),
                configuration.getOneUrlMaxTries());

        assertEquals("MPD http://cdn.example/ctc/dash.mpd?s=abc", next(resolver));
        assertEquals("MPD http://cdn.example/ctc/backup.mpd?r=2&s=abc", next(resolver));
        assertEquals("HLS http://cdn.example/ctc/hls.m3u8?s=abc", next(resolver));
        // After the three sources the queue is empty, and the next call throws instead of
        // returning a source.
        assertThrows(EmptyUrlsQueueException.class, resolver::getActualStreamData);
    }

    private static String next(LiveStreamInfoResolver resolver) {
        SourceInfo source = resolver.getActualStreamData();
        // Type and URL are joined by one space, so each expected string checks both.
        return source.getVideoType() + " " + source.getVideoUrl();
    }
}
