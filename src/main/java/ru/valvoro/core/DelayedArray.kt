/*
 * Presents a list of Delayed cells as a read-only collection whose elements are computed only when
 * read by index, iteration, firstOrNull or lastOrNull. The constructor either reuses the given
 * cells or wraps each one in a new Delayed that applies the transform to its source cell on
 * demand, so map builds a chained view without evaluating anything. The iterator walks indices
 * through get, and every mutating method throws UnsupportedOperationException.
 */
package ru.valvoro.core

import java.util.function.Predicate

class DelayedArray<BaseType, TargetType> : MutableCollection<TargetType> {
    private val base: List<Delayed<TargetType>>

    override val size: Int get() = base.size

    constructor(base: List<Delayed<BaseType>>, transform: ((BaseType) -> TargetType)? = null) {
        // With no transform the cells are reused as they are; because of type erasure the cast
        // checks only the Delayed class, so every cell is kept and BaseType must already match
        // TargetType.
        this.base = if (transform == null) base.mapNotNull { it as? Delayed<TargetType> } else base.map {
            // Each wrapper reads its source cell lazily, so map(f) followed by get(2) computes
            // base[2] once, runs f once, and caches the result in both cells.
            Delayed { transform(it.value()) }
        }
    }

    fun firstOrNull(): TargetType? = base.firstOrNull()?.value()

    /**
     * On an empty list lastIndex is -1, so getOrNull returns null instead of throwing.
     */
    fun lastOrNull(): TargetType? = base.getOrNull(base.lastIndex)?.value()

    /**
     * Passes a bound reference to value rather than the value itself, so the action decides
     * whether each element is computed.
     */
    fun forEachIndexed(action: (Pair<Int, () -> TargetType>) -> Unit) {
        base.forEachIndexed { index, delayed ->
            action(Pair(index, delayed::value))
        }
    }

    /**
     * Returns the cells themselves, so reading them fills the same caches this collection uses.
     */
    fun getBase(): List<Delayed<TargetType>> {
        return base
    }

    override fun isEmpty(): Boolean {
        return base.isEmpty()
    }

    operator fun get(index: Int): TargetType {
        return base[index].value()
    }

    override operator fun iterator(): SdkIterator {
        return SdkIterator()
    }

    fun <V> map(transform: (TargetType) -> V): DelayedArray<TargetType, V> {
        return DelayedArray(base, transform)
    }

    override fun add(element: TargetType): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun addAll(elements: Collection<TargetType>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun clear() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun contains(element: TargetType): Boolean {
        return false
    }

    override fun containsAll(elements: Collection<TargetType>): Boolean {
        return false
    }

    override fun remove(element: TargetType): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun removeAll(elements: Collection<TargetType>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun removeIf(predicate: Predicate<in TargetType>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun retainAll(elements: Collection<TargetType>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    inner class SdkIterator : MutableIterator<TargetType> {
        private var currentIndex = 0
        override fun hasNext(): Boolean {
            return currentIndex < size
        }

        override fun next(): TargetType {
            // The post-increment advances the cursor even if get throws, and calling next past the
            // end fails with the underlying list's index exception.
            return get(currentIndex++)
        }

        override fun remove() {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }

    }

}
