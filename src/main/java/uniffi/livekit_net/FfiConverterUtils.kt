package uniffi.livekit_net

import java.nio.ByteOrder

object FfiConverterUtils {
    fun <T> lift(converter: FfiConverter<T>, value: RustBuffer.ByValue): T =
        converter.lift(value)

    /**
     * Reads one value and frees the buffer on every path; leftover bytes mean reader and writer
     * disagree on the format.
     */
    fun <T> liftFromRustBuffer(converter: FfiConverter<T>, rbuf: RustBuffer.ByValue): T {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
            val item = converter.read(byteBuf)
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            RustBuffer.freeRustBuffer(rbuf)
        }
    }

    fun <T> lowerIntoRustBuffer(converter: FfiConverter<T>, v: T): RustBuffer.ByValue {
        // If the write() function passed below throws an exception, then we need to free the rust
        // buffer that was allocated and passed to the write() function.
        var rbuf = RustBuffer.allocRustBuffer(converter.allocationSize(v))
        try {
            // Views the whole allocated capacity, which may be more than write() fills.
            val bbuf = rbuf.data!!.getByteBuffer(0, rbuf.capacity)
            // Forces big-endian so the encoding does not depend on the view's starting order.
            bbuf.order(ByteOrder.BIG_ENDIAN)
            converter.write(v, bbuf)
            //when writing the value to a rust buffer, Java will use as many bytes as it needs.
            //Rust will allocate a buffer that is _at least_ `allocationSize` big. It's possible
            //that Java used less than Rust has allocated. We need to tell Rust how many bytes
            //we actually used.
            rbuf.writeField("len", bbuf.position().toLong())
            return rbuf
        } catch (e: Throwable) {
            // Free on failure so the allocation does not leak, since the caller never receives it.
            RustBuffer.freeRustBuffer(rbuf)
            throw e
        }
    }
}
