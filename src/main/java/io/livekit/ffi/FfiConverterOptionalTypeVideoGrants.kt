/*
 * Converts nullable VideoGrants with a one-byte prefix and passes non-null values to
 * FfiConverterTypeVideoGrants for both sizing and encoding.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeVideoGrants: FfiConverterRustBuffer<VideoGrants?> {
    override fun read(buffer: ByteBuffer): VideoGrants? {
        // Reading mirrors write: a zero byte returns null without touching further bytes, which
        // leaves the buffer at the next field.
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeVideoGrants.read(buffer)
    }

    override fun allocationSize(value: VideoGrants?) = when {
        value == null -> 1UL
        else -> 1UL + FfiConverterTypeVideoGrants.allocationSize(value)
    }

    override fun write(value: VideoGrants?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeVideoGrants.write(value, buffer)
        }
    }
}
