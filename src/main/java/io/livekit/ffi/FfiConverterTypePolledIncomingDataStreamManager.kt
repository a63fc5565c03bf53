/*
 * Serializes a PolledIncomingDataStreamManager as its manager followed by its streams. Each field
 * goes through that field's own converter, so this object adds no framing of its own.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypePolledIncomingDataStreamManager: FfiConverterRustBuffer<PolledIncomingDataStreamManager> {
    override fun read(buf: ByteBuffer): PolledIncomingDataStreamManager {
        // Fields are read in the order write puts them in; swapping either side would misread the
        // buffer.
        return PolledIncomingDataStreamManager(
            FfiConverterTypeIncomingDataStreamManager.read(buf),
            FfiConverterTypeIncomingStreamQueue.read(buf),
        )
    }

    /**
     * The size is the plain sum of both fields' sizes, with no header or tag.
     */
    override fun allocationSize(value: PolledIncomingDataStreamManager) = (
            FfiConverterTypeIncomingDataStreamManager.allocationSize(value.`manager`)
            + FfiConverterTypeIncomingStreamQueue.allocationSize(value.`streams`)
    )

    override fun write(value: PolledIncomingDataStreamManager, buf: ByteBuffer) {
        FfiConverterTypeIncomingDataStreamManager.write(value.`manager`, buf)
        FfiConverterTypeIncomingStreamQueue.write(value.`streams`, buf)
    }
}
