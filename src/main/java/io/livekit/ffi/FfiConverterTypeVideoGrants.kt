/*
 * Serializes VideoGrants permission records to and from a ByteBuffer by handing each field, in a
 * fixed order, to the converter for its type: plain booleans, two strings, optional booleans and a
 * string sequence. read builds the record from consecutive reads, write emits the same fields in
 * the same order, and allocationSize sums their sizes in that order. The byte stream carries no
 * field names, so all three methods must list the sixteen fields identically.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeVideoGrants: FfiConverterRustBuffer<VideoGrants> {
    override fun read(buf: ByteBuffer): VideoGrants {
        // Most fields are booleans read back to back, so moving one of them, for example swapping
        // roomList and roomRecord, still decodes without error but grants the wrong permission.
        return VideoGrants(
            roomCreate = FfiConverterBoolean.read(buf),
            roomList = FfiConverterBoolean.read(buf),
            roomRecord = FfiConverterBoolean.read(buf),
            roomAdmin = FfiConverterBoolean.read(buf),
            roomJoin = FfiConverterBoolean.read(buf),
            room = FfiConverterString.read(buf),
            destinationRoom = FfiConverterString.read(buf),
            canPublish = FfiConverterOptionalBoolean.read(buf),
            canSubscribe = FfiConverterOptionalBoolean.read(buf),
            canPublishData = FfiConverterOptionalBoolean.read(buf),
            canPublishSources = FfiConverterSequenceString.read(buf),
            canUpdateOwnMetadata = FfiConverterOptionalBoolean.read(buf),
            ingressAdmin = FfiConverterBoolean.read(buf),
            hidden = FfiConverterBoolean.read(buf),
            recorder = FfiConverterBoolean.read(buf),
            agent = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: VideoGrants) = (
            FfiConverterBoolean.allocationSize(value.roomCreate)
            + FfiConverterBoolean.allocationSize(value.roomList)
            + FfiConverterBoolean.allocationSize(value.roomRecord)
            + FfiConverterBoolean.allocationSize(value.roomAdmin)
            + FfiConverterBoolean.allocationSize(value.roomJoin)
            + FfiConverterString.allocationSize(value.room)
            + FfiConverterString.allocationSize(value.destinationRoom)
            + FfiConverterOptionalBoolean.allocationSize(value.canPublish)
            + FfiConverterOptionalBoolean.allocationSize(value.canSubscribe)
            + FfiConverterOptionalBoolean.allocationSize(value.canPublishData)
            + FfiConverterSequenceString.allocationSize(value.canPublishSources)
            + FfiConverterOptionalBoolean.allocationSize(value.canUpdateOwnMetadata)
            + FfiConverterBoolean.allocationSize(value.ingressAdmin)
            + FfiConverterBoolean.allocationSize(value.hidden)
            + FfiConverterBoolean.allocationSize(value.recorder)
            + FfiConverterBoolean.allocationSize(value.agent)
    )

    override fun write(value: VideoGrants, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.roomCreate, buf)
        FfiConverterBoolean.write(value.roomList, buf)
        FfiConverterBoolean.write(value.roomRecord, buf)
        FfiConverterBoolean.write(value.roomAdmin, buf)
        FfiConverterBoolean.write(value.roomJoin, buf)
        FfiConverterString.write(value.room, buf)
        FfiConverterString.write(value.destinationRoom, buf)
        // canPublish, canSubscribe, canPublishData and canUpdateOwnMetadata go through the
        // optional converter, unlike the plain flags, so they can carry an absent value as well as
        // true or false.
        FfiConverterOptionalBoolean.write(value.canPublish, buf)
        FfiConverterOptionalBoolean.write(value.canSubscribe, buf)
        FfiConverterOptionalBoolean.write(value.canPublishData, buf)
        // canPublishSources sits between the optional flags rather than after them, and it must
        // stay at this exact position to match read and allocationSize.
        FfiConverterSequenceString.write(value.canPublishSources, buf)
        FfiConverterOptionalBoolean.write(value.canUpdateOwnMetadata, buf)
        FfiConverterBoolean.write(value.ingressAdmin, buf)
        FfiConverterBoolean.write(value.hidden, buf)
        FfiConverterBoolean.write(value.recorder, buf)
        FfiConverterBoolean.write(value.agent, buf)
    }
}
