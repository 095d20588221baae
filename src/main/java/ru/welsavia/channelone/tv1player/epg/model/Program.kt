/*
 * Holds one schedule entry's string identifiers, its period and whether adverts may play, with a
 * factory for a placeholder entry.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Program(
    val epgId: String,
    val period: Period,
    val projectId: String,
    val programId: String,
    val seasonId: String,
    val isAdvertsAllowed: Boolean
) {
    companion object {
        /**
         * The placeholder has empty identifiers and an empty period, yet allows adverts.
         */
        fun emptyProgram(): Program {
            return Program(
                epgId = "",
                period = Period.emptyPeriod(),
                projectId = "",
                programId = "",
                seasonId = "",
                isAdvertsAllowed = true
            )
        }
    }
}
