/*
 * Converts an API restrictions result into RestrictionData, with mapApiResultToRestriction calling
 * mapRestrictions, which maps each entry through mapRestriction. Timestamps are multiplied by 1000
 * into Long values, normalizeStringList drops null strings, and missing values become -1 or false.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.RestrictionApiModel
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData

object RestrictionDataMapper {

    private const val NOT_VALID_TIME_STAMP = -1L

    @JvmStatic
    fun mapApiResultToRestriction(restrictionApiResult: RestrictionsResult?): RestrictionData {
        // A null result gives an empty list and -1, the same values RestrictionData's
        // isEmptyRestriction tests for. A currentTs of 12 becomes 12000.
        return RestrictionData(
            mapRestrictions(restrictionApiResult),
            restrictionApiResult?.let { (it.currentTs * 1000).toLong() } ?: NOT_VALID_TIME_STAMP
        )
    }


    private fun mapRestrictions(restrictionApiResult: RestrictionsResult?): List<Restriction> {
        val restrictions = ArrayList<Restriction>()
        restrictionApiResult?.restrictionApiModels?.let {
            for (restrictionApiModel in it) {
                restrictions.add(
                    mapRestriction(restrictionApiModel)
                )
            }
        }
        return restrictions
    }

    /**
     * A null entry is replaced by Restriction.createEmptyRestrictionList() rather than skipped, so
     * the output holds one element per input entry. A missing broadcastingAllowed counts as false.
     */
    private fun mapRestriction(restrictionApiModel: RestrictionApiModel?): Restriction {
        restrictionApiModel?.let {
            return Restriction(
                it.beginTs?.let { timeStamp -> (timeStamp * 1000).toLong() } ?: NOT_VALID_TIME_STAMP,
                it.endTs?.let { timeStamp -> (timeStamp * 1000).toLong() } ?: NOT_VALID_TIME_STAMP,
                normalizeStringList(it.allowedCountries),
                normalizeStringList(it.allowedGeo),
                normalizeStringList(it.forbiddenCountries),
                normalizeStringList(it.forbiddenGeo),
                it.broadcastingAllowed ?: false
            )
        }
        return Restriction.createEmptyRestrictionList()
    }

    /**
     * Returns a new list with the nulls removed, and an empty list for null input, never null.
     */
    private fun normalizeStringList(stringList: List<String?>?): List<String> {
        val result = ArrayList<String>()
        stringList?.let {
            for (string in it) {
                string?.let {
                    result.add(string)
                }
            }
        }
        return result
    }
}
