/*
 * Reads and writes a nullable OpenedStream as a flag byte, followed by the bytes
 * FfiConverterTypeOpenedStream handles when the flag is set.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeOpenedStream: FfiConverterRustBuffer<OpenedStream?> {
    override fun read(buffer: ByteBuffer): OpenedStream? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeOpenedStream.read(buffer)
    }

    /**
     * The flag byte is always counted, so null costs 1 byte and a value whose inner size is 20
     * costs 21.
     */
    override fun allocationSize(value: OpenedStream?) = when {
        value == null -> 1UL
        else -> 1UL + FfiConverterTypeOpenedStream.allocationSize(value)
    }

    override fun write(value: OpenedStream?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeOpenedStream.write(value, buffer)
        }
    }
}
