/*
 * Module-internal CustomException subtype that adds nothing beyond its message.
 */
package ru.welsavia.channelone.tv1player.exceptions

internal class WrongAdPositionException(message: String) : CustomException(message)
