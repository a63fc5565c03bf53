/*
 * Moves an optional TextStreamReader through the buffer as a presence byte, plus the encoding from
 * FfiConverterTypeTextStreamReader when it is non-null.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTextStreamReader: FfiConverterRustBuffer<TextStreamReader?> {
    override fun read(buffer: ByteBuffer): TextStreamReader? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTextStreamReader.read(buffer)
    }

    override fun allocationSize(value: TextStreamReader?) = when {
        value == null -> 1UL
        else -> 1UL + FfiConverterTypeTextStreamReader.allocationSize(value)
    }

    override fun write(value: TextStreamReader?, buffer: ByteBuffer) {
        // Null writes exactly one zero byte and nothing else, which is the single byte
        // allocationSize reserves for it.
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeTextStreamReader.write(value, buffer)
        }
    }
}
