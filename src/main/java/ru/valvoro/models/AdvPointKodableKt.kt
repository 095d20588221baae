/*
 * Lets callers get the AdvPoint decoder through AdvPoint::class.kodable().
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("AdvPointKodable_kodable")
fun KClass<AdvPoint>.kodable(): IKodable<AdvPoint> = AdvPointKodable
