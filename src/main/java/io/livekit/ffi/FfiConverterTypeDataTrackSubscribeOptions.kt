/*
 * Serializes DataTrackSubscribeOptions as its single bufferSize field, delegating read, size and
 * write to the unsigned-int converter so the layout is exactly one UInt.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeDataTrackSubscribeOptions: FfiConverterRustBuffer<DataTrackSubscribeOptions> {
  override fun read(buf: ByteBuffer): DataTrackSubscribeOptions {
    return DataTrackSubscribeOptions(
      FfiConverterUInt.read(buf),
    )
  }

  override fun allocationSize(value: DataTrackSubscribeOptions) = (
      FfiConverterUInt.allocationSize(value.`bufferSize`)
  )

  override fun write(value: DataTrackSubscribeOptions, buf: ByteBuffer) {
    FfiConverterUInt.write(value.`bufferSize`, buf)
  }
}
