/*
 * Converts an EpgResponse into an Epg. Missing ids become empty strings, missing times become a
 * zero period, and a missing advert flag becomes true.
 */
package ru.welsavia.channelone.tv1player.epg.mapper

import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Period
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.epg.model.Programme

object EpgMapper {

    @JvmStatic
    fun map(epgResponse: EpgResponse, timestamp: Long): Epg {
        // The response id becomes every program's epgId. A null programmes list returns emptyEpg,
        // which drops the given timestamp.
        val programmes: List<Program>? = epgResponse.programmes?.map { mapProgram(it, epgResponse.id) }
        return if (programmes != null) {
            Epg(timestamp, programmes)
        } else Epg.emptyEpg()
    }

    private fun mapProgram(programme: Programme?, id: Int?): Program {
        // Both ends are needed. Otherwise the period is 0 to 0, which the strict check in
        // getCurrentProgram never matches.
        val period = if (programme?.beginTs != null && programme.endTs != null)
            Period(programme.beginTs.toLong(), programme.endTs.toLong())
        else Period.emptyPeriod()

        return Program(
            epgId = id?.toString() ?: "",
            period = period,
            projectId = programme?.projectId?.toString() ?: "",
            programId = programme?.id?.toString() ?: "",
            seasonId = programme?.seasonId?.toString() ?: "",
            isAdvertsAllowed = programme?.isAdvertsAllowed ?: true
        )
    }
}
