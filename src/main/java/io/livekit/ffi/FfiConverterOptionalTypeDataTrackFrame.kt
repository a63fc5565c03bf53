/*
 * Adds null support to FfiConverterTypeDataTrackFrame by prefixing one flag byte: 0 for no frame,
 * or 1 followed by the frame's encoding. read returns null as soon as it sees 0, without touching
 * the rest of the buffer.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeDataTrackFrame : FfiConverterRustBuffer<DataTrackFrame?> {
    override fun read(buffer: ByteBuffer): DataTrackFrame? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDataTrackFrame.read(buffer)
    }

    override fun allocationSize(frame: DataTrackFrame?): ULong {
        if (frame == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeDataTrackFrame.allocationSize(frame)
        }
    }

    override fun write(frame: DataTrackFrame?, buffer: ByteBuffer) {
        if (frame == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeDataTrackFrame.write(frame, buffer)
        }
    }
}
