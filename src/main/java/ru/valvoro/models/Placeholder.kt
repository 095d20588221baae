/*
 * Wraps a map from placeholder key to its replacement text.
 */
package ru.valvoro.models

class Placeholder(val map: Map<String, String>)
