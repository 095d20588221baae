package ru.valvoro.models

/**
 * Public as SirenData's config; the ad it holds is internal like SirenAd.
 */
class SirenConfig internal constructor(internal val ad: SirenAd?)
