/*
 * Stream error as an IllegalArgumentException carrying only a message.
 */
package ru.welsavia.channelone.tv1player.exceptions

class StreamException(message: String) : IllegalArgumentException(message)
