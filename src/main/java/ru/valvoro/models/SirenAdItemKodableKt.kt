/*
 * Exposes SirenAdItemKodable through a kodable() extension on SirenAdItem's KClass, under its own
 * JVM name.
 */
@file:JvmName("SirenAdItemKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdItemKodable_kodable")
internal fun KClass<SirenAdItem>.kodable(): IKodable<SirenAdItem> = SirenAdItemKodable
