package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeByteStreamWriter :
    FfiConverter<ByteStreamWriter, Long> {
    /**
     * Every write goes through lower, so the value on the wire comes from uniffiCloneHandle rather
     * than the stored handle.
     */
    override fun lower(value: ByteStreamWriter): Long = value.uniffiCloneHandle()

    override fun lift(handle: Long): ByteStreamWriter = ByteStreamWriter(UniffiWithHandle, handle)

    override fun read(buffer: ByteBuffer): ByteStreamWriter {
        // The Long type does not need alignment
        return lift(buffer.long)
    }

    /**
     * The handle travels as one 8-byte Long, whatever the writer holds.
     */
    override fun allocationSize(value: ByteStreamWriter) = 8UL

    override fun write(
        value: ByteStreamWriter,
        buffer: ByteBuffer,
    ) {
        // The Long type does not need alignment
        buffer.putLong(lower(value))
    }
}
