/*
 * Carries a restrictions endpoint URL, an endpoint list, a replacement URL and a refresh period.
 */
package ru.welsavia.channelone.tv1player.api.model

data class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long,
) {
    /**
     * True when either endpoint source, the single URL or the list, is non-empty; the replacement
     * URL is not checked.
     */
    val isValid: Boolean
        get() = restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.isNotEmpty()
}
