package io.livekit.ffi

import java.nio.ByteBuffer

// A ConverterType is used to convert between the Handle(Long) we pass to Rust and the Kotlin Object
object FfiConverterTypeOutgoingDataStreamManager: FfiConverter<OutgoingDataStreamManager, Long> {
    override fun lift(value: Long): OutgoingDataStreamManager {
        // The handle is wrapped as given, with no check on its value.
        return OutgoingDataStreamManager(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): OutgoingDataStreamManager {
        return lift(buf.getLong())
    }

    override fun lower(value: OutgoingDataStreamManager): Long {
        return value.uniffiCloneHandle()
    }

    /**
     * Fixed size: the value travels as the single Long returned by lower.
     */
    override fun allocationSize(value: OutgoingDataStreamManager): ULong = 8u

    override fun write(value: OutgoingDataStreamManager, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
