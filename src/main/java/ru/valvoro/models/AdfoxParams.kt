/*
 * Plain holder for three PUID parameters, defaulting to zero and empty.
 */
package ru.valvoro.models

class AdfoxParams(var PUID1: Int = 0, var PUID2: String = "", var PUID3: Int = 0)
