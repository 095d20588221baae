/*
 * Holds one optional Roll for each ad slot. Any slot may stay null.
 */
package ru.valvoro.models

class Advertisement (
    var preRoll:Roll? = null,
    var pauseRoll: Roll? = null,
    var postRoll: Roll? = null,
    var midRoll: Roll? = null,
    var prePauseRoll: Roll? = null,
    var contentRoll: Roll? = null)
