/*
 * Passes a DataTrackStream across the boundary as an 8-byte Long handle: lower sends the result of
 * uniffiCloneHandle, and lift, also used by read, wraps an incoming handle in a new
 * DataTrackStream.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

// FfiConverter for DataTrackStream: handle implementation
public object FfiConverterTypeDataTrackStream: FfiConverter<DataTrackStream, Long> {
    override fun lower(value: DataTrackStream): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): DataTrackStream {
        return DataTrackStream(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): DataTrackStream {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: DataTrackStream): ULong = 8UL

    override fun write(value: DataTrackStream, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
