/*
 * Callbacks for the start and end of initial and later buffering.
 */
package ru.welsavia.channelone.tv1player.player

interface BufferingPlayerListener {
    fun initBufferingStart()
    fun initBufferingEnd()
    fun bufferingStart()
    fun bufferingEnd()
}
