/*
 * Sorts an ExoPlayer Format into Low, Middle or High Quality by bitrate, copying its height, width
 * and bitrate into the result.
 */
package ru.welsavia.channelone.tv1player.mappers

import com.google.android.exoplayer2.Format

import ru.welsavia.channelone.tv1player.entities.Quality

internal fun Format.toQuality(): Quality =
    when {
        bitrate <= Quality.LOW_QUALITY_BITRATE -> Quality.Low(height, width, bitrate)
        bitrate in Quality.LOW_QUALITY_BITRATE + 1..Quality.HIGH_QUALITY_BITRATE -> Quality.Middle(height, width, bitrate)
        else -> Quality.High(height, width, bitrate)
    }
