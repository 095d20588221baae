/*
 * Lets callers reach MidrollsKodable from the Midrolls class reference via kodable().
 */
@file:JvmName("MidrollsKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("MidrollsKodable_kodable")
fun KClass<Midrolls>.kodable(): IKodable<Midrolls> = MidrollsKodable
