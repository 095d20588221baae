/*
 * Adds += and -= operators that forward to addDelegate and removeDelegate, plus a weak() helper
 * that wraps any non-null object in a WeakReference.
 */
@file:JvmName("MulticastDelegateKt")

package ru.valvoro.core

import java.lang.ref.WeakReference

operator fun <T : Any> MulticastDelegate<T>.plusAssign(delegate: T) = addDelegate(delegate)
operator fun <T : Any> MulticastDelegate<T>.minusAssign(delegate: T) = removeDelegate(delegate)

fun <T : Any> T.weak(): WeakReference<T> {
    return WeakReference(this)
}
