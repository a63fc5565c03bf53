/*
 * Serializes TextStreamInfo records to and from a ByteBuffer by passing each field to the
 * converter for its type, in one fixed order: id, topic, timestamp, optional total length,
 * attributes map, MIME type, operation type, version, optional reply-to id, attached stream ids,
 * generated flag and encryption type. read consumes the fields in that order, write emits them in
 * the same order, and allocationSize adds up the per-field sizes in the same sequence. The byte
 * stream carries no field names, so the three methods must stay in lockstep: reordering, adding or
 * dropping a field in one but not the others misaligns every later field.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTextStreamInfo: FfiConverterRustBuffer<TextStreamInfo> {
    override fun read(buf: ByteBuffer): TextStreamInfo {
        // Named arguments do not change the read order, because Kotlin evaluates them top to
        // bottom as written, so each line consumes the bytes that follow the previous field.
        return TextStreamInfo(
            id = FfiConverterString.read(buf),
            topic = FfiConverterString.read(buf),
            timestampMs = FfiConverterLong.read(buf),
            totalLength = FfiConverterOptionalULong.read(buf),
            attributes = FfiConverterMapStringString.read(buf),
            mimeType = FfiConverterString.read(buf),
            operationType = FfiConverterTypeOperationType.read(buf),
            version = FfiConverterInt.read(buf),
            replyToStreamId = FfiConverterOptionalString.read(buf),
            attachedStreamIds = FfiConverterSequenceString.read(buf),
            generated = FfiConverterBoolean.read(buf),
            encryptionType = FfiConverterTypeEncryptionType.read(buf),
        )
    }

    /**
     * The sum has no header or padding term, so it matches what write appends only while every
     * term lines up with a write call for the same field.
     */
    override fun allocationSize(value: TextStreamInfo) = (
            FfiConverterString.allocationSize(value.id)
            + FfiConverterString.allocationSize(value.topic)
            + FfiConverterLong.allocationSize(value.timestampMs)
            + FfiConverterOptionalULong.allocationSize(value.totalLength)
            + FfiConverterMapStringString.allocationSize(value.attributes)
            + FfiConverterString.allocationSize(value.mimeType)
            + FfiConverterTypeOperationType.allocationSize(value.operationType)
            + FfiConverterInt.allocationSize(value.version)
            + FfiConverterOptionalString.allocationSize(value.replyToStreamId)
            + FfiConverterSequenceString.allocationSize(value.attachedStreamIds)
            + FfiConverterBoolean.allocationSize(value.generated)
            + FfiConverterTypeEncryptionType.allocationSize(value.encryptionType)
    )

    override fun write(value: TextStreamInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.topic, buf)
        FfiConverterLong.write(value.timestampMs, buf)
        FfiConverterOptionalULong.write(value.totalLength, buf)
        FfiConverterMapStringString.write(value.attributes, buf)
        FfiConverterString.write(value.mimeType, buf)
        FfiConverterTypeOperationType.write(value.operationType, buf)
        FfiConverterInt.write(value.version, buf)
        FfiConverterOptionalString.write(value.replyToStreamId, buf)
        FfiConverterSequenceString.write(value.attachedStreamIds, buf)
        FfiConverterBoolean.write(value.generated, buf)
        FfiConverterTypeEncryptionType.write(value.encryptionType, buf)
    }
}
