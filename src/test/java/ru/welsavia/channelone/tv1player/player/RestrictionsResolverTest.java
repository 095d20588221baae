/*
 * Loads a config and its stream info from the local server, then builds the live data source the
 * way the fragment does. Two RestrictionsResolvers then run over the same restrictions repository
 * and refresh period. They differ only in geo info: one uses the geo info from the stream info,
 * the other a GeoInfo of ("", "KZ"). Each listener always reports STARTED and records which start
 * method the resolver calls. The test waits until the first listener has a call and the server has
 * seen four restrictions requests. It then expects the first call to be the restriction and the
 * second listener to have none.
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lanvonix.android.tvonline.LocalServerRule;
import ru.welsavia.channelone.tv1player.SdkTestSupport;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper;
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper;

/** A restriction window forbidding the viewer's country switches a playing stream to the blackout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ValvoroTVPlayerApplication.class)
public class RestrictionsResolverTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    /** A player that is playing and records what the resolver asks of it. */
    private static class PlayingPlayer implements RestrictionsListener {
        /**
         * Every start call the resolver makes, in order, as "restriction" or "main video"; the
         * test reads only the first entry.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public VideoPlayer.State getPlayerState() {
            // Reports STARTED on every query, so the resolver always sees a player that is already
            // playing.
            return VideoPlayer.State.STARTED;
        }

        @Override
        public void startRestriction() {
            calls.add("restriction");
        }

        @Override
        public void startMainVideo() {
            calls.add("main video");
        }
    }

    @Test
    public void forbiddenCountryGetsTheRestrictionOthersKeepTheMainVideo() throws Exception {
        PlayerConfiguration configuration = PlayerTestData.loadConfiguration("http://player.example/ctc.json");
        LiveStreamInfo info = PlayerTestData.requestStreamInfo(configuration);
        // Picks the actual stream data in the config's source order, which the data source below
        // is built from.
        LiveStreamInfoResolver resolver = new LiveStreamInfoResolver(info, configuration.getSrcOrder());
        // the data source the fragment hands to the player, which starts the resolver from it
        PlayerDataSource dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(resolver,
                resolver.getActualStreamData(), null, configuration, true, null,
                GeoInfoMapper.mapToGeoInfo(info), 0,
                OrbitDependentlyDataSourceMapper.map(LiveStreamApiDataSourceMapper.mapFromPlayerConfig(configuration)),
                (message, url) -> { });
        PlayingPlayer inRussia = new PlayingPlayer();
        PlayingPlayer inKazakhstan = new PlayingPlayer();
        // Takes its period, repository and geo info from the data source, just as the player
        // would.
        new RestrictionsResolver(inRussia, dataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(),
                dataSource.getRestrictionsRepository(), dataSource.getGeoInfo()).startObserveRestrictions();
        // Shares the repository and period with the first resolver, so only the geo info can
        // change the outcome.
        new RestrictionsResolver(inKazakhstan, dataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(),
                dataSource.getRestrictionsRepository(), new GeoInfo("", "KZ")).startObserveRestrictions();

        // each tick decides on the previous tick's answer: wait for both to have had two answers
        SdkTestSupport.waitFor("the restriction", () -> !inRussia.calls.isEmpty()
                && server.requests().stream().filter(r -> r.contains("/restrictions")).count() >= 4);
        // Four requests means two answers for each of the two resolvers. By then the second
        // resolver has had the same chances to act as the first.
        assertEquals("restriction", inRussia.calls.get(0));
        // Not even startMainVideo is called: when a country is not forbidden, the playing stream
        // is left alone.
        assertTrue(inKazakhstan.calls.isEmpty());
    }
}
