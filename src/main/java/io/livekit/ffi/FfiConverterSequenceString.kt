/*
 * Encodes a list of strings as an Int count, then each string in list order through
 * FfiConverterString, so read consumes exactly what write produced.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterSequenceString: FfiConverterRustBuffer<List<String>> {
    override fun read(buffer: ByteBuffer): List<String> {
        val len = buffer.getInt()
        // A negative count makes the List constructor throw; otherwise exactly len strings are
        // read, in order.
        return List<String>(len) {
            FfiConverterString.read(buffer)
        }
    }

    override fun allocationSize(value: List<String>): ULong {
        val sizeForLength = 4UL
        // For example, an empty list takes 4 bytes, and ["a","bc"] takes 4 plus each string's own
        // size.
        val sizeForItems = value.map { FfiConverterString.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<String>, buffer: ByteBuffer) {
        buffer.putInt(value.size)
        value.iterator().forEach {
            FfiConverterString.write(it, buffer)
        }
    }
}
