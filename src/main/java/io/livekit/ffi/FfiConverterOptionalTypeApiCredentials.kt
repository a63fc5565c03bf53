/*
 * Encodes an optional ApiCredentials as a flag byte, then, if present, the bytes
 * FfiConverterTypeApiCredentials produces. allocationSize adds one byte for the flag to that
 * converter's size, which keeps it in step with what write emits.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeApiCredentials : FfiConverterRustBuffer<ApiCredentials?> {
    override fun read(buffer: ByteBuffer): ApiCredentials? {
        // Any nonzero flag counts as present, so the inner converter reads next.
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeApiCredentials.read(buffer)
    }

    override fun allocationSize(credentials: ApiCredentials?): ULong {
        if (credentials == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeApiCredentials.allocationSize(credentials)
        }
    }

    override fun write(credentials: ApiCredentials?, buffer: ByteBuffer) {
        if (credentials == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeApiCredentials.write(credentials, buffer)
        }
    }
}
