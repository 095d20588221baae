package ru.valvoro.models

/** A duration or offset in seconds. */
typealias TimeInterval = Double
