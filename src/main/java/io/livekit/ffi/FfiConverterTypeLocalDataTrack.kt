package io.livekit.ffi

import java.nio.ByteBuffer

// A ConverterType is used to convert between the Handle(Long) we pass to Rust and the Kotlin Object
object FfiConverterTypeLocalDataTrack: FfiConverter<LocalDataTrack, Long> {
    override fun lift(value: Long): LocalDataTrack {
        return LocalDataTrack(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): LocalDataTrack {
        return lift(buf.getLong())
    }

    override fun lower(value: LocalDataTrack): Long {
        // Each lower, and so each write, calls uniffiCloneHandle again.
        return value.uniffiCloneHandle()
    }

    /**
     * Always 8 bytes: the value travels as one Long handle.
     */
    override fun allocationSize(value: LocalDataTrack): ULong = 8u

    override fun write(value: LocalDataTrack, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
