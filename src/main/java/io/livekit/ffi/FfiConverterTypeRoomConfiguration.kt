/*
 * Encodes a RoomConfiguration as its nine fields in a fixed sequence and decodes them in that same
 * sequence. read passes the decoded values positionally to the RoomConfiguration constructor.
 * allocationSize adds up the encoded size of each field, matching what write emits, so callers can
 * size the buffer first. The agents list is handled whole by the sequence converter.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRoomConfiguration : FfiConverterRustBuffer<RoomConfiguration> {
    /**
     * Arguments are positional, so this list must follow the constructor's parameter order as well
     * as the order write uses.
     */
    public override fun read(`buf`: ByteBuffer): RoomConfiguration =
        io.livekit.ffi.RoomConfiguration(
            FfiConverterString.read(`buf`),
            FfiConverterUInt.read(`buf`),
            FfiConverterUInt.read(`buf`),
            FfiConverterUInt.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterUInt.read(`buf`),
            FfiConverterUInt.read(`buf`),
            FfiConverterBoolean.read(`buf`),
            FfiConverterSequenceTypeRoomAgentDispatch.read(`buf`),
        )

    public override fun allocationSize(`value`: RoomConfiguration): ULong =
        (
            FfiConverterString.allocationSize(`value`.`name`)
                + FfiConverterUInt.allocationSize(`value`.`emptyTimeout`)
                + FfiConverterUInt.allocationSize(`value`.`departureTimeout`)
                + FfiConverterUInt.allocationSize(`value`.`maxParticipants`)
                + FfiConverterString.allocationSize(`value`.`metadata`)
                + FfiConverterUInt.allocationSize(`value`.`minPlayoutDelay`)
                + FfiConverterUInt.allocationSize(`value`.`maxPlayoutDelay`)
                + FfiConverterBoolean.allocationSize(`value`.`syncStreams`)
                + FfiConverterSequenceTypeRoomAgentDispatch.allocationSize(`value`.`agents`)
        )

    public override fun write(`value`: RoomConfiguration, `buf`: ByteBuffer) {
        FfiConverterString.write(`value`.`name`, `buf`)
        // emptyTimeout, departureTimeout and maxParticipants sit next to each other and share one
        // converter. Reordering them raises no error at runtime but mixes up their values.
        FfiConverterUInt.write(`value`.`emptyTimeout`, `buf`)
        FfiConverterUInt.write(`value`.`departureTimeout`, `buf`)
        FfiConverterUInt.write(`value`.`maxParticipants`, `buf`)
        FfiConverterString.write(`value`.`metadata`, `buf`)
        FfiConverterUInt.write(`value`.`minPlayoutDelay`, `buf`)
        FfiConverterUInt.write(`value`.`maxPlayoutDelay`, `buf`)
        FfiConverterBoolean.write(`value`.`syncStreams`, `buf`)
        FfiConverterSequenceTypeRoomAgentDispatch.write(`value`.`agents`, `buf`)
    }
}
