/*
 * Encodes a DataTrackFrame as a 4-byte length, the raw payload bytes, and then an optional user
 * timestamp.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeDataTrackFrame: FfiConverterRustBuffer<DataTrackFrame> {
    override fun read(buffer: ByteBuffer): DataTrackFrame {
        // Payload is a length-prefixed byte array
        val payload = ByteArray(buffer.int)
        // Fills the array from the current position, and get throws if fewer bytes remain than the
        // length.
        buffer.get(payload)
        return DataTrackFrame(
            payload,
            FfiConverterOptionalULong.read(buffer),
        )
    }

    /**
     * For example, a 10-byte payload takes 4 + 10 = 14 bytes, plus whatever size the optional
     * converter reports for the timestamp.
     */
    override fun allocationSize(value: DataTrackFrame) = (
            4UL + value.payload.size.toULong() +
            FfiConverterOptionalULong.allocationSize(value.userTimestamp)
    )

    override fun write(value: DataTrackFrame, buffer: ByteBuffer) {
            val payload = value.payload
            buffer.putInt(payload.size)
            buffer.put(payload)
            FfiConverterOptionalULong.write(value.userTimestamp, buffer)
    }
}
