/*
 * Models a stream's quality tier as one of three sealed variants that carry frame height, width
 * and bitrate. A kilobit figure and a Russian tier label are derived from them.
 */
package ru.welsavia.channelone.tv1player.entities

import java.io.Serializable
import java.util.Objects
import kotlin.math.ceil

/**
 * Equality compares height, width and bitrate only, so a High and a Low with the same numbers are
 * equal; hashCode follows the same fields.
 */
sealed class Quality private constructor(val height: Int, val width: Int, val bitrate: Int) : Serializable {

    /**
     * Divides bitrate by 1024 and rounds up. For example, 1228800 gives exactly 1200, while
     * 1228801 gives 1201.
     */
    val bitrateInKbs: Long
        get() = ceil(bitrate / 1024.0).toLong()

    /**
     * The when covers all three sealed subclasses with no else branch, so a new variant would need
     * its own branch here.
     */
    val qualityDescription: String get() = when (this) {
        is High -> "высокое"
        is Middle -> "среднее"
        is Low -> "низкое"
    }

    class High(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Middle(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Low(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Quality) return false

        return height == other.height && width == other.width && bitrate == other.bitrate
    }

    override fun hashCode(): Int = Objects.hash(height, width, bitrate)

    override fun toString(): String {
        return "Quality{, height='$height', width='$width', bitrate='$bitrate'}"
    }

    companion object {
        /**
         * Both are multiples of 1024: bitrateInKbs turns them into 1200 and 600.
         */
        const val HIGH_QUALITY_BITRATE = 1228800 // 1.2Mb
        const val LOW_QUALITY_BITRATE = 614400   // 0.6Mb
    }
}
