/*
 * Encodes ApiCredentials as two consecutive strings, key first and then secret. read, write and
 * allocationSize all follow this same order.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeApiCredentials: FfiConverterRustBuffer<ApiCredentials> {
    override fun read(buf: ByteBuffer): ApiCredentials {
        return ApiCredentials(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ApiCredentials): ULong {
        // The size is the sum of both string estimates. Each estimate is 4 bytes plus 3 bytes per
        // char, so the result can exceed the bytes actually written.
        return (
            FfiConverterString.allocationSize(value.key)
            + FfiConverterString.allocationSize(value.secret)
        )
    }

    override fun write(value: ApiCredentials, buf: ByteBuffer) {
            FfiConverterString.write(value.key, buf)
            FfiConverterString.write(value.secret, buf)
    }
}
