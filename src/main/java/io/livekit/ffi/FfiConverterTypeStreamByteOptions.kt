/*
 * Encodes StreamByteOptions as nine consecutive fields and decodes them in the same order, passing
 * them positionally to the constructor. topic, attributes and destinationIdentities come first,
 * and the other six use Optional converters. allocationSize must stay in step with write, since it
 * sizes the buffer that write fills.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeStreamByteOptions : FfiConverterRustBuffer<StreamByteOptions> {
    /**
     * The four OptionalString reads (id, mimeType, name, senderIdentity) are identical calls, so
     * only their position ties each one to its field.
     */
    public override fun read(`buf`: ByteBuffer): StreamByteOptions =
        io.livekit.ffi.StreamByteOptions(
            FfiConverterString.read(`buf`),
            FfiConverterMapStringString.read(`buf`),
            FfiConverterSequenceString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalULong.read(`buf`),
            FfiConverterOptionalBoolean.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
        )

    public override fun allocationSize(`value`: StreamByteOptions): ULong =
        (
            FfiConverterString.allocationSize(`value`.`topic`)
                + FfiConverterMapStringString.allocationSize(`value`.`attributes`)
                + FfiConverterSequenceString.allocationSize(`value`.`destinationIdentities`)
                + FfiConverterOptionalString.allocationSize(`value`.`id`)
                + FfiConverterOptionalString.allocationSize(`value`.`mimeType`)
                + FfiConverterOptionalString.allocationSize(`value`.`name`)
                + FfiConverterOptionalULong.allocationSize(`value`.`totalLength`)
                + FfiConverterOptionalBoolean.allocationSize(`value`.`compress`)
                + FfiConverterOptionalString.allocationSize(`value`.`senderIdentity`)
        )

    public override fun write(`value`: StreamByteOptions, `buf`: ByteBuffer) {
        // Each field starts where the previous one ended. A change in the encoded size of any
        // earlier field therefore shifts every field after it, for both write and read.
        FfiConverterString.write(`value`.`topic`, `buf`)
        FfiConverterMapStringString.write(`value`.`attributes`, `buf`)
        FfiConverterSequenceString.write(`value`.`destinationIdentities`, `buf`)
        FfiConverterOptionalString.write(`value`.`id`, `buf`)
        FfiConverterOptionalString.write(`value`.`mimeType`, `buf`)
        FfiConverterOptionalString.write(`value`.`name`, `buf`)
        FfiConverterOptionalULong.write(`value`.`totalLength`, `buf`)
        FfiConverterOptionalBoolean.write(`value`.`compress`, `buf`)
        FfiConverterOptionalString.write(`value`.`senderIdentity`, `buf`)
    }
}
