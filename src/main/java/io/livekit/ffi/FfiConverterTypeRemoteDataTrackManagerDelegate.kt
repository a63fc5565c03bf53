/*
 * Maps RemoteDataTrackManagerDelegate objects to 64-bit handles in both directions. Impl wrappers
 * carry an existing handle, while any other implementation is stored in handleMap and represented
 * by that map's handle until lifted back.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRemoteDataTrackManagerDelegate : FfiConverter<RemoteDataTrackManagerDelegate, Long> {
        internal val handleMap = UniffiHandleMap<RemoteDataTrackManagerDelegate>()

    override fun lower(value: RemoteDataTrackManagerDelegate): Long {
        if (value is RemoteDataTrackManagerDelegateImpl) {
            return value.uniffiCloneHandle() 
        }
        
        // Objects that are not Impl wrappers get a handle from handleMap.
        return handleMap.insert(value)
    }

    override fun lift(value: Long): RemoteDataTrackManagerDelegate {
        // Bit 0 clear means a handle not from handleMap. For example, 4 becomes a new Impl, while
        // 5 is removed from handleMap and returned.
        if (value and 1.toLong() == 0.toLong()) {
            return RemoteDataTrackManagerDelegateImpl(UniffiWithHandle, value)
        }
        return handleMap.remove(value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: RemoteDataTrackManagerDelegate) = 8UL

    override fun write(value: RemoteDataTrackManagerDelegate, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
