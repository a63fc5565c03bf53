/*
 * Passes RemoteDataTrack objects across the native boundary as 64-bit handles, raw or as 8 bytes
 * in a ByteBuffer.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRemoteDataTrack: FfiConverter<RemoteDataTrack, Long> {

    override fun lower(value: RemoteDataTrack) = value.uniffiCloneHandle()

    /**
     * Wraps the Long as-is, with no low-bit check as the delegate converters make.
     */
    override fun lift(value: Long): RemoteDataTrack {
        return RemoteDataTrack(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: RemoteDataTrack) = 8UL

    override fun write(value: RemoteDataTrack, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
