package ru.valvoro.ctc_android_adsdk.mraid

import ru.valvoro.interfaces.adstate.AdMeta

/**
 * Meta of an MRAID creative: it is always shown.
 */
class MraidMeta() : AdMeta
