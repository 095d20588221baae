/*
 * Thrown by LiveStreamInfoResolver when its stream URL queue is exhausted.
 */
package ru.welsavia.channelone.tv1player.exceptions

class EmptyUrlsQueueException(message: String) : IllegalArgumentException(message)
