/*
 * Encodes a ClientCapability as a 4-byte int equal to its ordinal plus one.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeClientCapability: FfiConverterRustBuffer<ClientCapability> {
    override fun read(buffer: ByteBuffer) = try {
        // A wire value of 1 gives the first constant, while 0 or any value past the end throws.
        ClientCapability.values()[buffer.int - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ClientCapability) = 4UL

    override fun write(value: ClientCapability, buffer: ByteBuffer) {
        buffer.putInt(value.ordinal + 1)
    }
}
