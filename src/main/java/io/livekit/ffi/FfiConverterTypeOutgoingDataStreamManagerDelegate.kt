/*
 * Converts OutgoingDataStreamManagerDelegate objects to and from 64-bit handles, either as a bare
 * Long or as 8 bytes in a ByteBuffer. Delegates implemented in Kotlin are parked in handleMap
 * between lower and lift.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeOutgoingDataStreamManagerDelegate : FfiConverter<OutgoingDataStreamManagerDelegate, Long> {
        internal val handleMap = UniffiHandleMap<OutgoingDataStreamManagerDelegate>()

    override fun lower(value: OutgoingDataStreamManagerDelegate): Long {
        if (value is OutgoingDataStreamManagerDelegateImpl) {
            return value.uniffiCloneHandle() 
        }
        
        return handleMap.insert(value)
    }

    override fun lift(value: Long): OutgoingDataStreamManagerDelegate {
        // Bit 0 picks the source of the handle. For example, 6 has bit 0 clear and is wrapped as
        // an Impl, while 7 has it set and is taken back out of handleMap.
        if (value and 1.toLong() == 0.toLong()) {
            return OutgoingDataStreamManagerDelegateImpl(UniffiWithHandle, value)
        }
        return handleMap.remove(value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: OutgoingDataStreamManagerDelegate) = 8UL

    override fun write(value: OutgoingDataStreamManagerDelegate, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
