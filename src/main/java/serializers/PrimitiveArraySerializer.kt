/*
 * Fixes what all primitive array serializers share: the descriptor is named after the element type
 * with Array appended, and the builder's size and build() answer builderSize and toResult.
 */
package serializers

import kotlinx.serialization.KSerializer
import serialization.ElementDecoder
import serialization.ElementEncoder

/**
 * A primitive array: subclasses write and read the elements themselves, unboxed, so the boxing
 * iterator and insert of CollectionLikeSerializer are never used.
 */
internal abstract class PrimitiveArraySerializer<Element, Array : Any, Builder : PrimitiveArrayBuilder>(
    primitiveSerializer: KSerializer<Element>
) : CollectionLikeSerializer<Element, Array, Builder>(primitiveSerializer) {

    /**
     * An element serialName of kotlin.Byte gives the array descriptor the name kotlin.ByteArray.
     */
    final override val descriptor: TypedDescriptor =
        TypedDescriptor(primitiveSerializer.descriptor.serialName + "Array", primitiveSerializer.descriptor)

    final override fun builderSize(store: Any) = (store as PrimitiveArrayBuilder).size

    @Suppress("UNCHECKED_CAST")
    final override fun toResult(store: Any) = (store as PrimitiveArrayBuilder).build() as Array

    /**
     * Reached only if a subclass's serializeContent or readElement calls it; both throw rather
     * than box elements.
     */
    final override fun collectionIterator(store: Any): Iterator<Element> =
        throw UnsupportedOperationException("primitive arrays are written by serializeContent")

    final override fun insert(builder: Any, n: Int, value: Element) =
        throw UnsupportedOperationException("primitive arrays are read by readElement")

    abstract override fun serializeContent(encoder: ElementEncoder, value: Any, size: Int)

    abstract override fun readElement(decoder: ElementDecoder, index: Int, builder: Builder, checkIndex: Boolean)
}
