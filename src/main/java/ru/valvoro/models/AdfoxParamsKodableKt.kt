/*
 * Extension on AdfoxParams::class that returns its JSON reader singleton.
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("AdfoxParamsKodable_kodable")
fun KClass<AdfoxParams>.kodable(): IKodable<AdfoxParams> = AdfoxParamsKodable
