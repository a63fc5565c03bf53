/*
 * Wraps FfiConverterTypeByteStreamReader for nullable readers: a leading byte of 0 marks null, and
 * 1 marks a reader whose encoding follows. Reading consumes the flag first, so the inner read
 * starts right after it.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeByteStreamReader : FfiConverterRustBuffer<ByteStreamReader?> {
    override fun read(buffer: ByteBuffer): ByteStreamReader? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeByteStreamReader.read(buffer)
    }

    override fun allocationSize(reader: ByteStreamReader?): ULong {
        // Null takes only the flag byte.
        if (reader == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeByteStreamReader.allocationSize(reader)
        }
    }

    override fun write(reader: ByteStreamReader?, buffer: ByteBuffer) {
        if (reader == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeByteStreamReader.write(reader, buffer)
        }
    }
}
