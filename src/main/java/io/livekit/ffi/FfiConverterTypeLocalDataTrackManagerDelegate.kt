package io.livekit.ffi

import java.nio.ByteBuffer

// A ConverterType is used to convert between the Handle(Long) we pass to Rust and the Kotlin Object
object FfiConverterTypeLocalDataTrackManagerDelegate: FfiConverter<LocalDataTrackManagerDelegate, Long> {
    internal val handleMap = UniffiHandleMap<LocalDataTrackManagerDelegate>()

    override fun lift(value: Long): LocalDataTrackManagerDelegate {
        // An even handle refers to a Rust-side object, an odd one to an entry in handleMap
        return if ((value and 1L) == 0L) {
            LocalDataTrackManagerDelegateImpl(UniffiWithHandle, value)
        } else {
            // The entry is removed rather than only read, so lifting an odd handle consumes its
            // handleMap entry.
            handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): LocalDataTrackManagerDelegate {
        return lift(buf.getLong())
    }

    /**
     * Impl objects go back as their own handle; any other implementation is registered in
     * handleMap and sent as that map's handle.
     */
    override fun lower(value: LocalDataTrackManagerDelegate): Long {
        if (value is LocalDataTrackManagerDelegateImpl) {
            return value.uniffiCloneHandle()
        } else {
            return handleMap.insert(value)
        }
    }

    override fun allocationSize(value: LocalDataTrackManagerDelegate): ULong = 8u

    override fun write(value: LocalDataTrackManagerDelegate, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
