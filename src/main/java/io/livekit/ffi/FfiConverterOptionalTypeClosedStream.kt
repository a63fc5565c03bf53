/*
 * Encodes a nullable ClosedStream as a presence byte followed, when not null, by
 * FfiConverterTypeClosedStream's encoding. read checks the flag before delegating, and
 * allocationSize counts the flag plus the inner size.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeClosedStream : FfiConverterRustBuffer<ClosedStream?> {
    override fun read(buffer: ByteBuffer): ClosedStream? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeClosedStream.read(buffer)
    }

    override fun allocationSize(stream: ClosedStream?): ULong {
        if (stream == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeClosedStream.allocationSize(stream)
        }
    }

    override fun write(stream: ClosedStream?, buffer: ByteBuffer) {
        if (stream == null) {
            buffer.put(0)
        } else {
            // The flag is written before the payload, matching the order read expects.
            buffer.put(1)
            FfiConverterTypeClosedStream.write(stream, buffer)
        }
    }
}
