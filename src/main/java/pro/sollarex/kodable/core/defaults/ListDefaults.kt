/*
 * Factories for Kodables that read JSON arrays of one primitive type, or of String or Number, by
 * wrapping that type's element Kodable in ListKodable. Each call builds a new instance, and an
 * element the element Kodable can't read stops the whole list.
 */
package pro.sollarex.kodable.core.defaults

import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.types.ListKodable

internal fun createBooleanList(): IKodable<List<Boolean>> = ListKodable(BooleanKodable)
internal fun createByteList(): IKodable<List<Byte>> = ListKodable(ByteKodable)
internal fun createDoubleList(): IKodable<List<Double>> = ListKodable(DoubleKodable)
internal fun createFloatList(): IKodable<List<Float>> = ListKodable(FloatKodable)
internal fun createIntList(): IKodable<List<Int>> = ListKodable(IntKodable)
internal fun createLongList(): IKodable<List<Long>> = ListKodable(LongKodable)
internal fun createNumberList(): IKodable<List<Number>> = ListKodable(NumberKodable)
internal fun createShortList(): IKodable<List<Short>> = ListKodable(ShortKodable)
internal fun createStringList(): IKodable<List<String>> = ListKodable(StringKodable)
