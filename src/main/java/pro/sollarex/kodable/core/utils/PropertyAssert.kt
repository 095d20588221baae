package pro.sollarex.kodable.core.utils

import pro.sollarex.kodable.core.types.KodableException

/**
 * Throws when a required property was missing or null in the JSON.
 */
fun propertyAssert(value: Any?, name: String, className: String) {
    // A missing key and an explicit JSON null both arrive here as null.
    if (value == null) throw KodableException("Required property '$name' of '$className' is missing")
}
