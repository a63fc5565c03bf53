/*
 * Passes an IncomingDataStreamManager to and from native code as an 8-byte Long handle; write and
 * read go through lower and lift, so the buffer form equals the direct handle form.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

// FfiConverter for IncomingDataStreamManager: handle implementation
public object FfiConverterTypeIncomingDataStreamManager: FfiConverter<IncomingDataStreamManager, Long> {
    override fun lower(value: IncomingDataStreamManager): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): IncomingDataStreamManager {
        return IncomingDataStreamManager(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): IncomingDataStreamManager {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: IncomingDataStreamManager): ULong = 8UL

    override fun write(value: IncomingDataStreamManager, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
