/*
 * Passes ByteStreamReader objects across the boundary as 64-bit handles instead of serializing
 * their contents.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeByteStreamReader: FfiConverter<ByteStreamReader, Long> {
    override fun lift(value: Long): ByteStreamReader {
        // Builds a new ByteStreamReader around the received handle.
        return ByteStreamReader(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ByteStreamReader {
        return lift(buf.getLong())
    }

    override fun lower(value: ByteStreamReader): Long {
        // Lowering returns a cloned handle rather than the object's own handle.
        return value.uniffiCloneHandle()
    }

    /**
     * The size is fixed because read and write each use exactly one Long per reader.
     */
    override fun allocationSize(value: ByteStreamReader) = 8UL

    override fun write(value: ByteStreamReader, buf: ByteBuffer) {
        // The handle is written as 8 bytes
        buf.putLong(lower(value))
    }
}
