/*
 * Converts log forward level enum values to and from a four-byte integer holding the ordinal plus
 * one.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterTypeLogForwardLevel: FfiConverterRustBuffer<LogForwardLevel> {
    override fun read(buf: ByteBuffer) = try {
        // Wire value 1 maps to index 0, and any value outside 1 up to the constant count throws.
        LogForwardLevel.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: LogForwardLevel) = 4UL

    override fun write(value: LogForwardLevel, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
