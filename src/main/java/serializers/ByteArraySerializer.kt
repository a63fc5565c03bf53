/*
 * Encodes a ByteArrayHolder's bytes as one inline element per index and decodes them by appending
 * each byte into a ByteArrayBuilder, which toBuilder can seed from an existing holder's array so
 * decoding continues after its bytes.
 */
package serializers

import i0.ByteArrayHolder
import r1.CompositeElementEncoder
import serialization.ElementDecoder
import serialization.ElementEncoder

internal object ByteArraySerializer : PrimitiveArraySerializer<Byte, ByteArrayHolder, ByteArrayBuilder>(
    ByteSerializer
) {
    override fun collectionSize(o: Any): Int = (o as ByteArrayHolder).storage.size
    override fun readElement(decoder: ElementDecoder, index: Int, builder: ByteArrayBuilder, checkIndex: Boolean) {
        val element = decoder.decodeInlineElement(descriptor, index).decodeByte()
        builder.ensureCapacity()
        // The byte goes at the builder's fill count, which then advances; index only addresses the
        // inline element.
        builder.data[builder.size++] = element
    }
    override fun toBuilder(o: Any): ByteArrayBuilder {
        val storage = (o as ByteArrayHolder).storage
        val builder = ByteArrayBuilder()
        builder.data = storage
        builder.size = storage.size
        builder.ensureCapacity(10)
        return builder
    }
    override fun empty(): ByteArrayHolder = ByteArrayHolder(ByteArray(0))
    /**
     * Writes only the first size bytes, which may be fewer than the array holds.
     */
    override fun serializeContent(encoder: ElementEncoder, value: Any, size: Int) {
        val storage = (value as ByteArrayHolder).storage
        for (i in 0 until size) {
            (encoder as CompositeElementEncoder).encodeInlineElement(descriptor, i).encodeByte(storage[i])
        }
    }
}
