/*
 * Serializes a RoomAgentDispatch into a ByteBuffer field by field and rebuilds it the same way:
 * agentName, metadata, restartPolicy, deployment, then attributes. write and read must keep this
 * order, and allocationSize sums the same five fields so a buffer can be sized before write runs.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRoomAgentDispatch : FfiConverterRustBuffer<RoomAgentDispatch> {
    public override fun read(`buf`: ByteBuffer): RoomAgentDispatch =
        io.livekit.ffi.RoomAgentDispatch(
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterInt.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterMapStringString.read(`buf`),
        )

    public override fun allocationSize(`value`: RoomAgentDispatch): ULong =
        (
            FfiConverterString.allocationSize(`value`.`agentName`)
                + FfiConverterString.allocationSize(`value`.`metadata`)
                + FfiConverterInt.allocationSize(`value`.`restartPolicy`)
                + FfiConverterString.allocationSize(`value`.`deployment`)
                + FfiConverterMapStringString.allocationSize(`value`.`attributes`)
        )

    public override fun write(`value`: RoomAgentDispatch, `buf`: ByteBuffer) {
        // Three of the five fields are strings, so swapping two string writes would not fail but
        // would silently exchange their values on read.
        FfiConverterString.write(`value`.`agentName`, `buf`)
        FfiConverterString.write(`value`.`metadata`, `buf`)
        FfiConverterInt.write(`value`.`restartPolicy`, `buf`)
        FfiConverterString.write(`value`.`deployment`, `buf`)
        FfiConverterMapStringString.write(`value`.`attributes`, `buf`)
    }
}
