/*
 * Reads and writes a ClosedStream as two strings in a row, streamId then identity, and all three
 * methods must keep that order.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeClosedStream: FfiConverterRustBuffer<ClosedStream> {
    override fun read(buffer: ByteBuffer): ClosedStream {
        return ClosedStream(
            FfiConverterString.read(buffer),
            FfiConverterString.read(buffer),
        )
    }

    /**
     * The total is just the two string sizes, because this record adds no tag or header of its
     * own.
     */
    override fun allocationSize(value: ClosedStream) = (
            FfiConverterString.allocationSize(value.streamId) +
            FfiConverterString.allocationSize(value.identity)
    )

    override fun write(value: ClosedStream, buffer: ByteBuffer) {
            FfiConverterString.write(value.streamId, buffer)
            FfiConverterString.write(value.identity, buffer)
    }
}
