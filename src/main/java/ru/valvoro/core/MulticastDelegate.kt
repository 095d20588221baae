/*
 * Holds listeners through weak references, so registering one does not keep it alive, and invoke
 * calls each listener that is still reachable, in registration order.
 */
package ru.valvoro.core

import java.lang.ref.WeakReference

class MulticastDelegate<T : Any> {
    private val weakDelegates = ArrayList<WeakReference<T>>()

    fun addDelegate(delegate: T) {
        weakDelegates.add(delegate.weak())
    }

    fun removeDelegate(delegate: T) {
        // Removes every entry pointing to this exact instance, compared by identity.
        weakDelegates.retainAll { it.get() !== delegate }
    }

    fun removeAllDelegates() {
        weakDelegates.clear()
    }

    operator fun invoke(invocation: (T) -> Unit) {
        // Cleared references are pruned before calling, so the !! below cannot fail for any entry
        // that passed this check.
        weakDelegates.retainAll { it.get() != null }
        weakDelegates.forEach { invocation(it.get()!!) }
    }
}
