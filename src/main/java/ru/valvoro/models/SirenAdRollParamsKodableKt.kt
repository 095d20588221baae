/*
 * Exposes SirenAdRollParamsKodable as SirenAdRollParams::class.kodable(), letting callers reach
 * the reader from the class.
 */
@file:JvmName("SirenAdRollParamsKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdRollParamsKodable_kodable")
fun KClass<SirenAdRollParams>.kodable(): IKodable<SirenAdRollParams> = SirenAdRollParamsKodable
