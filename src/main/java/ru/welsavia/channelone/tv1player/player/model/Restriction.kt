package ru.welsavia.channelone.tv1player.player.model

/**
 * Model represents, which actually restrictions you can get with API-1 response
 * [beginTs] - start of the restricted period.
 * [endTs] - end of the restricted period.
 * [allowedCountries] - countries where showing is allowed
 * [allowedGeo] - regions where showing is allowed
 * [forbiddenCountries] - countries where showing is forbidden
 * [forbiddenGeo] - regions where showing is forbidden
 * [broadcastingAllowed] - whether broadcasting is allowed
 */
data class Restriction(
    val beginTs: Long = 0,
    val endTs: Long = 0,
    val allowedCountries: List<String>,
    val allowedGeo: List<String>,
    val forbiddenCountries: List<String>,
    val forbiddenGeo: List<String>,
    val broadcastingAllowed: Boolean = false
){
    
    companion object {
        /**
         * Lets Java callers write Restriction.createEmptyRestrictionList() without going through
         * Companion.
         */
        @JvmStatic
        fun createEmptyRestrictionList() = Restriction(
            beginTs = 0L,
            endTs = 0L,
            allowedCountries = ArrayList(),
            allowedGeo = ArrayList(),
            forbiddenCountries = ArrayList(),
            forbiddenGeo = ArrayList(),
            broadcastingAllowed = false
        )
    }
}
