/*
 * Exposes SirenAdKodable through a kodable() extension on SirenAd's KClass.
 */
@file:JvmName("SirenAdKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdKodable_kodable")
internal fun KClass<SirenAd>.kodable(): IKodable<SirenAd> = SirenAdKodable
