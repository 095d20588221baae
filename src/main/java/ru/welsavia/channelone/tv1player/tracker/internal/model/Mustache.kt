/*
 * Defines the double-brace placeholder keys that tracker request templates contain, and, in the
 * companion, the device, OS, app and time values used to fill them. Each companion property is a
 * getter recomputed on every read. Values such as the session UUID, timestamp and random number
 * therefore change between reads, and a caller needing one stable value must keep it.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import android.os.Build
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import ru.welsavia.channelone.tv1player.BuildConfig
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

private const val TNS_DEVICE_TYPE_ANDROID = "3"
private const val EVENT_TYPE_LIVE = "1"
private const val DEVICE_TYPE_MOBILE = "mobile"
private const val DEVICE_TYPE_TABLET = "tablet"
private const val DEVICE_TYPE_TV = "TV"

/**
 * Replacement should go by mustacheKey, not by the constant's name, because the two differ for
 * some entries such as ADV_ID.
 */
enum class Mustache(val mustacheKey: String) {
    USER_OS_NAME("{{USER_OS_NAME}}"),
    CDN("{{CDN}}"),
    AD_SYSTEM("{{AD_SYSTEM}}"),
    SRC_URL("{{SRC_URL}}"),
    PROJECT_ID("{{PROJECT_ID}}"),
    CLIENT_AD_SEC("{{CLIENT_AD_SEC}}"),
    EVENT_NAME("{{EVENT_NAME}}"),
    AD_WRAPPED("{{AD_WRAPPED}}"),
    SID("{{SID}}"),
    CONTENT_SEC("{{CONTENT_SEC}}"),
    BLOCK_POS("{{BLOCK_POS}}"),
    DEVICE_MODEL("{{DEVICE_MODEL}}"),
    AD_CLICK("{{AD_CLICK}}"),
    UID("{{UID}}"),
    USER_OS_VER_MAJOR("{{USER_OS_VER_MAJOR}}"),
    USER_OS_VER_MINOR("{{USER_OS_VER_MINOR}}"),
    DEVICE_VENDOR("{{DEVICE_VENDOR}}"),
    AD_TITLE("{{AD_TITLE}}"),
    SEASON_ID("{{SEASON_ID}}"),
    PROGRAMME_ID("{{PROGRAMME_ID}}"),
    VAST_URL("{{VAST_URL}}"),
    VAST_URL2("{{VAST_URL2}}"),
    CREATIVE_ID("{{CREATIVE_ID}}"),
    ERROR_ID("{{ERROR_ID}}"),
    ERROR_TITLE("{{ERROR_TITLE}}"),
    BUFFERING_SEC("{{BUFFERING_SEC}}"),

    INIT_SEC("{{INIT_SEC}}"),
    BITRATE("{{BITRATE}}"),
    AD_FINAL("{{AD_FINAL}}"),
    PAUSE_SEC("{{PAUSE_SEC}}"),
    DRM("{{DRM}}"),
    AD_COUNT("{{AD_COUNT}}"),
    BUFFERING_COUNT("{{BUFFERING_COUNT}}"),
    TNS_DEVICE_TYPE("{{TNS_DEVICE_TYPE}}"),
    DEVICE_TYPE("{{DEVICE_TYPE}}"),
    EVENT_TS("{{EVENT_TS}}"),
    CLIENT_AD_BLOCK_SKIP("{{CLIENT_AD_BLOCK_SKIP}}"),
    SRC_TYPE("{{SRC_TYPE}}"),
    SDK_VERSION("{{SDK_VERSION}}"),
    AD_POSITION("{{AD_POSITION}}"),
    APPLICATION_NAME("{{APPLICATION_NAME}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"),
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"),
    STREAM_TS("{{STREAM_TS}}"),
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),

    APPLICATION_ID("{{APPLICATION_NAME}}"),
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    STREAM_PATH("{{STREAM_PATH}}"),

    ADV_ID("{{AD_VID}}"),
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"),
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),
    ADFOX_EID3("{{ADFOX_EID3}}"),

    BLACKOUT_SEC("{{BLACKOUT_SEC}}"),
    PREPARING_SEC("{{PREPARING_SEC}}"),
    ERROR_ADV("{{ERROR_ADV}}"),

    EPG_ID("{{EPG_ID}}"),

    API_URL("{{API_URL}}"),
    ERROR_CODE("{{ERROR_CODE}}"),

    /**
     * Unlike the others, this key is a regular expression rather than literal text: the escaped
     * braces and lazy .*? match any single placeholder up to its first closing braces.
     */
    UNKNOWN_MUSTACHE("""\{\{.*?\}\}"""),
    ;

    companion object {

        const val NO_DATA = ""

        const val OS_NAME = "Android"

        val sdkVersion: String
            get() = Uri.encode(BuildConfig.SDK_VERSION)

        /**
         * Takes the release text before the first dot, e.g. "11.2" gives "11", and uses a release
         * with no dot whole; the elvis gives "" if encoding yields null.
         */
        val osVersionMajor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")) ?: ""

        /**
         * Takes everything after the first dot, so "11.2.1" gives "2.1", while a release with no
         * dot, such as "11", falls back to "0.0".
         */
        val osVersionMinor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")) ?: ""

        val deviceVendor: String
            get() = Build.MANUFACTURER ?: ""

        val deviceModel: String
            get() = Build.MODEL ?: ""

        val timeZoneOffset: String
            get() {
                val tz = TimeZone.getDefault()
                // rawOffset is the standard offset in milliseconds, without daylight saving; e.g.
                // UTC+3 gives 10800000 / 1000 = 10800 seconds.
                val sec = tz.rawOffset / 1000
                return sec.toString()
            }

        val userId: String
            get() = TrackerSettings.getUserId() ?: ""


        /**
         * Makes a new random UUID on every read, so each access gives a different id.
         */
        val sessionId: String
            get() = UUID.randomUUID().toString()

        val currentUserTime: String
            get() {
                val instance = Calendar.getInstance()
                // Gives Unix time in whole seconds; integer division drops the milliseconds.
                val ts = instance.timeInMillis / 1000
                return ts.toString()
            }

        val advId: String?
            get() = AdvertisingIdHelper.getInstance().advertisingId

        val deviceType: String
            get() {
                // Only two results are possible: TV when DeviceChecker reports a TV, otherwise
                // mobile.
                return if (DeviceChecker.isTv())
                    DEVICE_TYPE_TV
                else
                    DEVICE_TYPE_MOBILE
            }

        val eventType: String
            get() = EVENT_TYPE_LIVE

        val tnsDeviceType: String
            get() = TNS_DEVICE_TYPE_ANDROID

        val applicationID: String
            get() {
                // Any exception is logged and yields an empty string instead of propagating.
                return try {
                    Uri.encode(ValvoroSDK.getInstance().applicationContext.packageName)
                } catch (e: Exception) {
                    Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                    ""
                }
            }

        /**
         * Picks from 0 to Int.MAX_VALUE inclusive, so the result is never negative.
         */
        val randomU32Int: Int
            get() = (0..Int.MAX_VALUE).random()

        val eid3: String
            @JvmStatic
            get() {
                val eid = "dvtp:$tnsDeviceType" +
                        ":adid:$userId" +
                        (if (advId.isNullOrEmpty()) "" else ":advid:$advId") +
                        ":mac:$deviceMac"
                Loggi.d("EID_3", "eid3 is: $eid")
                return eid
            }

        private val deviceMac: String
            get() = MacAddressHelper.getInstance().getMacAddress()

    }
}
