/*
 * Exposes the shared SirenPoint decoder through the class reference, as in
 * SirenPoint::class.kodable().
 */
@file:JvmName("SirenPointKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass

import pro.sollarex.kodable.core.IKodable

@JvmName("SirenPointKodable_kodable")
fun KClass<SirenPoint>.kodable(): IKodable<SirenPoint> {
    return SirenPointKodable
}
