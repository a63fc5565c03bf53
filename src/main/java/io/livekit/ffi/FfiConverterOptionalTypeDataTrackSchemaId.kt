/*
 * Writes an optional DataTrackSchemaId as a flag byte, 0 when absent and 1 when present, with
 * FfiConverterTypeDataTrackSchemaId handling the bytes after a 1. The read, write and
 * allocationSize methods must keep that single-byte prefix in the same place.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeDataTrackSchemaId : FfiConverterRustBuffer<DataTrackSchemaId?> {
    override fun read(buffer: ByteBuffer): DataTrackSchemaId? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDataTrackSchemaId.read(buffer)
    }

    override fun allocationSize(id: DataTrackSchemaId?): ULong {
        if (id == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeDataTrackSchemaId.allocationSize(id)
        }
    }

    override fun write(id: DataTrackSchemaId?, buffer: ByteBuffer) {
        if (id == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeDataTrackSchemaId.write(id, buffer)
        }
    }
}
