/*
 * Reads and writes an optional byte array inline as a flag byte, a 4-byte signed length and then
 * the raw bytes, without delegating to another converter.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeBytes : FfiConverterRustBuffer<ByteArray?> {
    override fun read(buffer: ByteBuffer): ByteArray? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        // The array is sized from the next four bytes, and get then fills it, throwing
        // BufferUnderflowException if fewer bytes remain.
        val bytes = ByteArray(buffer.getInt())
        buffer.get(bytes)
        return bytes
    }

    /**
     * A 10-byte array needs 1 + 4 + 10 = 15 bytes, and null needs 1.
     */
    override fun allocationSize(value: ByteArray?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // 4-byte length prefix followed by the raw bytes
            return 1UL + 4UL + value.size.toULong()
        }
    }

    override fun write(value: ByteArray?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            buffer.putInt(value.size)
            buffer.put(value)
        }
    }
}
