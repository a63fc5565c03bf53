/*
 * Serializes DataTrackOptions to and from a byte buffer as three consecutive fields: the name
 * string, then the optional schema, then the optional frame encoding.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeDataTrackOptions: FfiConverterRustBuffer<DataTrackOptions> {
  override fun read(buf: ByteBuffer): DataTrackOptions {
    // Fields are read in the same order that write emits them, so reordering either side would
    // misalign every later field.
    return DataTrackOptions(
      FfiConverterString.read(buf),
      FfiConverterOptionalTypeDataTrackSchemaId.read(buf),
      FfiConverterOptionalTypeDataTrackFrameEncoding.read(buf),
    )
  }

  override fun allocationSize(value: DataTrackOptions) = (
      FfiConverterString.allocationSize(value.`name`) +
      FfiConverterOptionalTypeDataTrackSchemaId.allocationSize(value.`schema`) +
      FfiConverterOptionalTypeDataTrackFrameEncoding.allocationSize(value.`frameEncoding`)
  )

  override fun write(value: DataTrackOptions, buf: ByteBuffer) {
    FfiConverterString.write(value.`name`, buf)
    FfiConverterOptionalTypeDataTrackSchemaId.write(value.`schema`, buf)
    FfiConverterOptionalTypeDataTrackFrameEncoding.write(value.`frameEncoding`, buf)
  }
}
