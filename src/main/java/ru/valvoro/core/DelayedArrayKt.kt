/*
 * Wraps each element of a collection in an already computed Delayed, producing a DelayedArray that
 * needs no factories.
 */
@file:JvmName("DelayedArrayKt")

package ru.valvoro.core

val <E> Collection<E>.delayed: DelayedArray<E, E>
    get() = DelayedArray(map { Delayed(it) })
