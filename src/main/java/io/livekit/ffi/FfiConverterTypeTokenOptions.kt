/*
 * Serializes TokenOptions to and from a ByteBuffer by passing each field, in one fixed order, to
 * the converter for its type, and every field goes through an optional converter. read, write and
 * allocationSize walk the same sequence: ttl, video grants, SIP grants, identity, name, kind,
 * metadata, attributes, sha256 and room configuration. The stream carries no field names, so
 * changing the order or set of fields in one method but not the other two shifts every later
 * field.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTokenOptions: FfiConverterRustBuffer<TokenOptions> {
    override fun read(buf: ByteBuffer): TokenOptions {
        return TokenOptions(
            ttl = FfiConverterOptionalDuration.read(buf),
            videoGrants = FfiConverterOptionalTypeVideoGrants.read(buf),
            sipGrants = FfiConverterOptionalTypeSIPGrants.read(buf),
            identity = FfiConverterOptionalString.read(buf),
            name = FfiConverterOptionalString.read(buf),
            kind = FfiConverterOptionalString.read(buf),
            metadata = FfiConverterOptionalString.read(buf),
            attributes = FfiConverterOptionalMapStringString.read(buf),
            sha256 = FfiConverterOptionalString.read(buf),
            roomConfiguration = FfiConverterOptionalTypeRoomConfiguration.read(buf),
        )
    }

    override fun allocationSize(value: TokenOptions) = (
            FfiConverterOptionalDuration.allocationSize(value.ttl)
            + FfiConverterOptionalTypeVideoGrants.allocationSize(value.videoGrants)
            + FfiConverterOptionalTypeSIPGrants.allocationSize(value.sipGrants)
            + FfiConverterOptionalString.allocationSize(value.identity)
            + FfiConverterOptionalString.allocationSize(value.name)
            + FfiConverterOptionalString.allocationSize(value.kind)
            + FfiConverterOptionalString.allocationSize(value.metadata)
            + FfiConverterOptionalMapStringString.allocationSize(value.attributes)
            + FfiConverterOptionalString.allocationSize(value.sha256)
            + FfiConverterOptionalTypeRoomConfiguration.allocationSize(value.roomConfiguration)
    )

    override fun write(value: TokenOptions, buf: ByteBuffer) {
        FfiConverterOptionalDuration.write(value.ttl, buf)
        FfiConverterOptionalTypeVideoGrants.write(value.videoGrants, buf)
        FfiConverterOptionalTypeSIPGrants.write(value.sipGrants, buf)
        // identity, name, kind, metadata and sha256 all share one converter, so swapping two of
        // them here or in read would still decode without error but put each value in the wrong
        // field.
        FfiConverterOptionalString.write(value.identity, buf)
        FfiConverterOptionalString.write(value.name, buf)
        FfiConverterOptionalString.write(value.kind, buf)
        FfiConverterOptionalString.write(value.metadata, buf)
        FfiConverterOptionalMapStringString.write(value.attributes, buf)
        FfiConverterOptionalString.write(value.sha256, buf)
        FfiConverterOptionalTypeRoomConfiguration.write(value.roomConfiguration, buf)
    }
}
