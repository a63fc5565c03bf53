/*
 * Serializes ByteStreamInfo as eight untagged fields placed back to back in a fixed order. The
 * order is id, topic, timestamp, optional total length, attributes map, MIME type, name and
 * encryption type. read passes the values to the constructor by position, so the order must match
 * both the constructor's parameters and the order used by write.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeByteStreamInfo: FfiConverterRustBuffer<ByteStreamInfo> {
    override fun read(buf: ByteBuffer): ByteStreamInfo {
        // The fields have no markers, so the buffer must be positioned at the start of a value
        // that write produced.
        return ByteStreamInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalULong.read(buf),
            FfiConverterMapStringString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeEncryptionType.read(buf),
        )
    }

    override fun allocationSize(value: ByteStreamInfo): ULong {
        // This sums the estimate for each field. String fields count 4 bytes plus 3 bytes per
        // char, so the total may be larger than the size actually written.
        return (
            FfiConverterString.allocationSize(value.id)
            + FfiConverterString.allocationSize(value.topic)
            + FfiConverterLong.allocationSize(value.timestampMs)
            + FfiConverterOptionalULong.allocationSize(value.totalLength)
            + FfiConverterMapStringString.allocationSize(value.attributes)
            + FfiConverterString.allocationSize(value.mimeType)
            + FfiConverterString.allocationSize(value.name)
            + FfiConverterTypeEncryptionType.allocationSize(value.encryptionType)
        )
    }

    /**
     * Changing the order of these calls changes the byte layout, and read would then assign the
     * values to the wrong fields.
     */
    override fun write(value: ByteStreamInfo, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.topic, buf)
            FfiConverterLong.write(value.timestampMs, buf)
            FfiConverterOptionalULong.write(value.totalLength, buf)
            FfiConverterMapStringString.write(value.attributes, buf)
            FfiConverterString.write(value.mimeType, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterTypeEncryptionType.write(value.encryptionType, buf)
    }
}
