/*
 * Lists two ad SDK kinds: legacy and modern.
 */
package ru.welsavia.channelone.tv1player.api.model

enum class AdsSdkType {
    ADS_LEGACY,
    ADS_MODERN
}
