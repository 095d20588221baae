/*
 * Raised by JsonReader.nextType and propertyAssert; it carries only a message.
 */
package pro.sollarex.kodable.core.types

class KodableException(message: String) : Exception(message)
