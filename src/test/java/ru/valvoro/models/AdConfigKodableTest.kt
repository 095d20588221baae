package ru.valvoro.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import pro.sollarex.kodable.core.types.KodableException
import pro.sollarex.kodable.core.types.kodablePath
import pro.sollarex.kodable.core.utils.dekode
import pro.sollarex.kodable.core.utils.enkode

/** Roll configs decode as VideoAdsControllerImpl.getAdModel reads them. */
class AdConfigKodableTest {

    /**
     * Kotlin raw strings need ${'$'} for a literal dollar, so the mid-roll URL holds the
     * placeholder pos wrapped in three dollars on each side. pause_roll has a null limiter and an
     * unknown extra field.
     */
    private val siren = """{"data": {
        "config": {"ad": {
            "pre_roll": {"params": {"type": "x", "limiter": 2},
                "items": [{"item": "https://ads.test/pre", "type": "vast"}, {"item": "https://ads.test/promo", "type": "promo"}]},
            "mid_roll": {"params": {}, "items": [{"item": "https://ads.test/mid?pos=${'$'}${'$'}${'$'}pos${'$'}${'$'}${'$'}", "type": "vast"}]},
            "pause_roll": {"params": {"limiter": null}, "items": [{"item": "https://ads.test/pause", "type": "vast"}], "extra": [1, {"a": true}]}}},
        "playlist": {"items": [{"midrolls": {"points": [{"point": 300.5, "placeholders": {"pos": 1}}, {"point": 600, "placeholders": {"pos": "b"}}]},
            "streams": [{"protocol": "hls", "url": "https://stream.test/a.m3u8"}]}]}}}"""

    private val hss = """{"advertisement": {
            "pre_roll": "https://ads.test/pre",
            "mid_roll": {"url10": "https://ads.test/m10", "url2": "https://ads.test/m2", "url1": "https://ads.test/m1", "promo_url": "https://ads.test/promo"},
            "pause_roll": {"url": "https://ads.test/pause"}},
        "midrolls": {"max_midrolls": 3, "points": [120]},
        "adv_points": [{"point": 120, "type": "midroll", "placeholders": {"n": 7}}, {"point": 5, "type": "contentroll"}]}"""

    @Test
    fun sirenConfigDecodesIntoRollsAndPoints() {
        // The promo item stays among the pre-roll URLs and is also its promoUrl. Limiter 2 gives a
        // limit of 2, and a null limiter gives Int.MAX_VALUE. Each mid-roll point fills pos from
        // its own placeholders, 1 and "b", and roll kinds the config lacks come out empty.
        val model = SirenAdModel::class.kodable().dekode(siren).toDomainModel()

        assertEquals(listOf("https://ads.test/pre", "https://ads.test/promo"), model.preRoll.rollData.urls)
        assertEquals("https://ads.test/promo", model.preRoll.rollData.promoUrl)
        assertEquals(2, model.preRoll.limit)
        assertEquals(listOf("https://ads.test/pause"), model.pauseRoll.rollData.urls)
        assertEquals(Int.MAX_VALUE, model.pauseRoll.limit)
        assertEquals(listOf(300.5, 600.0), model.midRoll.rollData.map { it.point })
        assertEquals(listOf("https://ads.test/mid?pos=1"), model.midRoll.rollData[0].preparedUrls)
        assertEquals(listOf("https://ads.test/mid?pos=b"), model.midRoll.rollData[1].preparedUrls)
        assertEquals(0, model.postRoll.rollData.urls.size)
        assertEquals(0, model.contentRoll.rollData.size)
    }

    @Test
    fun hssConfigDecodesIntoRollsAndPoints() {
        // The mid_roll url keys become one point at 120, with max_midrolls 3 as its limit and
        // promo_url as its promo. The contentroll entry becomes a content-roll point at 5.
        val model = HssAdModel::class.kodable().dekode(hss).toDomainModel()

        assertEquals(listOf("https://ads.test/pre"), model.preRoll.rollData.urls)
        assertEquals(listOf("https://ads.test/pause"), model.pauseRoll.rollData.urls)
        assertEquals(3, model.midRoll.limit)
        assertEquals(1, model.midRoll.rollData.size)
        assertEquals(120.0, model.midRoll.rollData[0].point, 0.0)
        assertEquals("https://ads.test/promo", model.midRoll.rollData[0].promoUrl)
        // url keys by length, then text; the promo is not among them
        assertEquals(listOf("https://ads.test/m1", "https://ads.test/m2", "https://ads.test/m10"),
            model.midRoll.rollData[0].preparedUrls)
        assertEquals(listOf(5.0), model.contentRoll.rollData.map { it.point })
    }

    @Test
    fun pathMovesToTheNestedValue() {
        // The HSS config sits at index 1 of responses, and the path responses.1 decodes only that
        // object.
        val wrapped = """{"status": "ok", "responses": [{"skip": [1, 2]}, $hss]}"""

        val model = HssAdModel::class.kodable().dekode(wrapped, kodablePath("responses.1"))

        assertEquals(3, model.midrolls?.maxMidrolls)
    }

    @Test
    fun missingRequiredPropertyThrowsNamingIt() {
        // The HSS config has no "data": the Siren reader must refuse it so the controller falls back.
        assertKodableException("data") { SirenAdModel::class.kodable().dekode(hss) }
        // A data object without playlist also fails, as does an adv point without its type.
        assertKodableException("playlist") { SirenAdModel::class.kodable().dekode("""{"data": {"config": {}}}""") }
        assertKodableException("type") { AdvPoint::class.kodable().dekode("""{"point": 1}""") }
    }

    @Test
    fun enkodedValueRoundTrips() {
        // The enum encodes as its name in a JSON string and decodes back to the same constant.
        val json = RollType::class.kodable().enkode(RollType.prepauseroll)

        assertEquals("\"prepauseroll\"", json)
        assertEquals(RollType.prepauseroll, RollType::class.kodable().dekode(json))
    }

    /**
     * Passes only on a KodableException whose message names the property in single quotes. The
     * AssertionError from fail and any other exception are not caught, so they fail the test.
     */
    private fun assertKodableException(property: String, block: () -> Unit) {
        try {
            block()
            fail("no KodableException for $property")
        } catch (e: KodableException) {
            assertTrue(e.message, e.message!!.contains("'$property'"))
        }
    }
}
