/*
 * Passes TextStreamWriter objects as a Long handle: lower returns the object's
 * uniffiCloneHandle(), lift wraps a handle in a new TextStreamWriter, and read and write move that
 * handle as a raw 8-byte long.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeTextStreamWriter: FfiConverter<TextStreamWriter, Long> {
    override fun lower(value: TextStreamWriter): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(handle: Long): TextStreamWriter {
        return TextStreamWriter(UniffiWithHandle, handle)
    }

    override fun read(buf: ByteBuffer): TextStreamWriter {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: TextStreamWriter) = 8UL

    override fun write(value: TextStreamWriter, buf: ByteBuffer) {
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}
