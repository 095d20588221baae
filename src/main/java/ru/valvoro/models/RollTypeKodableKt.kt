/*
 * Lets callers reach RollTypeKodable from the RollType class reference via kodable().
 */
@file:JvmName("RollTypeKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("RollTypeKodable_kodable")
fun KClass<RollType>.kodable(): IKodable<RollType> = RollTypeKodable
