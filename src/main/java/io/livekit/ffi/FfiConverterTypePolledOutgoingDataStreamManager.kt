/*
 * Serializes a PolledOutgoingDataStreamManager as its manager followed by its packets. Each field
 * goes through that field's own converter, with no framing added here.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypePolledOutgoingDataStreamManager: FfiConverterRustBuffer<PolledOutgoingDataStreamManager> {
    override fun read(buf: ByteBuffer): PolledOutgoingDataStreamManager {
        // Read order matches write order; changing one without the other would misread the buffer.
        return PolledOutgoingDataStreamManager(
            FfiConverterTypeOutgoingDataStreamManager.read(buf),
            FfiConverterTypeOutgoingPacketQueue.read(buf),
        )
    }

    /**
     * The packets term is always 8, since the queue is written as one Long handle.
     */
    override fun allocationSize(value: PolledOutgoingDataStreamManager) = (
            FfiConverterTypeOutgoingDataStreamManager.allocationSize(value.`manager`)
            + FfiConverterTypeOutgoingPacketQueue.allocationSize(value.`packets`)
    )

    override fun write(value: PolledOutgoingDataStreamManager, buf: ByteBuffer) {
        FfiConverterTypeOutgoingDataStreamManager.write(value.`manager`, buf)
        FfiConverterTypeOutgoingPacketQueue.write(value.`packets`, buf)
    }
}
