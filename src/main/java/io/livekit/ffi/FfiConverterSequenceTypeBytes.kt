/*
 * Converts a list of byte arrays to and from a buffer. The list is written as a 4-byte count, and
 * then each array is written as its own 4-byte length followed by its raw bytes.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeBytes: FfiConverterRustBuffer<List<ByteArray>> {
    override fun read(buf: ByteBuffer): List<ByteArray> {
        val len = buf.getInt()
        return List<ByteArray>(len) {
            
                kotlin.ByteArray(buf.getInt()).let { buf.get(it); it }
            
        }
    }

    override fun allocationSize(value: List<ByteArray>): ULong {
        val sizeForLength = 4UL
        // Each item needs 4 bytes plus its length, so arrays of 3 and 5 bytes give 4 + 7 + 9 = 20
        // bytes in total.
        val sizeForItems = value.map { 
            4UL + it.size.toULong()
         }.sumOf { it }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ByteArray>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            buf.putInt(it.size)
            buf.put(it)
            
        }
    }
}
