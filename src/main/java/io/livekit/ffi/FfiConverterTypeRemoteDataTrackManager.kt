/*
 * Passes RemoteDataTrackManager objects across the native boundary as 64-bit handles. read and
 * write just move that Long through a ByteBuffer.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRemoteDataTrackManager: FfiConverter<RemoteDataTrackManager, Long> {

    /**
     * Sends a clone of the handle, not the object's stored one.
     */
    override fun lower(value: RemoteDataTrackManager) = value.uniffiCloneHandle()

    override fun lift(value: Long): RemoteDataTrackManager {
        return RemoteDataTrackManager(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    /**
     * Fixed at 8 bytes for one Long.
     */
    override fun allocationSize(value: RemoteDataTrackManager) = 8UL

    override fun write(value: RemoteDataTrackManager, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
