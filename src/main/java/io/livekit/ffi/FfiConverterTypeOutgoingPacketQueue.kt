/*
 * Passes OutgoingPacketQueue objects across the native boundary as 64-bit handles, either directly
 * or as 8 bytes in a ByteBuffer.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeOutgoingPacketQueue: FfiConverter<OutgoingPacketQueue, Long> {

    /**
     * Lowers a cloned handle rather than the object's own one.
     */
    override fun lower(value: OutgoingPacketQueue) = value.uniffiCloneHandle()

    override fun lift(value: Long): OutgoingPacketQueue {
        return OutgoingPacketQueue(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    /**
     * Always 8 bytes, the size of one Long handle.
     */
    override fun allocationSize(value: OutgoingPacketQueue) = 8UL

    override fun write(value: OutgoingPacketQueue, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
