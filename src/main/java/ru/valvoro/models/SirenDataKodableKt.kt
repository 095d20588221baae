/*
 * Exposes SirenDataKodable as SirenData::class.kodable() from the class reference.
 */
@file:JvmName("SirenDataKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenDataKodable_kodable")
fun KClass<SirenData>.kodable(): IKodable<SirenData> = SirenDataKodable
