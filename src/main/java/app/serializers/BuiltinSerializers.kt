/*
 * Exposes a fixed catalogue of serializers under readable names: companion-object extension
 * properties for the primitive, unsigned, String, Duration and Uuid types, and top-level functions
 * for arrays, pairs, triples, maps, contextual and nullable forms. Apart from nullableDecorator's
 * branch, each body forwards directly to a member of hg, so the file holds no state and its calls
 * need no order. Composite factories pass their element serializers on in the order received.
 */
package app.serializers

/**
 * Inline getters are copied into each call site, so changing a returned object here takes effect
 * only after callers are recompiled; the unsigned and unit properties below are not inline.
 */
public inline val kotlin.Byte.Companion.byteSerializer: dg.KSerializer<kotlin.Byte>
	get() = hg.ByteSerializer

public inline val kotlin.Char.Companion.charSerializer: dg.KSerializer<kotlin.Char>
	get() = hg.CharSerializer

public inline val kotlin.Double.Companion.doubleSerializer: dg.KSerializer<kotlin.Double>
	get() = hg.DoubleSerializer

public inline val kotlin.Float.Companion.floatSerializer: dg.KSerializer<kotlin.Float>
	get() = hg.FloatSerializer

public inline val kotlin.Int.Companion.intSerializer: dg.KSerializer<kotlin.Int>
	get() = hg.IntSerializer

public inline val kotlin.Long.Companion.longSerializer: dg.KSerializer<kotlin.Long>
	get() = hg.LongSerializer

public inline val kotlin.Short.Companion.shortSerializer: dg.KSerializer<kotlin.Short>
	get() = hg.ShortSerializer

public inline val kotlin.String.Companion.stringSerializer: dg.KSerializer<kotlin.String>
	get() = hg.StringSerializer

public inline val kotlin.time.Duration.Companion.durationSerializer: dg.KSerializer<kotlin.time.Duration>
	get() = hg.DurationSerializer

public inline val kotlin.uuid.Uuid.Companion.uuidSerializer: dg.KSerializer<kotlin.uuid.Uuid>
	get() = hg.UuidSerializer



/**
 * The receiver class and the given serializer go to hg.m2_2 together, in that order, and T must be
 * a non-null type.
 */
public fun <T : Any> kotlin.reflect.KClass<T>.contextualSerializer(serializer: dg.KSerializer<T>): dg.KSerializer<T> = hg.m2_2(this, serializer)

public fun nothingSerializer(): dg.KSerializer<kotlin.Nothing> = hg.h

public fun objectSerializer(): dg.KSerializer<kotlin.Any> = hg.k_2

public fun emptySerializer(): dg.KSerializer<kotlin.Unit> = hg.q_2

public fun shortArraySerializer(): dg.KSerializer<kotlin.ShortArray> = hg.b0_2

public fun byteArraySerializer(): dg.KSerializer<kotlin.ByteArray> = hg.j0_2

public fun charArraySerializer(): dg.KSerializer<kotlin.CharArray> = hg.t0_2

/**
 * T is bounded to non-null types, so a serializer declared for a nullable type cannot be passed
 * in.
 */
public fun <T : Any> nullableSerializer(element: dg.KSerializer<T>): dg.KSerializer<T?> = hg.f(element)

public fun floatArraySerializer(): dg.KSerializer<kotlin.FloatArray> = hg.d1_2

/**
 * The key serializer goes first and the value serializer second, matching Pair's first and second
 * components.
 */
public fun <A, B> pairSerializer(keySerializer: dg.KSerializer<A>, valueSerializer: dg.KSerializer<B>): dg.KSerializer<kotlin.Pair<A, B>> = hg.g1_2(keySerializer, valueSerializer)

public fun <K, V> mapSerializer(keySerializer: dg.KSerializer<K>, valueSerializer: dg.KSerializer<V>): dg.KSerializer<kotlin.collections.Map<K, V>> = hg.y0_2(keySerializer, valueSerializer)

public fun doubleArraySerializer(): dg.KSerializer<kotlin.DoubleArray> = hg.o1_2

public fun <A, B> setSerializer(firstSerializer: dg.KSerializer<A>, secondSerializer: dg.KSerializer<B>): dg.KSerializer<*> = hg.u1_2(firstSerializer, secondSerializer)

public fun longArraySerializer(): dg.KSerializer<kotlin.LongArray> = hg.r2_2

public fun <A, B, C> tripleSerializer(firstSerializer: dg.KSerializer<A>, secondSerializer: dg.KSerializer<B>, thirdSerializer: dg.KSerializer<C>): dg.KSerializer<kotlin.Triple<A, B, C>> = hg.TripleSerializer(firstSerializer, secondSerializer, thirdSerializer)

public fun intArraySerializer(): dg.KSerializer<kotlin.IntArray> = hg.y2_2

public fun ushortArraySerializer(): dg.KSerializer<kotlin.UShortArray> = hg.b3_2

public fun ulongArraySerializer(): dg.KSerializer<kotlin.ULongArray> = hg.e3_2

public fun uintArraySerializer(): dg.KSerializer<kotlin.UIntArray> = hg.h3_2

// Returned unchanged when its descriptor reports the flag, wrapped otherwise
public fun <T : Any> nullableDecorator(serializer: dg.KSerializer<T>): dg.KSerializer<T?> =
	if (serializer.descriptor.b())
		/**
		 * The cast is unchecked because generics are erased, so it changes only the static type
		 * and cannot fail here at runtime.
		 */
		serializer as dg.KSerializer<T?>
	else
		hg.p1_2(serializer)

public val kotlin.UByte.Companion.ubyteSerializer: dg.KSerializer<kotlin.UByte>
	get() = hg.UByteSerializer

public val kotlin.UInt.Companion.uintSerializer: dg.KSerializer<kotlin.UInt>
	get() = hg.UIntSerializer

public val kotlin.ULong.Companion.ulongSerializer: dg.KSerializer<kotlin.ULong>
	get() = hg.ULongSerializer

public val kotlin.UShort.Companion.ushortSerializer: dg.KSerializer<kotlin.UShort>
	get() = hg.UShortSerializer

/**
 * Unit is an object with no companion, so this extends Unit itself and is read as
 * Unit.unitSerializer.
 */
public val kotlin.Unit.unitSerializer: dg.KSerializer<kotlin.Unit>
	get() = hg.UnitSerializer

/**
 * Inline like the other primitive accessors, so callers embed the read of hg.BooleanSerializer
 * directly.
 */
public inline val kotlin.Boolean.Companion.booleanSerializer: dg.KSerializer<kotlin.Boolean>
	get() = hg.BooleanSerializer
