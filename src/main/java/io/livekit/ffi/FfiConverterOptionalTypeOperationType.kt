/*
 * Encodes an optional OperationType with a leading presence byte; read, write and allocationSize
 * must agree on that one-byte prefix.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeOperationType: FfiConverterRustBuffer<OperationType?> {
    override fun read(buffer: ByteBuffer): OperationType? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeOperationType.read(buffer)
    }

    override fun allocationSize(value: OperationType?) = when {
        value == null -> 1UL
        else -> 1UL + FfiConverterTypeOperationType.allocationSize(value)
    }

    override fun write(value: OperationType?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            // Writing 1 here matches read's zero check, and the inner converter appends its bytes
            // right after the flag.
            buffer.put(1)
            FfiConverterTypeOperationType.write(value, buffer)
        }
    }
}
