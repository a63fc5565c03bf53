/*
 * Carries a nullable ULong as a presence flag byte, followed by FfiConverterULong's bytes when a
 * value is present.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalULong: FfiConverterRustBuffer<ULong?> {
    override fun read(buffer: ByteBuffer): ULong? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterULong.read(buffer)
    }

    override fun allocationSize(value: ULong?) = when {
        value == null -> 1UL
        else -> 1UL + FfiConverterULong.allocationSize(value)
    }

    override fun write(value: ULong?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            // The number goes right after the flag byte, which is the order read expects.
            FfiConverterULong.write(value, buffer)
        }
    }
}
