/*
 * Converts operation type enum values to and from a four-byte integer holding the ordinal plus
 * one.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterTypeOperationType: FfiConverterRustBuffer<OperationType> {
    override fun read(buf: ByteBuffer) = try {
        // Wire value 2 gives the second constant, and 0, negative values or values past the
        // constant count throw.
        OperationType.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: OperationType) = 4UL

    override fun write(value: OperationType, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
