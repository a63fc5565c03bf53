/*
 * Passes TextStreamReader objects as a Long handle: lower returns the object's
 * uniffiCloneHandle(), lift wraps a handle in a new TextStreamReader, and read and write move that
 * handle as a raw 8-byte long.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeTextStreamReader: FfiConverter<TextStreamReader, Long> {
    override fun lower(value: TextStreamReader): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(handle: Long): TextStreamReader {
        return TextStreamReader(UniffiWithHandle, handle)
    }

    override fun read(buf: ByteBuffer): TextStreamReader {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: TextStreamReader) = 8UL

    override fun write(value: TextStreamReader, buf: ByteBuffer) {
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}
