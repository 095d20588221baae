/*
 * Pairs restrictions with a current timestamp. The factory's empty list plus -1 timestamp is the
 * exact pair that isEmptyRestriction looks for.
 */
package ru.welsavia.channelone.tv1player.player.model

data class RestrictionData(
    val restrictions: List<Restriction>,
    val currentTimestamp: Long,
) {
    /**
     * True only when both conditions hold, so an empty list with a real timestamp is not treated
     * as empty.
     */
    fun isEmptyRestriction(): Boolean {
        return restrictions.isEmpty() && currentTimestamp == ILLEGAL_TIMESTAMP
    }

    companion object {
        const val ILLEGAL_TIMESTAMP = -1L

        fun createEmptyRestrictionData(): RestrictionData {
            return RestrictionData(emptyList(), ILLEGAL_TIMESTAMP)
        }
    }
}
