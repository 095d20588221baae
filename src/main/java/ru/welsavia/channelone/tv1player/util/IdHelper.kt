/*
 * Generates random six-digit error codes from 100000 to 999998 as strings.
 */
package ru.welsavia.channelone.tv1player.util

import kotlin.random.Random

object IdHelper {
    @JvmStatic
    fun generateErrorCode(): String {
        return Random.nextInt(100_000, 999_999).toString()
    }
}
