/*
 * Serializes a list of ClientCapability values as a 4-byte count followed by each element in list
 * order. FfiConverterTypeClientCapability reads, sizes and writes each element.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeClientCapability: FfiConverterRustBuffer<List<ClientCapability>> {
    override fun read(buf: ByteBuffer): List<ClientCapability> {
        // The count must be read first because it tells the loop how many elements to read.
        val len = buf.getInt()
        return List<ClientCapability>(len) {
            
                FfiConverterTypeClientCapability.read(buf)
            
        }
    }

    override fun allocationSize(value: List<ClientCapability>): ULong {
        val sizeForLength = 4UL
        // The total is 4 bytes for the count plus the sum of the element sizes, so an empty list
        // needs exactly 4 bytes.
        val sizeForItems = value.map { 
            FfiConverterTypeClientCapability.allocationSize(it)
         }.sumOf { it }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ClientCapability>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeClientCapability.write(it, buf)
            
        }
    }
}
