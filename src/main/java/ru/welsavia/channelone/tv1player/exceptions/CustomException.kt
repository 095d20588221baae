package ru.welsavia.channelone.tv1player.exceptions

/**
 * Base of the SDK's own checked-style errors.
 */
internal open class CustomException(message: String) : Exception(message)
