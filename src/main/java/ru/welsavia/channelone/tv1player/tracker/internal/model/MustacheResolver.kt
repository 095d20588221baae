/*
 * Builds tracking URLs by replacing placeholder keys in a URL template with URL-encoded values.
 * One map holds values that persist across requests: it is seeded once at construction, changed by
 * the public setters, and partly refreshed at the start of each createValidUrl call. That call
 * then substitutes the map's values, then the per-request values from the given container, and
 * finally strips whatever still matches the unknown-placeholder pattern. Program ids are filled
 * from the EPG provider only after a non-zero stream timestamp has been set.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.*
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.advId
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.applicationID
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.currentUserTime
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.deviceModel
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.deviceType
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.deviceVendor
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.eventType
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.osVersionMajor
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.osVersionMinor
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.randomU32Int
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.sdkVersion
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.sessionId
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.timeZoneOffset
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.tnsDeviceType
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.userId
import ru.welsavia.channelone.tv1player.util.Loggi

internal class MustacheResolver {
    /**
     * An EnumMap, so iteration and therefore replacement order follows the Mustache declaration
     * order; the device values put here are read once, when the resolver is constructed.
     */
    private val deviceDependentlyMustaches: MutableMap<Mustache, String> =
        initDeviceDependentlyMustaches()

    /**
     * May stay null; program placeholders then take the values of Program.emptyProgram().
     */
    var epgProvider: EpgProvider? = null

    /**
     * The instance lock covers both the refresh of per-request values and the substitution. A
     * placeholder present in both this resolver's map and the container gets this map's value,
     * because the first replacement consumes it.
     */
    @Synchronized
    fun createValidUrl(
        mustacheContainer: MustacheContainer,
        urlWithMustaches: String,
    ): String {
        initCurrentRequestMustaches()

        var resultUrl = urlWithMustaches
        for (mustache in deviceDependentlyMustaches) {
            // Replacement is literal text matching, ignoring case, so a template key written in a
            // different case is still replaced; each value is Uri.encode'd before insertion.
            resultUrl = resultUrl.replace(mustache.key.mustacheKey, Uri.encode(mustache.value), ignoreCase = true)
        }
        for (mustache in mustacheContainer.mustachesForRequest) {
            resultUrl = resultUrl.replace(mustache.key.mustacheKey, Uri.encode(mustache.value), ignoreCase = true)
        }
        // Runs last so any placeholder that neither map supplied is removed, rather than sent as
        // raw template text.
        return initUnknownOrNoDataMustaches(resultUrl)
    }

    private fun initUnknownOrNoDataMustaches(url: String): String {
        return url.replace(UNKNOWN_MUSTACHE.mustacheKey.toRegex(), "")
    }

    /**
     * STREAM_FORMAT, CDN, STREAM_PATH and the per-request keys are absent here until a setter or
     * initCurrentRequestMustaches adds them.
     */
    private fun initDeviceDependentlyMustaches(): MutableMap<Mustache, String> {
        val result: MutableMap<Mustache, String> = EnumMap(Mustache::class.java)

        result[Mustache.USER_OS_NAME] = Mustache.OS_NAME
        result[Mustache.SDK_VERSION] = sdkVersion
        result[Mustache.USER_OS_VER_MAJOR] = osVersionMajor
        result[Mustache.USER_OS_VER_MINOR] = osVersionMinor
        result[Mustache.DEVICE_VENDOR] = deviceVendor
        result[Mustache.DEVICE_MODEL] = deviceModel

        result[Mustache.CLIENT_TIME_ZONE_OFFSET] = timeZoneOffset
        result[Mustache.SID] = sessionId
        result[Mustache.UID] = userId
        result[Mustache.APPLICATION_ID] = applicationID
        result[Mustache.TNS_DEVICE_TYPE] = tnsDeviceType
        result[Mustache.DEVICE_TYPE] = deviceType

        result[Mustache.EVENT_TYPE] = eventType

        // Defaults to the main-video value until setWasBlackoutedMustache is called.
        result[Mustache.WAS_BLACKOUTED] = StreamType.MAIN_VIDEO.value
        // The initial timestamp taken at construction; setTimestampMustache later overwrites it,
        // and this value gates initProgramMustaches.
        result[Mustache.STREAM_TS] = currentUserTime

        return result
    }

    fun setTimestampMustache(timestamp: String) {
        deviceDependentlyMustaches[STREAM_TS] = timestamp
    }

    fun setWasBlackoutedMustache(streamType: StreamType) {
        deviceDependentlyMustaches[WAS_BLACKOUTED] = streamType.value
    }

    fun setStreamFormat(streamFormat: String) {
        deviceDependentlyMustaches[STREAM_FORMAT] = streamFormat
    }

    fun setCdnDomain(cdnDomain: String) {
        deviceDependentlyMustaches[CDN] = cdnDomain
    }

    fun setStreamPath(path: String) {
        deviceDependentlyMustaches[STREAM_PATH] = path
    }

    private fun initCurrentRequestMustaches() {
        // Run initialisation ids
        deviceDependentlyMustaches[EVENT_TS] = currentUserTime
        // A non-empty advertising id already in the map is kept; otherwise the current one is
        // fetched, or an empty string when none is available yet.
        val advertisingId = deviceDependentlyMustaches[ADV_ID]?.takeIf { it.isNotEmpty() } ?: advId ?: ""
        deviceDependentlyMustaches[ADV_ID] = advertisingId
        // Read again on every request, overwriting the previous request's value.
        deviceDependentlyMustaches[INSTANT_RAND_U32INT] = randomU32Int.toString()

        // Init program mustaches
        initProgramMustaches()
    }

    /**
     * Parses STREAM_TS as a Long; a missing, unparsable or "0" value yields 0 and returns early,
     * leaving any program ids from an earlier request unchanged. For example, "12345" proceeds,
     * while "abc" logs a warning and stops.
     */
    private fun initProgramMustaches() {
        val timestamp: Long = try {
            deviceDependentlyMustaches[STREAM_TS]?.toLong() ?: 0L
        } catch (ex: NumberFormatException) {
            Loggi.w("Timestamp parsing error")
            0L
        }

        if (timestamp == 0L) {
            return
        }

        // Falls back to the empty program when there is no provider or it returns null.
        val program = epgProvider?.getCurrentProgram() ?: Program.emptyProgram()
        deviceDependentlyMustaches[PROJECT_ID] = program.projectId
        deviceDependentlyMustaches[SEASON_ID] = program.seasonId
        deviceDependentlyMustaches[PROGRAMME_ID] = program.programId
        deviceDependentlyMustaches[EPG_ID] = program.epgId
    }
}
