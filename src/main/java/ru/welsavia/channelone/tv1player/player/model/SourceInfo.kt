/*
 * Describes a playable source by its video type, URL and two deltas.
 */
package ru.welsavia.channelone.tv1player.player.model

data class SourceInfo(
    val videoType: VideoType,
    val videoUrl: String,
    val timestampDelta: Long,
    val timeZoneDelta: Long,
) {
    companion object {
        /**
         * Static for Java callers; builds an UNKNOWN-type source for any URL, with both deltas set
         * to zero.
         */
        @JvmStatic
        fun createDifferentVideoSourceData(
            videoUrl: String
        ): SourceInfo {
            return SourceInfo(
                VideoType.UNKNOWN,
                videoUrl,
                0L,
                0L,
            )
        }
    }
}
