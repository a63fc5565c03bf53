package io.livekit.ffi

import java.nio.ByteBuffer

// A ConverterType is used to convert between the Handle(Long) we pass to Rust and the Kotlin Object
object FfiConverterTypeIncomingStreamQueue: FfiConverter<IncomingStreamQueue, Long> {
    override fun lift(value: Long): IncomingStreamQueue {
        return IncomingStreamQueue(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): IncomingStreamQueue {
        // Consumes exactly 8 bytes from buf and wraps them as a handle.
        return lift(buf.getLong())
    }

    override fun lower(value: IncomingStreamQueue): Long {
        // Passes the result of uniffiCloneHandle, not the object's stored handle, each time the
        // value is lowered.
        return value.uniffiCloneHandle()
    }

    /**
     * Every value is written as a single Long handle, so the size is always 8 bytes.
     */
    override fun allocationSize(value: IncomingStreamQueue): ULong = 8u

    override fun write(value: IncomingStreamQueue, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
