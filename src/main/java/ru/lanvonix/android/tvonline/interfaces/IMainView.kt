package ru.lanvonix.android.tvonline.interfaces

import ru.lanvonix.android.tvonline.models.InfoMessage

/**
 * Interface View in the MVP approach for the MainActivity
 */
interface IMainView {
    /**
     * Receives the message to display in the start window.
     */
    fun showStartWindow(infoMessage: InfoMessage)
}
