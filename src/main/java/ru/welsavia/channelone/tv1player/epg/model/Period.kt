/*
 * Holds a program's time span. emptyPeriod gives 0 to 0, which never matches getCurrentProgram.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Period(val startTime: Long, val endTime: Long) {

    companion object {
        fun emptyPeriod() = Period(0, 0)
    }
}
