package ru.welsavia.channelone.tv1player.player.model

/**
 * Geo information provided by API
 * [geo] - the geographical region of the viewer.
 * [country] - the country of the viewer.
 */
data class GeoInfo(val geo: String, val country: String) {
    
    companion object {
        /**
         * Marker stored in both fields when the API gave no geo data, rather than null or an empty
         * string.
         */
        const val NO_DATA = "no_data"
        
        fun createEmptyGeoInfo() = GeoInfo(NO_DATA, NO_DATA)
    }
}
