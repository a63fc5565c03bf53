package r1

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import serialization.ElementEncoder

/**
 * A format's composite encoder seen as an ElementEncoder. encodeInlineElement opens one element of
 * the structure and gives the CompositeElementEncoder that encodeByte writes that element's byte to.
 */
class CompositeElementEncoder private constructor(private val encoder: CompositeEncoder, private val element: Encoder?) : ElementEncoder {
    constructor(encoder: CompositeEncoder) : this(encoder, null)

    fun encodeInlineElement(descriptor: SerialDescriptor, index: Int) = CompositeElementEncoder(encoder, encoder.encodeInlineElement(descriptor, index))

    fun encodeByte(value: Byte) = element!!.encodeByte(value)

    override fun endStructure(descriptor: SerialDescriptor) = encoder.endStructure(descriptor)

    /**
     * The elements of a list are all alike, so the format's answer for the first stands for all.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override fun shouldEncodeDescriptor(descriptor: SerialDescriptor) = encoder.shouldEncodeElementDefault(descriptor, 0)

    @Suppress("UNCHECKED_CAST")
    override fun encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: KSerializer<*>, value: Any?) =
        encoder.encodeSerializableElement(descriptor, index, serializer as KSerializer<Any?>, value)
}
