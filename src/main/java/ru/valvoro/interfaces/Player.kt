/*
 * Player that receives ad controller readiness, keeps multicast listeners and toggles whether it
 * may play.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate

interface Player: AdControllerListener {
    var listeners: MulticastDelegate<PlayerListener>

    fun setCanPlay(canPlay: Boolean)

    companion object
}
