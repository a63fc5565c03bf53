/*
 * Gives collection serializers a shared skeleton that subclasses fill with store operations; the
 * store parameters typed Any receive either a collection or a builder. serialize takes the size,
 * opens a collection of that size, lets serializeContent write the elements and then closes it.
 * deserialize starts from empty() turned into a builder and reads element indices until
 * DECODE_DONE. Each element goes through readElement into the builder, and toResult turns the
 * builder into the returned value. The private CompositeElementDecoder passes each call on to the
 * format's CompositeDecoder.
 */
package serializers

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import r1.CompositeElementEncoder
import serialization.ElementDecoder
import serialization.ElementEncoder

/**
 * Writes a collection as a list of its elements and reads it back through a builder. The format's
 * composite encoder and decoder reach serializeContent and readElement as ElementEncoder (CompositeElementEncoder) and ElementDecoder.
 */
abstract class CollectionLikeSerializer<Element, Collection : Any, Builder : Any>(
    private val elementSerializer: KSerializer<Element>
) : KSerializer<Collection> {

    /**
     * The starting point of deserialize; any elements its builder already holds shift every index
     * read after them.
     */
    protected abstract fun empty(): Collection

    /**
     * Read once, before decoding, to find the offset that incoming indices are added to.
     */
    protected abstract fun builderSize(store: Any): Int

    protected abstract fun collectionSize(store: Any): Int

    protected abstract fun collectionIterator(store: Any): Iterator<Element>

    /**
     * Turns the value from empty() into the builder that readElement and insert fill.
     */
    protected abstract fun toBuilder(store: Any): Builder

    protected abstract fun toResult(store: Any): Collection

    /**
     * Puts value at position n of the builder; n already includes the builder's starting size.
     */
    protected abstract fun insert(builder: Any, n: Int, value: Element)

    /**
     * Takes exactly size elements from the iterator, passing indices 0 to size-1, so size must not
     * exceed what the iterator yields or next() throws.
     */
    protected open fun serializeContent(encoder: ElementEncoder, value: Any, size: Int) {
        val iterator = collectionIterator(value)
        for (index in 0 until size) {
            encoder.encodeSerializableElement(descriptor, index, elementSerializer, iterator.next())
        }
    }

    /**
     * Decodes with no previous value, so each element is read fresh and then inserted at index.
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun readElement(decoder: ElementDecoder, index: Int, builder: Builder, checkIndex: Boolean) {
        insert(builder, index, decoder.decodeSerializableElement(descriptor, index, elementSerializer, null) as Element)
    }

    /**
     * The size reaches beginCollection before any element is written, so a format can use it up
     * front.
     */
    override fun serialize(encoder: Encoder, value: Collection) {
        val size = collectionSize(value)
        val elements = CompositeElementEncoder(encoder.beginCollection(descriptor, size))
        serializeContent(elements, value, size)
        elements.endStructure(descriptor)
    }

    /**
     * Elements are read in the order the format gives them, after those the empty value's builder holds.
     */
    override fun deserialize(decoder: Decoder): Collection {
        // If empty()'s builder already holds 2 elements, start is 2 and the format's index 0 is
        // inserted at 2.
        val builder = toBuilder(empty())
        val start = builderSize(builder)
        val elements = CompositeElementDecoder(decoder.beginStructure(descriptor))
        while (true) {
            val index = elements.decodeElementIndex(descriptor)
            // DECODE_DONE ends the loop; every other index is offset by start before it is read.
            if (index == CompositeDecoder.DECODE_DONE) break
            readElement(elements, start + index, builder, true)
        }
        // Reached only when the loop ends normally; an exception from an element skips
        // endStructure and toResult.
        elements.endStructure(descriptor)
        return toResult(builder)
    }
}

// A format's composite decoder seen as an ElementDecoder.
private class CompositeElementDecoder(private val decoder: CompositeDecoder) : ElementDecoder {
    /**
     * Each typed read passes straight to the format's decoder; a TypedDescriptor is a
     * SerialDescriptor, so it goes through unchanged.
     */
    override fun decodeBooleanElement(descriptor: TypedDescriptor, index: Int) = decoder.decodeBooleanElement(descriptor, index)
    override fun decodeByteElement(descriptor: TypedDescriptor, index: Int) = decoder.decodeByteElement(descriptor, index)
    override fun decodeCharElement(descriptor: TypedDescriptor, index: Int) = decoder.decodeCharElement(descriptor, index)
    override fun decodeDoubleElement(descriptor: TypedDescriptor, index: Int) = decoder.decodeDoubleElement(descriptor, index)
    override fun endStructure(descriptor: SerialDescriptor) = decoder.endStructure(descriptor)
    override fun decodeInlineElement(descriptor: TypedDescriptor, index: Int) = decoder.decodeInlineElement(descriptor, index)
    override fun decodeElementIndex(serialDescriptor: SerialDescriptor) = decoder.decodeElementIndex(serialDescriptor)
    override fun decodeFloatElement(descriptor: TypedDescriptor, index: Int) = decoder.decodeFloatElement(descriptor, index)
    override fun decodeShortElement(descriptor: TypedDescriptor, index: Int) = decoder.decodeShortElement(descriptor, index)
    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int) = decoder.decodeIntElement(descriptor, index)
    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int) = decoder.decodeLongElement(descriptor, index)
    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int) = decoder.decodeStringElement(descriptor, index)

    /**
     * The cast to KSerializer<Any?> lets a serializer of unknown element type reach the typed
     * decoder call.
     */
    @Suppress("UNCHECKED_CAST")
    override fun decodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: KSerializer<*>, previousValue: Any?) =
        decoder.decodeSerializableElement(descriptor, index, serializer as KSerializer<Any?>, previousValue)

    /**
     * Nullable elements use KSerializer<Any>, since the nullable call wants a non-null type
     * argument.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: KSerializer<*>, previousValue: Any?) =
        decoder.decodeNullableSerializableElement(descriptor, index, serializer as KSerializer<Any>, previousValue)
}
