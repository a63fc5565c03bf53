/*
 * Wraps FfiConverterUInt to carry a nullable UInt by writing a presence byte before the number.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalUInt: FfiConverterRustBuffer<UInt?> {
    override fun read(buffer: ByteBuffer): UInt? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterUInt.read(buffer)
    }

    override fun allocationSize(value: UInt?) = when {
        // If the number takes N bytes, a present value needs N plus 1, while null needs just the
        // flag.
        value == null -> 1UL
        else -> 1UL + FfiConverterUInt.allocationSize(value)
    }

    override fun write(value: UInt?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterUInt.write(value, buffer)
        }
    }
}
