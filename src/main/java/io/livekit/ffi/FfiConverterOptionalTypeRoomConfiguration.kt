/*
 * Serializes a nullable RoomConfiguration: one byte marks null (0) or present (1), and only a
 * present value is followed by the nested configuration bytes.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeRoomConfiguration: FfiConverterRustBuffer<RoomConfiguration?> {
    override fun read(buffer: ByteBuffer): RoomConfiguration? {
        // The flag byte is consumed before the check, so the buffer position moves past it in both
        // branches.
        if (buffer.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRoomConfiguration.read(buffer)
    }

    override fun allocationSize(value: RoomConfiguration?) = when {
        value == null -> 1UL
        else -> 1UL + FfiConverterTypeRoomConfiguration.allocationSize(value)
    }

    override fun write(value: RoomConfiguration?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            FfiConverterTypeRoomConfiguration.write(value, buffer)
        }
    }
}
