package ru.valvoro.interfaces.adstate

/**
 * What preparing an ad found out about it.
 */
interface AdMeta
