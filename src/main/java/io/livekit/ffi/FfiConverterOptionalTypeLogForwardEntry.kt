/*
 * Converts an optional LogForwardEntry to and from a byte buffer: a one-byte presence flag comes
 * first, and a present value's bytes are handled by FfiConverterTypeLogForwardEntry.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeLogForwardEntry: FfiConverterRustBuffer<LogForwardEntry?> {
    override fun read(buffer: ByteBuffer): LogForwardEntry? {
        // Only a zero flag means null; any other byte counts as present, and the entry is read
        // right after it.
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeLogForwardEntry.read(buffer)
    }

    override fun allocationSize(value: LogForwardEntry?) = when {
        value == null -> 1UL
        else -> 1UL + FfiConverterTypeLogForwardEntry.allocationSize(value)
    }

    override fun write(value: LogForwardEntry?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeLogForwardEntry.write(value, buffer)
        }
    }
}
