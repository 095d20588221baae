/*
 * Keeps its state in a sealed Value that moves from Lazy to Calculated on the first value() call,
 * while calculatedValue() reads the state without ever running the factory.
 */
package ru.valvoro.core

/** Holds a value that is either given up front or computed on first access and then cached. */
class Delayed<T> {

    sealed class Value<T> {
        class Lazy<T>(val factory: () -> T) : Value<T>()
        class Calculated<T>(val value: T) : Value<T>()
    }

    val list: MutableList<String> = mutableListOf()

    private var rawValue: Value<T>

    constructor(value: T) {
        rawValue = Value.Calculated(value)
    }

    constructor(initializer: () -> T) {
        rawValue = Value.Lazy(initializer)
    }

    fun value(): T {
        val rawValue = rawValue
        return if (rawValue is Value.Lazy) {
            val value = rawValue.factory()
            // Storing the result means later calls skip the factory; if the factory throws, this
            // line is not reached, the state stays Lazy and the next call runs the factory again.
            this.rawValue = Value.Calculated(value)
            value
        } else {
            (rawValue as Value.Calculated).value
        }
    }

    fun calculatedValue(): T? {
        val rawValue = rawValue
        // Returns null both while the value is still pending and when the computed value is itself
        // null.
        return if (rawValue is Value.Lazy) null else (rawValue as Value.Calculated).value
    }
}
