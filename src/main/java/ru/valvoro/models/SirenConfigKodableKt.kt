/*
 * Exposes SirenConfigKodable as SirenConfig::class.kodable() for lookups from the class reference.
 */
@file:JvmName("SirenConfigKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenConfigKodable_kodable")
fun KClass<SirenConfig>.kodable(): IKodable<SirenConfig> = SirenConfigKodable
