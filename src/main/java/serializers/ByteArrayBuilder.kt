/*
 * Collects bytes into a growable array and builds a holder of only the filled part.
 */
package serializers

import i0.ByteArrayHolder

class ByteArrayBuilder : PrimitiveArrayBuilder() {
    lateinit var data: ByteArray
    override var size = 0

    override fun build(): Any = ByteArrayHolder(data.copyOf(size))

    override fun ensureCapacity(requestedSize: Int) {
        if (data.size < requestedSize) {
            // Grows to at least double: 10 bytes asked to hold 11 become 20.
            data = data.copyOf(requestedSize.coerceAtLeast(data.size * 2))
        }
    }
}
