/*
 * Encodes StreamTextOptions as eleven fields written one after another and reads them back in the
 * same order, passing them positionally to the constructor. Its first four fields match the
 * byte-options layout: topic, attributes, destinationIdentities and id. It then adds fields such
 * as operationType, version, replyToStreamId and attachedStreamIds. allocationSize, write and read
 * each list the fields in one order and must change together.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeStreamTextOptions : FfiConverterRustBuffer<StreamTextOptions> {
    /**
     * Two SequenceString reads (destinationIdentities, attachedStreamIds) and two OptionalBoolean
     * reads (generated, compress) share converters. Their slot in this list is the only thing that
     * keeps them apart.
     */
    public override fun read(`buf`: ByteBuffer): StreamTextOptions =
        io.livekit.ffi.StreamTextOptions(
            FfiConverterString.read(`buf`),
            FfiConverterMapStringString.read(`buf`),
            FfiConverterSequenceString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalTypeOperationType.read(`buf`),
            FfiConverterOptionalInt.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterSequenceString.read(`buf`),
            FfiConverterOptionalBoolean.read(`buf`),
            FfiConverterOptionalBoolean.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
        )

    public override fun allocationSize(`value`: StreamTextOptions): ULong =
        (
            FfiConverterString.allocationSize(`value`.`topic`)
                + FfiConverterMapStringString.allocationSize(`value`.`attributes`)
                + FfiConverterSequenceString.allocationSize(`value`.`destinationIdentities`)
                + FfiConverterOptionalString.allocationSize(`value`.`id`)
                + FfiConverterOptionalTypeOperationType.allocationSize(`value`.`operationType`)
                + FfiConverterOptionalInt.allocationSize(`value`.`version`)
                + FfiConverterOptionalString.allocationSize(`value`.`replyToStreamId`)
                + FfiConverterSequenceString.allocationSize(`value`.`attachedStreamIds`)
                + FfiConverterOptionalBoolean.allocationSize(`value`.`generated`)
                + FfiConverterOptionalBoolean.allocationSize(`value`.`compress`)
                + FfiConverterOptionalString.allocationSize(`value`.`senderIdentity`)
        )

    public override fun write(`value`: StreamTextOptions, `buf`: ByteBuffer) {
        FfiConverterString.write(`value`.`topic`, `buf`)
        FfiConverterMapStringString.write(`value`.`attributes`, `buf`)
        FfiConverterSequenceString.write(`value`.`destinationIdentities`, `buf`)
        FfiConverterOptionalString.write(`value`.`id`, `buf`)
        // operationType is delegated to FfiConverterOptionalTypeOperationType, so its size and
        // layout come from that converter rather than from this file.
        FfiConverterOptionalTypeOperationType.write(`value`.`operationType`, `buf`)
        FfiConverterOptionalInt.write(`value`.`version`, `buf`)
        FfiConverterOptionalString.write(`value`.`replyToStreamId`, `buf`)
        // attachedStreamIds sits between replyToStreamId and generated, and moving it would shift
        // every later field.
        FfiConverterSequenceString.write(`value`.`attachedStreamIds`, `buf`)
        FfiConverterOptionalBoolean.write(`value`.`generated`, `buf`)
        FfiConverterOptionalBoolean.write(`value`.`compress`, `buf`)
        FfiConverterOptionalString.write(`value`.`senderIdentity`, `buf`)
    }
}
