/*
 * Serializes a nullable String as a one-byte presence flag, 0 for null and 1 otherwise, followed
 * when present by whatever FfiConverterString writes. The read, allocationSize and write methods
 * must agree on this layout.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterOptionalString : FfiConverterRustBuffer<String?> {
    override fun read(buffer: ByteBuffer): String? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buffer)
    }

    override fun allocationSize(s: String?): ULong {
        if (s == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterString.allocationSize(s)
        }
    }

    override fun write(s: String?, buffer: ByteBuffer) {
        if (s == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterString.write(s, buffer)
        }
    }
}
