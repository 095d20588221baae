package ru.valvoro.models

/// Ad rolls; any of them may be absent
internal class SirenAd(
    val preRoll: SirenAdRoll?,
    val pauseRoll: SirenAdRoll?,
    val postRoll: SirenAdRoll?,
    val midRoll: SirenAdRoll?,
    val prePauseRoll: SirenAdRoll?,
    val contentRoll: SirenAdRoll?
)
