/*
 * Converts log forward filter enum values to and from a four-byte integer holding the ordinal plus
 * one.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterTypeLogForwardFilter: FfiConverterRustBuffer<LogForwardFilter> {
    override fun read(buf: ByteBuffer) = try {
        // Wire value 1 maps to the first constant, and 0 or any value past the constant count
        // throws.
        LogForwardFilter.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: LogForwardFilter) = 4UL

    override fun write(value: LogForwardFilter, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
