/*
 * Exposes the shared SirenPlaylist decoder through the class reference, as in
 * SirenPlaylist::class.kodable().
 */
@file:JvmName("SirenPlaylistKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.sollarex.kodable.core.IKodable

@JvmName("SirenPlaylistKodable_kodable")
fun KClass<SirenPlaylist>.kodable(): IKodable<SirenPlaylist> {
    return SirenPlaylistKodable
}
