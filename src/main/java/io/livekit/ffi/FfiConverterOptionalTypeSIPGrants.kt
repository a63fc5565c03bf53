/*
 * Handles optional SipGrants: a flag byte marks absence or presence ahead of the bytes produced by
 * FfiConverterTypeSIPGrants.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeSIPGrants: FfiConverterRustBuffer<SipGrants?> {
    override fun read(buffer: ByteBuffer): SipGrants? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSIPGrants.read(buffer)
    }

    override fun allocationSize(value: SipGrants?) = when {
        // The size is 1 plus the inner size, which matches write putting the flag before
        // delegating.
        value == null -> 1UL
        else -> 1UL + FfiConverterTypeSIPGrants.allocationSize(value)
    }

    override fun write(value: SipGrants?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeSIPGrants.write(value, buffer)
        }
    }
}
