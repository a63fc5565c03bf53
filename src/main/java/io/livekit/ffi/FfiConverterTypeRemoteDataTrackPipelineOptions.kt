/*
 * Serializes RemoteDataTrackPipelineOptions as its single field, maxPartialFrames, using the
 * unsigned-int converter.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRemoteDataTrackPipelineOptions: FfiConverterRustBuffer<RemoteDataTrackPipelineOptions> {
    override fun read(buf: ByteBuffer): RemoteDataTrackPipelineOptions {
        return RemoteDataTrackPipelineOptions(
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * The size is just that of the one UInt field. A new field would need matching changes in
     * read, write and this sum, in the same order.
     */
    override fun allocationSize(value: RemoteDataTrackPipelineOptions) = (
            FfiConverterUInt.allocationSize(value.`maxPartialFrames`)
    )

    override fun write(value: RemoteDataTrackPipelineOptions, buf: ByteBuffer) {
        FfiConverterUInt.write(value.`maxPartialFrames`, buf)
    }
}
