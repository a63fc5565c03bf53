/*
 * Encodes a ByteArray as a 4-byte length prefix followed by its raw bytes, and read decodes that
 * same layout; lift reads a whole RustBuffer through it and then frees it.
 */
package uniffi.livekit_net

import java.nio.ByteBuffer

object ByteArrayConverter: FfiConverter<ByteArray> {
    override fun lift(value: RustBuffer.ByValue): ByteArray {
        return FfiConverterUtils.liftFromRustBuffer(this, value)
    }

    override fun read(buffer: ByteBuffer): ByteArray {
        val array = ByteArray(buffer.getInt())
        buffer.get(array)
        return array
    }

    override fun allocationSize(value: ByteArray): ULong {
        // The size is exact, so a 3-byte array needs 7 bytes.
        return 4UL + value.size.toULong()
    }

    override fun write(value: ByteArray, buffer: ByteBuffer) {
        buffer.putInt(value.size)
        buffer.put(value)
    }
}
