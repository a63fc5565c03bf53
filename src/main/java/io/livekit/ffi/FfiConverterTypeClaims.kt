/*
 * Serializes a Claims record to and from a byte buffer by handing each of its twelve fields to its
 * own converter in one fixed order: exp, iss, nbf, sub, name, kind, video, sip, sha256, metadata,
 * attributes, then roomConfiguration. The buffer carries no field names, so read, allocationSize
 * and write must all visit the fields in that same sequence. Reordering the fields in only one
 * method would shift every later field and misread the data.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

internal object FfiConverterTypeClaims: FfiConverterRustBuffer<Claims> {
    override fun read(buffer: ByteBuffer): Claims {
        // The constructor arguments are positional, so each read here must line up with the
        // matching Claims parameter and with the order that write uses.
        return Claims(
            FfiConverterULong.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterULong.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterTypeVideoGrants.read(buffer),
            FfiConverterTypeSIPGrants.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterMapStringString.read(buffer),
            FfiConverterOptionalTypeRoomConfiguration.read(buffer),
        )
    }

    /**
     * Adds up the size that each field converter reports, covering exactly the twelve fields that
     * write puts into the buffer.
     */
    override fun allocationSize(value: Claims) = (
            FfiConverterULong.allocationSize(value.exp) +
            FfiConverterString.allocationSize(value.iss) +
            FfiConverterULong.allocationSize(value.nbf) +
            FfiConverterString.allocationSize(value.sub) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterTypeVideoGrants.allocationSize(value.video) +
            FfiConverterTypeSIPGrants.allocationSize(value.sip) +
            FfiConverterString.allocationSize(value.sha256) +
            FfiConverterString.allocationSize(value.metadata) +
            FfiConverterMapStringString.allocationSize(value.attributes) +
            FfiConverterOptionalTypeRoomConfiguration.allocationSize(value.roomConfiguration)
    )

    /**
     * Writes the fields in the order that read takes them back, with the optional room
     * configuration last.
     */
    override fun write(value: Claims, buffer: ByteBuffer) {
            FfiConverterULong.write(value.exp, buffer)
            FfiConverterString.write(value.iss, buffer)
            FfiConverterULong.write(value.nbf, buffer)
            FfiConverterString.write(value.sub, buffer)
            FfiConverterString.write(value.name, buffer)
            FfiConverterString.write(value.kind, buffer)
            FfiConverterTypeVideoGrants.write(value.video, buffer)
            FfiConverterTypeSIPGrants.write(value.sip, buffer)
            FfiConverterString.write(value.sha256, buffer)
            FfiConverterString.write(value.metadata, buffer)
            FfiConverterMapStringString.write(value.attributes, buffer)
            FfiConverterOptionalTypeRoomConfiguration.write(value.roomConfiguration, buffer)
    }
}
