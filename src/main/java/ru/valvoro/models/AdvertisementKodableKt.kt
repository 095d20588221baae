/*
 * Lets callers get the Advertisement decoder through Advertisement::class.kodable().
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("AdvertisementKodable_kodable")
fun KClass<Advertisement>.kodable(): IKodable<Advertisement> = AdvertisementKodable
