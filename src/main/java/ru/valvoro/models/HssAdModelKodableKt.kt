/*
 * Lets HssAdModel::class.kodable() return the shared JSON reader object.
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("HssAdModelKodable_kodable")
fun KClass<HssAdModel>.kodable(): IKodable<HssAdModel> = HssAdModelKodable
