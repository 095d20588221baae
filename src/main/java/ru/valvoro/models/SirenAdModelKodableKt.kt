/*
 * Exposes SirenAdModelKodable through a kodable() extension on SirenAdModel's KClass.
 */
@file:JvmName("SirenAdModelKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdModelKodable_kodable")
internal fun KClass<SirenAdModel>.kodable(): IKodable<SirenAdModel> = SirenAdModelKodable
