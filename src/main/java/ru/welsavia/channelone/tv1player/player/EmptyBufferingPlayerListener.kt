/*
 * No-op BufferingPlayerListener for places that need a listener but ignore buffering events.
 */
package ru.welsavia.channelone.tv1player.player

class EmptyBufferingPlayerListener: BufferingPlayerListener {
    override fun initBufferingStart() {
    }

    override fun initBufferingEnd() {
    }

    override fun bufferingStart() {
    }

    override fun bufferingEnd() {
    }
}
