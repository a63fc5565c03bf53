package io.livekit.ffi

import java.nio.ByteBuffer

// A ConverterType is used to convert between the Handle(Long) we pass to Rust and the Kotlin Object
object FfiConverterTypeLocalDataTrackManager: FfiConverter<LocalDataTrackManager, Long> {
    override fun lift(value: Long): LocalDataTrackManager {
        return LocalDataTrackManager(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): LocalDataTrackManager {
        return lift(buf.getLong())
    }

    override fun lower(value: LocalDataTrackManager): Long {
        return value.uniffiCloneHandle()
    }

    /**
     * Fixed at 8 bytes, matching the single putLong in write.
     */
    override fun allocationSize(value: LocalDataTrackManager): ULong = 8u

    override fun write(value: LocalDataTrackManager, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
