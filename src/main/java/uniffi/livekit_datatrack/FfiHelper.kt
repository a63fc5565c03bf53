/*
 * Moves values between Kotlin and RustBuffer through an FfiConverter. liftFromRustBuffer reads a
 * whole buffer, requires it to be fully consumed and frees it in every case. lowerIntoRustBuffer
 * allocates the converter's size estimate, writes big-endian, records the bytes written as the
 * length, and frees the buffer if writing throws.
 */
package uniffi.livekit_datatrack

import java.nio.ByteOrder

internal object FfiHelper {
    fun <KotlinType> liftFromRustBuffer(
        converter: FfiConverter<KotlinType, RustBuffer.ByValue>,
        rbuf: RustBuffer.ByValue,
    ): KotlinType {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
            val item = converter.read(byteBuf)
            // Leftover bytes mean reader and writer disagree on the layout; finally still frees
            // the buffer.
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            RustBuffer.free(rbuf)
        }
    }

    /**
     * Defers to the converter's own lift; for the converters here, that frees the buffer.
     */
    fun <KotlinType> lift(converter: FfiConverter<KotlinType, RustBuffer.ByValue>, value: RustBuffer.ByValue): KotlinType {
        return converter.lift(value)
    }

    fun <KotlinType> lowerIntoRustBuffer(
        converter: FfiConverter<KotlinType, RustBuffer.ByValue>,
        value: KotlinType,
    ): RustBuffer.ByValue {
        val buf = RustBuffer.alloc(converter.allocationSize(value))
        try {
            val bbuf = buf.data!!.getByteBuffer(0, buf.capacity.toLong()).also {
                it.order(ByteOrder.BIG_ENDIAN)
            }
            converter.write(value, bbuf)
            // len is the count actually written, which can be below capacity when allocationSize
            // overestimates.
            buf.writeField("len", bbuf.position().toLong())
            return buf
        } catch (e: Throwable) {
            RustBuffer.free(buf)
            throw e
        }
    }
}
