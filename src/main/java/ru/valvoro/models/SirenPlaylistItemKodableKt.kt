/*
 * Lets callers get the shared SirenPlaylistItem decoder from the class reference, as in
 * SirenPlaylistItem::class.kodable().
 */
@file:JvmName("SirenPlaylistItemKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.sollarex.kodable.core.IKodable

@JvmName("SirenPlaylistItemKodable_kodable")
fun KClass<SirenPlaylistItem>.kodable(): IKodable<SirenPlaylistItem> {
    return SirenPlaylistItemKodable
}
