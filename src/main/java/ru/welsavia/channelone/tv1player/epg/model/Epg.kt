/*
 * Holds mapped programs with the reply time in seconds. emptyEpg holds zero and no programs.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Epg(val timestamp: Long, val programs: List<Program>) {
    companion object {
        fun emptyEpg() = Epg(0, emptyList())
    }
}
