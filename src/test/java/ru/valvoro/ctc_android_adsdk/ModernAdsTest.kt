/*
 * Exercises the ad SDK's AdViewer and AdController against VAST files served by the local server,
 * on a bare Activity whose FrameLayout is the ad container. Each test steps the main looper with
 * runUntil while network answers arrive. It then judges what was shown from the views recorded as
 * added to the container, and what was reported from the server's request log, where tracking
 * pixels appear as GET lines. The controller tests pass a RecordingPlayer and a Siren-style JSON
 * config, and read the order of setCanPlay calls and loading callbacks from one shared list.
 */
package ru.valvoro.ctc_android_adsdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.lanvonix.android.tvonline.LocalServerRule
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.view.VASTView
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.VAST
import java.time.Duration
import java.util.Collections
import java.util.concurrent.TimeUnit

/** The modern ad SDK against the local server (stubs/server/files/vast.example). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModernAdsTest {
    @get:Rule
    val server = LocalServerRule()

    /**
     * JUnit creates a new test instance for each test, so every test gets its own activity,
     * container, added list and settings.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity).also { activity.setContentView(it) }
    private val added = mutableListOf<View>()
    /**
     * The lambdas hand the SDK this container to draw ads in and this activity.
     */
    private val settings = ComplexSettings({ container }, { activity })

    init {
        // The ad view is removed again when the ad ends, so childCount alone cannot show that one
        // was ever displayed; this listener keeps every view that was added.
        container.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { added += child }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
    }

    @Test
    fun wrapperToInLinePlaysToTheEndWithPixels() {
        // The wrapper document leads on to an in-line ad; preparing resolves that chain and
        // completes with VastAdMeta.
        val viewer = AdViewer(settings, "http://vast.example/wrapper.xml")
        val meta = viewer.prepareAd()
        runUntil { meta.isCompleted }
        assertTrue(meta.getCompleted() is VastAdMeta)

        val played = viewer.playAd()
        // Waits both for the played deferred and for the complete pixel, which arrives separately
        // over the network.
        runUntil { played.isCompleted && hit("complete") }
        // Exactly one view was added, the VAST view, and it is gone by the end; single() throws if
        // there were none or several.
        assertTrue(added.single() is VASTView)
        assertEquals(0, container.childCount)
        assertTrue(hit("wrapper-impression") && hit("impression") && hit("start"))
        assertFalse(hit("skip"))
    }

    @Test
    fun skipControlShowsAtSkipTimeAndEndsTheAd() {
        // Played without a prepareAd call first.
        val played = AdViewer(settings, "http://vast.example/wrapper.xml").playAd()
        runUntil { container.childCount == 1 }
        val skip = container.findViewById<View>(R.id.skipAdV)
        // The skip control is inside the ad view but stays hidden until the ad's skip time passes
        // on the looper clock.
        assertFalse(skip.isShown)
        runUntil { skip.isShown }
        // Skipping ends the ad early: the view is removed, the skip pixel is sent and the complete
        // pixel is not.
        skip.performClick()
        runUntil { played.isCompleted && hit("skip") }
        assertEquals(0, container.childCount)
        assertFalse(hit("complete"))
    }

    @Test
    fun noAdFailedDownloadAndBrokenWrapperGiveNoBanner() {
        // An empty VAST, a file the server does not have and a broken wrapper each end with
        // NoBannerMeta. The file name is the assertion message, so a failure names its case.
        for (file in listOf("empty.xml", "missing.xml", "broken-wrapper.xml")) {
            val viewer = AdViewer(settings, "http://vast.example/$file")
            val meta = viewer.prepareAd()
            val played = viewer.playAd()
            runUntil { played.isCompleted }
            assertSame(file, NoBannerMeta, meta.getCompleted())
        }
        // The broken wrapper reports its error pixel, and none of the cases added a view.
        runUntil { hit("wrapper-error") }
        assertTrue(added.isEmpty())
    }

    @Test
    fun vastAfterALeadingCommentIsReadFromItsRootElement() {
        // A comment comes before the root element, yet both the model parser and the content
        // provider must find VAST and read version 3.0.
        val xml = "<?xml version=\"1.0\"?><!-- ad --><VAST version=\"3.0\"/>"
        assertEquals(3.0, VAST.init(xml).version, 0.0)
        // runBlocking waits on the provider's deferred data, and !! makes a null provider fail the
        // test.
        val data = runBlocking { VASTContentProvider.create(xml, activity)!!.getData().await() }
        assertEquals(3.0, (data as VAST).version, 0.0)
    }

    @Test
    fun controllerReportsRollPointsAndBuildsPreRollViewers() {
        // setCanPlay and the loading callback append to this one list, so its order shows how they
        // interleave.
        val calls = Collections.synchronizedList(mutableListOf<String>())
        val player = RecordingPlayer(calls)
        val rollSettings = ComplexSettings({ container }, { activity }, adLoadingCallback = { type, index, url ->
            calls += "$type $index ${url.substringBefore('?')}"
        })
        val controller = AdController.defaultAdController(player, rollSettings)

        // Initialising from the config under the "result" key hands the player this controller and
        // the two mid-roll points, 30 and 60.
        controller.initialize(SIREN, "result")
        assertEquals(Pair(controller, listOf(30.0, 60.0)), player.ready)

        // When the player announces playback, the pre-roll starts. Play is held off and each
        // pre-roll URL is tried in config order; since neither yields an ad, play is allowed
        // again.
        player.listeners { it.playerWillStartPlaying() }
        runUntil { "canPlay true" in calls }
        assertEquals(listOf("canPlay false", "preroll 0 http://vast.example/empty.xml",
                "preroll 1 http://vast.example/missing.xml", "canPlay true"), calls)
        // The actual request carries eid1 and pr parameters with numeric values, which the
        // callback record above cuts off.
        assertTrue(server.requests().any { it.matches(Regex("GET http://vast.example/empty.xml\\?eid1=\\d+&pr=\\d+")) })
    }

    @Test
    fun preRollCancelledWhileCheckingGivesThePlayerBack() {
        // The server holds back its headers for 2 s, so the pre-roll check is still waiting when
        // cancel is called.
        server.answer("http://vast.example/empty.xml", MockResponse().setHeadersDelay(2, TimeUnit.SECONDS))
        val calls = Collections.synchronizedList(mutableListOf<String>())
        val player = RecordingPlayer(calls)
        val controller = AdController.defaultAdController(player, settings)
        controller.initialize(SIREN, "result")

        player.listeners { it.playerWillStartPlaying() }
        runUntil { server.requests().any { it.startsWith("GET http://vast.example/empty.xml") } }
        controller.cancel()
        runUntil { "canPlay true" in calls }
        // Only the hold and the release are recorded, because these settings have no loading
        // callback; cancelling still gives playback back.
        assertEquals(listOf("canPlay false", "canPlay true"), calls)
    }

    /** The caller's player: records setCanPlay and keeps what onAdControllerReady hands it. */
    private class RecordingPlayer(val calls: MutableList<String>) : Player {
        override var listeners = MulticastDelegate<PlayerListener>()
        var ready: Pair<AdController?, List<Double>?>? = null
        override fun setCanPlay(canPlay: Boolean) { calls += "canPlay $canPlay" }
        override fun onAdControllerReady(controller: AdController?, rolls: List<Double>?) {
            ready = Pair(controller, rolls)
        }
    }

    /**
     * An exact match on the request line, so a pixel URL with a query string would not count.
     */
    private fun hit(pixel: String) = "GET http://vast.example/px/$pixel" in server.requests()

    /** Runs the main looper (and the clock) in 100 ms steps until the condition holds. */
    private fun runUntil(condition: () -> Boolean) {
        // The 20 s limit is wall-clock time. Each round moves the looper's clock 100 ms and sleeps
        // 10 ms so that server answers can reach the main looper.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private companion object {
        /**
         * Two pre-roll items with empty params, and one playlist item with mid-roll points at 30
         * and 60; the controller tests expect exactly these.
         */
        const val SIREN = """{"result": {"data": {
            "config": {"ad": {"pre_roll": {"params": {}, "items": [
                {"item": "http://vast.example/empty.xml"}, {"item": "http://vast.example/missing.xml"}]}}},
            "playlist": {"items": [{"midrolls": {"points": [{"point": 30}, {"point": 60}]}}]}}}}"""
    }
}
