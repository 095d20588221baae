/*
 * Exposes SirenAdRollKodable as SirenAdRoll::class.kodable(), visible only inside the module.
 */
@file:JvmName("SirenAdRollKodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdRollKodable_kodable")
internal fun KClass<SirenAdRoll>.kodable(): IKodable<SirenAdRoll> = SirenAdRollKodable
