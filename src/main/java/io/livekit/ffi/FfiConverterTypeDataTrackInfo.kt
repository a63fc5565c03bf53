/*
 * Serializes a DataTrackInfo as sid, name, the E2EE flag, an optional schema id and an optional
 * frame encoding, with each field handled by its own converter in that fixed order.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeDataTrackInfo: FfiConverterRustBuffer<DataTrackInfo> {
    /**
     * The fields are read by position, so moving any call here without the same change in write
     * would misread every field after it.
     */
    override fun read(buffer: ByteBuffer): DataTrackInfo {
        return DataTrackInfo(
            FfiConverterString.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterOptionalTypeDataTrackSchemaId.read(buffer),
            FfiConverterOptionalTypeDataTrackFrameEncoding.read(buffer),
        )
    }

    /**
     * The size is the sum of the five field converters' sizes, matching what write puts into the
     * buffer.
     */
    override fun allocationSize(value: DataTrackInfo) = (
            FfiConverterString.allocationSize(value.sid) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterBoolean.allocationSize(value.usesE2ee) +
            FfiConverterOptionalTypeDataTrackSchemaId.allocationSize(value.schema) +
            FfiConverterOptionalTypeDataTrackFrameEncoding.allocationSize(value.frameEncoding)
    )

    /**
     * Writes the same five fields in the exact order that read expects them.
     */
    override fun write(value: DataTrackInfo, buffer: ByteBuffer) {
            FfiConverterString.write(value.sid, buffer)
            FfiConverterString.write(value.name, buffer)
            FfiConverterBoolean.write(value.usesE2ee, buffer)
            FfiConverterOptionalTypeDataTrackSchemaId.write(value.schema, buffer)
            FfiConverterOptionalTypeDataTrackFrameEncoding.write(value.frameEncoding, buffer)
    }
}
