/*
 * Exposes the shared SirenPlaylistRoll decoder through the class reference, as in
 * SirenPlaylistRoll::class.kodable().
 */
@file:JvmName("SirenPlaylistRollKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.sollarex.kodable.core.IKodable

@JvmName("SirenPlaylistRollKodable_kodable")
fun KClass<SirenPlaylistRoll>.kodable(): IKodable<SirenPlaylistRoll> {
    return SirenPlaylistRollKodable
}
