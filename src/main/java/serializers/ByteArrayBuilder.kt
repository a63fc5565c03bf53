package serializers

import i0.m_2

class ByteArrayBuilder : PrimitiveArrayBuilder() {
    lateinit var data: ByteArray
    override var size = 0

    override fun build(): Any = m_2(data.copyOf(size))

    override fun ensureCapacity(requestedSize: Int) {
        if (data.size < requestedSize) {
            data = data.copyOf(requestedSize.coerceAtLeast(data.size * 2))
        }
    }
}
