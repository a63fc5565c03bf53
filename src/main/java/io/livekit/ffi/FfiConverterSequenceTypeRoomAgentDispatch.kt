/*
 * Serializes a list of RoomAgentDispatch values as a 4-byte count followed by each element in list
 * order. FfiConverterTypeRoomAgentDispatch reads, sizes and writes each element.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeRoomAgentDispatch: FfiConverterRustBuffer<List<RoomAgentDispatch>> {
    override fun read(buf: ByteBuffer): List<RoomAgentDispatch> {
        // The count must be read first because it tells the loop how many elements to read.
        val len = buf.getInt()
        return List<RoomAgentDispatch>(len) {
            
                FfiConverterTypeRoomAgentDispatch.read(buf)
            
        }
    }

    override fun allocationSize(value: List<RoomAgentDispatch>): ULong {
        val sizeForLength = 4UL
        // The total is 4 bytes for the count plus the sum of the element sizes, so an empty list
        // needs exactly 4 bytes.
        val sizeForItems = value.map { 
            FfiConverterTypeRoomAgentDispatch.allocationSize(it)
         }.sumOf { it }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<RoomAgentDispatch>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeRoomAgentDispatch.write(it, buf)
            
        }
    }
}
